package roadrunner.com.roadrunner.leftmenu;

import roadrunner.com.roadrunner.R;

/**
 * Free rides page; its title and text are in the layout.
 */
public class ActivityFreeRides extends ActivityAbout {

    @Override
    protected int layout() {
        return R.layout.activity_menu_freeride;
    }
}
