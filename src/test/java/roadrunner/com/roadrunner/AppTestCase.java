package roadrunner.com.roadrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.android.volley.NetworkDispatcher;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import roadrunner.com.roadrunner.leftmenu.ActivityAbout;
import roadrunner.com.roadrunner.leftmenu.ActivityFreeRides;
import roadrunner.com.roadrunner.leftmenu.ActivityHelp;
import roadrunner.com.roadrunner.leftmenu.messages.ActivityMessage;
import roadrunner.com.roadrunner.leftmenu.mybookings.ActivityMyBooking;
import roadrunner.com.roadrunner.leftmenu.payment.ActivityPaymentNoCard;
import roadrunner.com.roadrunner.leftmenu.profile.ActivityProfileInfo;
import roadrunner.com.roadrunner.leftmenu.promostion.ActivityPromotions;
import roadrunner.com.roadrunner.service.AppInfo;
import roadrunner.com.roadrunner.service.Global;
import stub.Store;
import stub.StubBackend;

/**
 * Base of the app's tests: the stub backend runs in this JVM, screens are started as Android would start them,
 * and the main looper runs until the answers that Volley and Picasso post to it have arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
        StubBackend.billing = (cardNumber, amountPence) -> false;
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Waits until the activity asks for the next screen, checks it is the expected one and starts it. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = nextStarted(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits until the activity asks for another screen and returns that intent. */
    public static Intent nextStarted(Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + Integer.toHexString(id), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button and checks the screen it asks for. */
    public static void opens(Activity from, int button, Class<? extends Activity> expected) {
        click(from, button);
        assertEquals(expected.getName(), nextStarted(from).getComponent().getClassName());
    }

    /** The drawer's left button shows and hides it, and each of its buttons opens its screen. */
    public static void drawerOpensEveryScreen(Activity screen) {
        View drawer = screen.findViewById(R.id.new_ride_btn);
        assertFalse(drawer.isShown());
        click(screen, R.id.left_menu_btn);
        assertTrue(drawer.isShown());
        click(screen, R.id.left_menu_btn);
        assertFalse(drawer.isShown());
        click(screen, R.id.left_menu_btn);

        opens(screen, R.id.messsage_btn, ActivityMessage.class);
        opens(screen, R.id.mybooking_btn, ActivityMyBooking.class);
        opens(screen, R.id.profile_btn, ActivityProfileInfo.class);
        opens(screen, R.id.promotions_btn, ActivityPromotions.class);
        opens(screen, R.id.payment_btn, ActivityPaymentNoCard.class);
        opens(screen, R.id.free_ride_btn, ActivityFreeRides.class);
        opens(screen, R.id.help_btn, ActivityHelp.class);
        opens(screen, R.id.about_btn, ActivityAbout.class);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for a dialog that shows the given text and returns it. */
    public static Dialog dialogShowing(String text) {
        waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of every visible TextView under the view, one per line. */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Runs the steps while the screen's requests fail as with no network, then gives the screen its queue back. */
    public static void offline(Activity screen, Runnable steps) throws Exception {
        Field field = queueField(screen);
        Object working = field.get(screen);
        RequestQueue down = new RequestQueue(new NoCache(), request -> {
            throw new NoConnectionError();
        }, 1);
        down.start();
        field.set(screen, down);
        try {
            steps.run();
        } finally {
            field.set(screen, working);
            down.stop();
        }
    }

    /** The request dispatcher threads that are alive. */
    public static long dispatcherThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    /** The requests that the screen's request queue finishes from now on. */
    public static List<Request<?>> requestsOf(Activity screen) throws Exception {
        List<Request<?>> finished = new ArrayList<>();
        ((RequestQueue) queueField(screen).get(screen)).addRequestFinishedListener(finished::add);
        return finished;
    }

    private static Field queueField(Activity screen) throws NoSuchFieldException {
        Field field = screen.getClass().getDeclaredField("queue");
        field.setAccessible(true);
        return field;
    }

    /** Fails when the request would be sent again after a timeout. */
    public static void assertNotResent(Request<?> request) {
        try {
            request.getRetryPolicy().retry(new TimeoutError());
        } catch (VolleyError e) {
            return;
        }
        throw new AssertionError(request.getUrl() + " is sent again after a timeout");
    }

    /** The device's location: provider on or off, and a last known position. */
    public static void deviceLocation(boolean enabled, double lat, double lng) {
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf(manager).simulateLocation(location);
    }

    /** A new active customer of the backend, signed in on this device as the login screen leaves it. */
    public static Store.Customer signIn() {
        Store.Customer customer = newCustomer(true);
        AppInfo appInfo = new AppInfo(context());
        appInfo.setGUID(customer.guid);
        appInfo.setActivate();
        return customer;
    }

    private static int customers;

    public static Store.Customer newCustomer(boolean active) {
        customers++;
        return Store.createCustomer("Ann", "Rider", "rider" + customers + "-" + System.nanoTime() + "@mail.test", "07700900" + (100 + customers), "secret1", active);
    }

    /**
     * A saloon booking of the customer between two places (via a third when viaLocatorId is not ""), made through the
     * backend as ActivityMain makes it: quote, then book. Returns the booking's answer.
     */
    public static JSONObject book(Store.Customer customer, String fromLocatorId, String toLocatorId, String viaLocatorId, String when) throws Exception {
        JSONObject quote = post("Quote/Post/AppAllVehicles", new JSONObject().put("AddressPickupLocatorId", fromLocatorId)
                .put("AddressDestinationLocatorId", toLocatorId).put("AddressVia1LocatorId", viaLocatorId)
                .put("CustomerGuid", customer.guid).put("PickupDateTime", when).put("ReturnDateTime", when)).getJSONObject("Quote");
        return post("Book/Post/AppNewBooking", new JSONObject().put("QuoteId", quote.getString("QuoteId"))
                .put("VehicleType", "S").put("PickupDateTime", when).put("CustomerGuid", customer.guid)
                .put("Mobile", customer.mobile).put("BookingNotes", "").put("Source", "CustomerApp").put("Priority", "3"));
    }

    private static JSONObject post(String route, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.ridebooking.example/api/v1/" + route
                + "?APIKey=" + Global.apiKey).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals(answer.optString("Message"), "true", answer.getString("IsSuccess"));
            return answer;
        }
    }
}
