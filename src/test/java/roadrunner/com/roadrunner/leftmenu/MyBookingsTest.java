/*
 * Books two rides for a signed-in customer: one right away (ASAP) and one the next day at 10:30.
 * It then opens My bookings from the home drawer and checks the rows in order, the track button on
 * the first row only, and the details and tracking pages of both bookings. A second test opens the
 * list with no bookings and expects no rows and an empty global booking list.
 */
package roadrunner.com.roadrunner.leftmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import roadrunner.com.roadrunner.AppTestCase;
import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.bookingasap.ActivityPickMeUpAsap;
import roadrunner.com.roadrunner.leftmenu.mybookings.ActivityMyBooking;
import roadrunner.com.roadrunner.leftmenu.mybookings.ActivityMyBookingDetail;
import roadrunner.com.roadrunner.leftmenu.mybookings.ActivityTrack;
import roadrunner.com.roadrunner.service.Global;
import stub.Store;

/** My bookings from the home screen's drawer: the list, a booking's details and its tracking page. */
public class MyBookingsTest extends AppTestCase {

    @Test
    public void listsFutureBookingsAndOpensDetailsAndTracking() throws Exception {
        Store.Customer customer = signIn();
        // Only the booking reference is kept from each response; it is what the details and
        // tracking URLs are later compared with.
        String now = book(customer, "1001", "1006", "", "ASAP").getJSONObject("AppBooking").getString("BookingReference");
        // Fixing the time at 10:30 on the next day makes the future booking's pickup text
        // predictable once formatted as dd/MM/yyyy HH:mm.
        LocalDateTime later = LocalDateTime.now().plusDays(1).withHour(10).withMinute(30);
        String tomorrow = book(customer, "1001", "1006", "", later.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:00"))).getJSONObject("AppBooking").getString("BookingReference");

        ActivityMyBooking list = openMyBookings();
        ListView listView = (ListView) list.findViewById(R.id.booking_listview);
        waitUntil(() -> listView.getChildCount() == 2);
        View first = listView.getChildAt(0), second = listView.getChildAt(1);
        assertEquals(later.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")), text(second, R.id.pickup_txt));
        assertEquals("Trafalgar Square, London, Greater London, WC2N 5DN", text(second, R.id.from_txt));
        assertEquals("British Museum, Great Russell Street, London, Greater London, WC1B 3DG", text(second, R.id.to_txt));
        assertEquals("£6.00 (CASH)", text(second, R.id.fare_txt));
        // Only the ASAP booking, which is listed first, shows a track button in the list.
        assertEquals(View.VISIBLE, first.findViewById(R.id.track_btn).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.track_btn).getVisibility());

        first.findViewById(R.id.track_btn).performClick();
        assertEquals("http://www.tracking.example/tracker/index.php?AppKey=" + Global.appKey + "&id=" + now, loaded(follow(list, ActivityTrack.class)));
        // The tracking address opened from the list uses plain http, which loads only when the
        // app's info carries the cleartext-traffic flag.
        assertTrue((list.getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);

        // The button on the details screen reads TRACK for the ASAP booking and VIEW MAP for the
        // future one. Both open the https tracking page with their own reference.
        String[][] expected = {{now, "TRACK"}, {tomorrow, "VIEW MAP"}};
        for (int i = 0; i < 2; i++) {
            listView.getChildAt(i).findViewById(R.id.all_linear).performClick();
            ActivityMyBookingDetail detail = follow(list, ActivityMyBookingDetail.class);
            assertEquals("BOOKING REF :" + expected[i][0], text(detail, R.id.booking_ref_txt));
            assertEquals("Ann Rider", text(detail, R.id.contact_txt));
            assertEquals("British Museum, Great Russell Street, London, Greater London, WC1B 3DG", text(detail, R.id.to_txt));
            assertEquals("£6.00 (CASH)", text(detail, R.id.fare_txt));
            assertEquals("SALOON", text(detail, R.id.verhicle_txt));
            assertEquals(expected[i][1], text(detail, R.id.track_or_map_btn));
            click(detail, R.id.track_or_map_btn);
            assertEquals("https://www.tracking-service.example/tracker/index.php?AppKey=" + Global.appKey + "&id=" + expected[i][0],
                    loaded(follow(detail, ActivityTrack.class)));
        }
    }

    @Test
    public void noBookingsLeavesTheListEmpty() {
        signIn();
        ActivityMyBooking list = openMyBookings();
        // The wait ends once the most recent dialog has closed, which the test takes as the sign
        // that the empty answer has been handled.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ListView) list.findViewById(R.id.booking_listview)).getChildCount());
        assertEquals(0, Global.myBookingList.size());
    }

    private static ActivityMyBooking openMyBookings() {
        deviceLocation(true, 51.5074, -0.1278);
        ActivityPickMeUpAsap home = launch(ActivityPickMeUpAsap.class);
        click(home, R.id.left_menu_btn);
        click(home, R.id.mybooking_btn);
        return follow(home, ActivityMyBooking.class);
    }

    /**
     * This overload reads text from a list row's view, not from an activity.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String loaded(ActivityTrack track) {
        return shadowOf((WebView) track.findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
