/*
 * Entry screen that stores the device's Android ID in Global, then uses the stored AppInfo to
 * decide whether to show itself at all. An activated account with a non-empty GUID goes straight
 * to the ASAP booking screen. An account that is not activated but has a stored customer id goes
 * to the activation screen. Both of those paths finish this activity, so Back does not return
 * here. Otherwise the screen stays, and one shared listener routes the login and register texts to
 * the profile and profile-create screens.
 */
package roadrunner.com.roadrunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import roadrunner.com.roadrunner.bookingasap.ActivityPickMeUpAsap;
import roadrunner.com.roadrunner.leftmenu.profile.ActivityProfile;
import roadrunner.com.roadrunner.leftmenu.profile.ActivityProfileActivateion;
import roadrunner.com.roadrunner.leftmenu.profile.ActivityProfileCreate;
import roadrunner.com.roadrunner.service.AppInfo;
import roadrunner.com.roadrunner.service.Global;

public class ActivityLogin extends Activity {

    TextView login_txt, register_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Global.device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        setContentView(R.layout.activity_login);
        init();
        AppInfo appInfo = new AppInfo(ActivityLogin.this);
        // The two branches test different fields, so some states match neither. For example,
        // activated with an empty GUID, or not activated with an empty customer id, leaves this
        // login screen showing. init() has already run, so its listeners are set in every case.
        if (appInfo.getActivate() == true && appInfo.GetGUID().length() > 0) {
            Intent intent = new Intent(ActivityLogin.this, ActivityPickMeUpAsap.class);
            startActivity(intent);
            finish();
        } else if (appInfo.getActivate() == false && appInfo.getCustomerId().length() > 0) {
            Intent intent = new Intent(ActivityLogin.this, ActivityProfileActivateion.class);
            startActivity(intent);
            finish();
        }
    }

    private void init() {
        login_txt = (TextView) findViewById(R.id.login_txt);
        register_txt = (TextView) findViewById(R.id.register_txt);
        login_txt.setOnClickListener(onClickListener);
        register_txt.setOnClickListener(onClickListener);
    }

    /**
     * One listener serves both texts and tells them apart by view id. Neither start calls finish,
     * so Back from those screens comes back here.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.login_txt) {
                Intent intent = new Intent(ActivityLogin.this, ActivityProfile.class);
                startActivity(intent);
            } else if (v.getId() == R.id.register_txt) {
                Intent intent = new Intent(ActivityLogin.this, ActivityProfileCreate.class);
                startActivity(intent);
            }
        }
    };

}
