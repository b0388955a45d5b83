package roadrunner.com.roadrunner.leftmenu;

import roadrunner.com.roadrunner.R;

/**
 * Help page; its title and text are in the layout.
 */
public class ActivityHelp extends ActivityAbout {

    @Override
    protected int layout() {
        return R.layout.activity_menu_help;
    }
}
