/*
 * Tests the pickup map screen. It covers the pickup found from the device position, the new pickup
 * looked up after the map is dragged, and the wake lock held only while the screen is in front. It
 * also covers the drawer and logout, and calls the screen's lookup and alert methods directly.
 * Before each test the shared booking and pickup are reset, the stored position is zeroed, a
 * customer is signed in and the device is placed in central London. The press and lift helpers
 * share the down time and the last finger position through two fields, so lift is only meaningful
 * after press.
 */
package roadrunner.com.roadrunner.bookingasap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mapbox.mapboxsdk.views.MapView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowDialog;

import roadrunner.com.roadrunner.ActivityLogin;
import roadrunner.com.roadrunner.ActivitySplash;
import roadrunner.com.roadrunner.AppTestCase;
import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.customerapp.ActivityMain;
import roadrunner.com.roadrunner.service.AppInfo;
import roadrunner.com.roadrunner.service.Global;
import roadrunner.com.roadrunner.service.NewRideBook;
import roadrunner.com.roadrunner.service.PickupAddress;

/** The pickup on the map screen, its drawer, and the map screen's backend-only calls. */
public class PickupMapTest extends AppTestCase {

    @Before
    public void freshBooking() {
        Global.rideBook = new NewRideBook();
        Global.asapPickUpAddress = new PickupAddress();
        // Zeroed here, so the first address the tests wait for is the one for the device position.
        Global.lat = 0;
        Global.lnt = 0;
        signIn();
        deviceLocation(true, 51.5074, -0.1278);
    }

    @Test
    public void pickupFromLocationThenDragThenPickMeUpAsksBuildingAndOpensBooking() {
        Global.rideBook.is_pio = true; // an earlier booking's pickup was a point of interest
        // The map screen is built from the very intent that login started after the splash, rather
        // than from a bare one.
        ActivityLogin login = follow(launch(ActivitySplash.class), ActivityLogin.class);
        ActivityController<ActivityPickMeUpAsap> screen = Robolectric.buildActivity(ActivityPickMeUpAsap.class, nextStarted(login)).setup();
        ActivityPickMeUpAsap map = screen.get();
        waitUntil(() -> text(map, R.id.address_bulding_txt).equals("Trafalgar Square"));
        assertEquals("Trafalgar Square, London, Greater London, WC2N 5DN", text(map, R.id.address_sub_building_txt));
        assertTrue(map.findViewById(R.id.pickup_me_rel).isShown());

        // the finger moves up: the map centre goes south, towards Whitehall
        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        press(mapView, -300);
        // While the finger is down the address is blanked and the pick-me-up button hidden.
        assertEquals("", text(map, R.id.address_bulding_txt));
        assertFalse(map.findViewById(R.id.pickup_me_rel).isShown());
        lift(mapView);
        // After the lift the centre lies south of latitude 51.5060, and the address for it then
        // arrives.
        assertTrue(mapView.getCenter().getLatitude() < 51.5060);
        waitUntil(() -> text(map, R.id.address_bulding_txt).equals("Whitehall"));
        assertEquals("London, Greater London, SW1A 2ET", text(map, R.id.address_sub_building_txt));

        // another screen opens over the map, and closes: the screen is let sleep meanwhile, and
        // the map centres again on the pickup
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        screen.pause().stop();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        screen.restart().start().resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // On return the centre is within 0.0002 degrees of the pickup found after the drag, not of
        // the device position.
        assertEquals(51.5045, mapView.getCenter().getLatitude(), 0.0002);
        assertEquals(-0.1265, mapView.getCenter().getLongitude(), 0.0002);

        // Pick me up on a street address first asks for a building number, which the booking
        // screen then puts before the street name.
        click(map, R.id.pickup_me_rel);
        Dialog building = ShadowDialog.getLatestDialog();
        assertTrue(building.isShowing());
        ((TextView) building.findViewById(R.id.building_number_edit)).setText("70");
        building.findViewById(R.id.dialog_ok_btn).performClick();
        ActivityMain main = follow(map, ActivityMain.class);
        assertEquals("70, Whitehall", text(main, R.id.pickup_location_edit));
        assertEquals("London, Greater London, SW1A 2ET", text(main, R.id.pickup_sub_location_edit));
        assertEquals("As soon as possible", text(main, R.id.date_edit));
        // The building dialog is closed once the booking screen has opened.
        assertFalse(building.isShowing());
    }

    @Test
    public void leftButtonTogglesTheDrawerWhoseButtonsOpenTheirScreensAndLogoutSignsOut() {
        Global.lat = 51.5074;
        Global.lnt = -0.1278;
        ActivityPickMeUpAsap map = Robolectric.buildActivity(ActivityPickMeUpAsap.class).setup().get();
        drawerOpensEveryScreen(map);
        // After the drawer round trip, cancel and then new ride hide the new ride button and show
        // the info panel.
        click(map, R.id.cancel_btn);
        click(map, R.id.new_ride_btn);
        assertFalse(map.findViewById(R.id.new_ride_btn).isShown());
        assertTrue(map.findViewById(R.id.info_rel).isShown());

        click(map, R.id.left_menu_btn);
        // Logout opens login, clears the stored GUID to an empty string and finishes the map
        // screen.
        opens(map, R.id.logout_btn, ActivityLogin.class);
        assertEquals("", new AppInfo(context()).GetGUID());
        assertTrue(map.isFinishing());
    }

    @Test
    public void getLocationShowsTheLookedUpAddressAndCentresTheMapOnIt() {
        // the position stored before the device moved to Trafalgar Square
        Global.lat = 51.5014;
        Global.lnt = -0.1419;
        ActivityPickMeUpAsap map = Robolectric.buildActivity(ActivityPickMeUpAsap.class).setup().get();
        waitUntil(() -> text(map, R.id.address_bulding_txt).equals("Trafalgar Square"));
        // The lookup is called by hand with a locator URL carrying the app's API key; its result
        // replaces the address found from the device.
        map.getLocation("https://www.mapapis.com/api/v1/get/address/UK/1007?APIKey=" + Global.apiKey);
        waitUntil(() -> text(map, R.id.address_bulding_txt).equals("Buckingham Palace"));
        assertEquals("Buckingham Palace, The Mall, London, Greater London, SW1A 1AA", text(map, R.id.address_sub_building_txt));
        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        // The map ends within 0.0002 degrees of the looked-up place, which here equals the
        // position stored in Global before launch.
        assertEquals(51.5014, mapView.getCenter().getLatitude(), 0.0002);
        assertEquals(-0.1419, mapView.getCenter().getLongitude(), 0.0002);
    }

    @Test
    public void asapBookingAlertShowsTheServedTitleAndText() {
        Global.lat = 51.5074;
        Global.lnt = -0.1278;
        ActivityPickMeUpAsap map = Robolectric.buildActivity(ActivityPickMeUpAsap.class).setup().get();
        // Called directly with the screen as its own context; the dialog is found by its title,
        // then its second text line is compared.
        map.getAsapBookingAlert(map);
        Dialog alert = dialogShowing("Busy right now");
        assertEquals("Demand is high at the moment: your driver may take a little longer to arrive.",
                ((TextView) alert.findViewById(R.id.txt_two)).getText().toString());
    }

    private long downTime;
    private float fingerY;

    /** A finger down on the map's centre that moves by dy, not yet lifted. */
    private void press(View view, float dy) {
        // Every event of the gesture carries this same down time, as MotionEvent expects within
        // one gesture.
        downTime = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart, each a tenth of dy: for a dy of -300 the finger goes up 30 pixels
        // a step and ends 300 above the centre after 200 ms.
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        // Kept so that lift ends the gesture where the last move left the finger, with no jump.
        fingerY = y + dy;
    }

    private void lift(View view) {
        // The up event comes 240 ms after down, 40 ms after the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 240, MotionEvent.ACTION_UP, view.getWidth() / 2f, fingerY, 0));
    }
}
