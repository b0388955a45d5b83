/*
 * Opens each information page from the home screen's drawer, checks its title, and checks that its
 * left menu button finishes it.
 */
package roadrunner.com.roadrunner.leftmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import roadrunner.com.roadrunner.AppTestCase;
import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.bookingasap.ActivityPickMeUpAsap;

/** The home screen drawer's information pages: About, Help and Free rides open, and their back button closes them. */
public class InfoPagesTest extends AppTestCase {

    @Test
    public void drawerButtonsOpenThePagesAndBackClosesThem() {
        deviceLocation(true, 51.5074, -0.1278);
        ActivityPickMeUpAsap home = launch(ActivityPickMeUpAsap.class);
        int[] buttons = {R.id.about_btn, R.id.help_btn, R.id.free_ride_btn};
        Class<?>[] pages = {ActivityAbout.class, ActivityHelp.class, ActivityFreeRides.class};
        String[] titles = {"About", "Help", "Free rides"};
        click(home, R.id.left_menu_btn);
        // The buttons, pages and titles arrays are read at the same index. The drawer is opened
        // once only, so every later button is clicked on the home screen without reopening it.
        for (int i = 0; i < 3; i++) {
            click(home, buttons[i]);
            Activity page = follow(home, pages[i].asSubclass(Activity.class));
            assertEquals(titles[i], text(page, R.id.center_txt));
            click(page, R.id.left_menu_btn);
            assertTrue(page.isFinishing());
        }
    }
}
