/*
 * Checks ActivityBookingConfirmComplete after a single-leg booking paid in cash through
 * BookedTestCase. One test compares the screen's labels with the BookedInfo fields taken from the
 * backend's answer, then follows the view link into the booking's detail screen. The other test
 * walks the drawer and then leaves through the new-ride and logout buttons, each of which finishes
 * the screen.
 */
package roadrunner.com.roadrunner.bookconfirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import roadrunner.com.roadrunner.ActivityLogin;
import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.bookingasap.ActivityPickMeUpAsap;
import roadrunner.com.roadrunner.leftmenu.mybookings.ActivityMyBookingDetail;
import roadrunner.com.roadrunner.service.AppInfo;
import roadrunner.com.roadrunner.service.BookedInfo;
import stub.Store;

/** The confirmation screen: what it shows, viewing the booking, and its drawer. */
public class ConfirmationTest extends BookedTestCase {

    @Test
    public void showsTheBookingAndViewingItOpensItsDetailsWithTheVia() throws Exception {
        Store.Customer customer = signIn();
        LocalDateTime pickup = tomorrowMorning();
        // The third argument is a via locator id, so the detail screen below has a via address to
        // show.
        BookedInfo booked = booked(customer, pickup, "1003");
        ActivityBookingConfirmComplete done = confirmedInCash();
        assertEquals("Booking Ref : " + booked.BookingReference, text(done, R.id.booking_ref_txt));
        assertEquals("£" + booked.Fare, text(done, R.id.fare_txt));
        assertEquals("(CASH to driver)", text(done, R.id.payment_mode_txt));
        // shown prints the time with a colon before AM or PM; for this 09:05 pickup the label ends
        // in "09:05:AM".
        assertEquals("Pickup : " + shown(pickup), text(done, R.id.pickup_txt));
        assertEquals(View.GONE, done.findViewById(R.id.return_booking_linear).getVisibility());

        click(done, R.id.bookingview_txt);
        ActivityMyBookingDetail detail = follow(done, ActivityMyBookingDetail.class);
        assertEquals("BOOKING REF :" + booked.BookingReference, text(detail, R.id.booking_ref_txt));
        assertEquals("Ann Rider", text(detail, R.id.contact_txt));
        // The detail screen uses its own format with a space before the suffix; AM is written out
        // because tomorrowMorning is always 09:05.
        assertEquals(pickup.format(DateTimeFormatter.ofPattern("dd/MM/yyyy hh:mm")) + " AM", text(detail, R.id.pickup_txt));
        assertEquals(booked.AddressPickup, text(detail, R.id.from_txt));
        assertEquals(booked.AddressDestination, text(detail, R.id.to_txt));
        assertEquals(booked.AddressVia1, text(detail, R.id.via_txt));
        assertEquals("£" + booked.Fare + " (CASH)", text(detail, R.id.fare_txt));
        assertEquals("SALOON", text(detail, R.id.verhicle_txt));
        assertEquals("Pending", text(detail, R.id.status_txt));
        assertEquals("TRACK", text(detail, R.id.track_or_map_btn));
    }

    @Test
    public void leftButtonTogglesTheDrawerAndItsButtonsOpenTheirScreens() throws Exception {
        booked(signIn(), tomorrowMorning());
        ActivityBookingConfirmComplete done = confirmedInCash();
        drawerOpensEveryScreen(done);
        assertFalse(done.isFinishing());
        // Drawer buttons leave the screen open; the new-ride button finishes it.
        opens(done, R.id.new_ride_btn, ActivityPickMeUpAsap.class);
        assertTrue(done.isFinishing());

        // A second confirmation is needed because the first one has finished; Global.bookedInfo
        // still holds the same booking.
        done = confirmedInCash();
        click(done, R.id.left_menu_btn);
        opens(done, R.id.logout_btn, ActivityLogin.class);
        // Logging out leaves an empty stored GUID.
        assertEquals("", new AppInfo(done).GetGUID());
        assertTrue(done.isFinishing());
    }
}
