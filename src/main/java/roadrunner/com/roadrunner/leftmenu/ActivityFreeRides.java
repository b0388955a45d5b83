package roadrunner.com.roadrunner.leftmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import roadrunner.com.roadrunner.R;

/**
 * Free rides page; its title and text are in the layout.
 */
public class ActivityFreeRides extends Activity {
    Button left_menu_btn;
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.left_menu_btn) {
                ActivityFreeRides.this.finish();
                overridePendingTransition(R.anim.center, R.anim.bottom_out);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_freeride);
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

}
