package roadrunner.com.roadrunner.leftmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import roadrunner.com.roadrunner.R;

/**
 * About page (terms and privacy); its title and text are in the layout. The other plain pages
 * (help, free rides, no saved card) are this page on another layout.
 */
public class ActivityAbout extends Activity {
    Button left_menu_btn;
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.left_menu_btn) {
                ActivityAbout.this.finish();
                overridePendingTransition(R.anim.center, R.anim.bottom_out);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.center, R.anim.bottom_out);
    }

    private void init() {
        left_menu_btn = (Button) findViewById(R.id.left_menu_btn);
        left_menu_btn.setOnClickListener(onClickListener);
    }

    protected int layout() {
        return R.layout.activity_menu_about;
    }
}
