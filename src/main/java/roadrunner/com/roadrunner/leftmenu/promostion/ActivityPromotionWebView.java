package roadrunner.com.roadrunner.leftmenu.promostion;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.leftmenu.mybookings.ActivityTrack;
import roadrunner.com.roadrunner.service.Global;

/**
 * More-info page of a promotion, Global.MoreInfoWebLink.
 */
public class ActivityPromotionWebView extends ActivityTrack {

    @Override
    protected int layout() {
        return R.layout.activity_menu_promotion_web_view;
    }

    @Override
    protected String link() {
        return Global.MoreInfoWebLink;
    }
}
