package roadrunner.com.roadrunner.leftmenu.messages;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.leftmenu.mybookings.ActivityTrack;
import roadrunner.com.roadrunner.service.Global;

/**
 * More-info page of a message, Global.message_weblink.
 */
public class ActivityWebview extends ActivityTrack {

    @Override
    protected int layout() {
        return R.layout.activity_mymessage_webview;
    }

    @Override
    protected String link() {
        return Global.message_weblink;
    }
}
