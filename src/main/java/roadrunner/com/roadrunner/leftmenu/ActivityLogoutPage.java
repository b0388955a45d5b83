/*
 * Shows a not-logged-in notice whose wording depends on the "current_page" intent extra, and
 * offers two ways out: closing back with a slide-down animation, or going on to the profile screen
 * to log in.
 */
package roadrunner.com.roadrunner.leftmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.leftmenu.profile.ActivityProfile;

public class ActivityLogoutPage extends Activity {
    Button left_menu_btn, login_btn;
    TextView txt;
    String page;
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.left_menu_btn) {
                ActivityLogoutPage.this.finish();
                overridePendingTransition(R.anim.center, R.anim.bottom_out);
            } else if (v.getId() == R.id.login_btn) {
                Intent intent = new Intent(ActivityLogoutPage.this, ActivityProfile.class);
                ActivityLogoutPage.this.startActivity(intent);
                // Finishing after starting the profile screen takes this notice off the back
                // stack, so backing out of the profile does not land here again.
                ActivityLogoutPage.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_logout_page);
        page = getIntent().getStringExtra("current_page");
        init();
        // Only the exact value "payment" picks the payment wording; any other value gets the
        // booking wording.
        if (page.equals("payment")) {
            txt.setText("You're not logged in. You'll need to log in to see your payment information.\n\n" + "Please log in or create your account now.");
        } else {
            txt.setText("You're not logged in. You'll need to log in to see your booking information.\n\n" + "Please log in or create your account now.");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Applies the same slide-down exit as the menu button, so both ways of leaving look alike.
        overridePendingTransition(R.anim.center, R.anim.bottom_out);
    }

    private void init() {
        left_menu_btn = (Button) findViewById(R.id.left_menu_btn);
        left_menu_btn.setOnClickListener(onClickListener);
        login_btn = (Button) findViewById(R.id.login_btn);
        login_btn.setOnClickListener(onClickListener);
        txt = (TextView) findViewById(R.id.txt);
    }

}
