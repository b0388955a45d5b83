/*
 * Drives the app's first two screens under Robolectric. Each splash test first sets the GPS
 * provider and a last position through deviceLocation, and sometimes the network, then watches
 * which screen or dialog the splash asks for. The login tests prepare what AppInfo stores
 * beforehand: an activated GUID, only the customer id of an inactive customer, or nothing. They
 * then check that ActivityLogin routes to the map or to activation and finishes, or stays open and
 * lets the user choose sign-in or sign-up.
 */
package roadrunner.com.roadrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import roadrunner.com.roadrunner.bookingasap.ActivityPickMeUpAsap;
import roadrunner.com.roadrunner.leftmenu.profile.ActivityProfile;
import roadrunner.com.roadrunner.leftmenu.profile.ActivityProfileActivateion;
import roadrunner.com.roadrunner.leftmenu.profile.ActivityProfileCreate;
import roadrunner.com.roadrunner.service.AppInfo;
import stub.Store;

/** The start: the splash screen's checks, then the login screen's routing by what is stored. */
public class LaunchTest extends AppTestCase {

    @Test
    public void splashWithNetworkAndLocationGoesToLogin() {
        deviceLocation(true, 51.5074, -0.1278);
        // The controller is kept, rather than calling launch, so the test can later drive the
        // splash through pause, stop and destroy.
        ActivityController<ActivitySplash> controller = Robolectric.buildActivity(ActivitySplash.class).setup();
        ActivitySplash splash = controller.get();
        ActivityLogin login = follow(splash, ActivityLogin.class);
        // Handing over means the splash finishes itself while the login screen it started stays
        // open.
        assertTrue(splash.isFinishing());
        assertFalse(login.isFinishing());
        // the finished splash lets go of the location updates
        controller.pause().stop().destroy();
        LocationManager locations = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // The splash activity object is looked up among the location manager's update listeners;
        // after destroy it must be absent.
        assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(splash));
    }

    @Test
    public void splashWithLocationOffAsksToEnableIt() {
        deviceLocation(false, 51.5074, -0.1278);
        ActivitySplash splash = launch(ActivitySplash.class);
        Dialog dialog = dialogShowing("Location Services Disabled");
        // OK leads to the system location settings rather than to another app screen, and the
        // dialog must be closed afterwards.
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(splash).getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void splashWithoutNetworkShowsTheInternetAlert() {
        deviceLocation(true, 51.5074, -0.1278);
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline while location stays on, so only the
        // network check can fail.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivitySplash splash = launch(ActivitySplash.class);
        dialogShowing("This application requires an Internet connection. Please ensure you are connected to the Internet and that you have enabled Location Services");
        // No screen is requested while the alert shows, so the user cannot get past the splash
        // without a connection.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void loginWithActivatedGuidGoesToTheMap() {
        // signIn stores a new customer's GUID and marks it activated, which is the state a
        // completed login leaves behind.
        signIn();
        ActivityLogin login = launch(ActivityLogin.class);
        Intent intent = nextStarted(login);
        assertEquals(ActivityPickMeUpAsap.class.getName(), intent.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginWithCustomerNotActivatedGoesToActivation() {
        Store.Customer customer = newCustomer(false);
        // Only a customer id is stored, with no GUID, and it belongs to a customer created as not
        // active.
        new AppInfo(context()).setCustomerId(customer.id);
        ActivityLogin login = launch(ActivityLogin.class);
        follow(login, ActivityProfileActivateion.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void freshLoginStaysAndItsLinksOpenLoginAndSignUp() {
        ActivityLogin login = launch(ActivityLogin.class);
        // With nothing stored, the login screen starts nothing on its own.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        click(login, R.id.login_txt);
        follow(login, ActivityProfile.class);
        click(login, R.id.register_txt);
        follow(login, ActivityProfileCreate.class);
        // Opening sign-in or sign-up does not finish the login screen, unlike the routed cases
        // above.
        assertFalse(login.isFinishing());
    }
}
