/*
 * Tests the booking screen with a pickup and a destination already chosen. It covers the quote,
 * the vehicle slider and the fare, passengers and luggage it shows, the pickup time wheels, the
 * terms link, and Book now with its phone dialog. Each test starts from a booking filled in Global
 * from Trafalgar Square to Heathrow Terminal 5, with an ASAP time, terms unticked, a reachable
 * network, a signed-in customer and a device in London. The helpers turn wheels and move the
 * slider with synthesized gestures. slide also drains the main looper afterwards, and x maps a
 * progress value to a pixel position on the slider.
 */
package roadrunner.com.roadrunner.customerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Year;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import roadrunner.com.roadrunner.AppTestCase;
import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.bookconfirm.ActivityBookingConfirm;
import roadrunner.com.roadrunner.leftmenu.ActivityAbout;
import roadrunner.com.roadrunner.service.AppInfo;
import roadrunner.com.roadrunner.service.Global;
import roadrunner.com.roadrunner.service.NewRideBook;
import roadrunner.com.roadrunner.verifynetwork.Reachability;
import roadrunner.com.roadrunner.widget.WheelView;

/** The quote, the vehicle slider, the pickup time and Book now. */
public class BookingTest extends AppTestCase {

    @Before
    public void pickupAndDestinationChosen() {
        Global.rideBook = new NewRideBook();
        Global.rideBook.pickupAddress_locator_Id = "1001";
        Global.rideBook.pickupAddressName = "Trafalgar Square";
        Global.rideBook.pickupSubAddressName = "London, Greater London, WC2N 5DN";
        // ASAP is the pickup_time value the screen starts from; a chosen time replaces it with a
        // yyyy-MM-ddTHH:mm:ss string, as the wheels test shows.
        Global.rideBook.pickup_time = "ASAP";
        Global.rideBook.destinationAddress_locator_Id = "3001";
        Global.rideBook.destinationAddressName = "Heathrow Airport Terminal 5";
        Global.rideBook.destinationSubAddressName = "Wallis Road,  Hounslow,  Greater London,  TW6 2GA";
        Global.is_click_terms = false;
        Reachability.reachability.isReachable = true;
        signIn();
        deviceLocation(true, 51.5074, -0.1278);
    }

    @Test
    public void quoteShowsTheVehiclesAndBookNowWithATimeFromTheWheelsOpensTheConfirmation() {
        // A building name given here is expected at the front of the booked pickup address.
        Global.rideBook.pickupAddressBuildingName = "Flat 2, Kings Court";
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        SeekBar bar = (SeekBar) main.findViewById(R.id.car_seekbar);
        // The slider shows only once the quote has loaded.
        waitUntil(bar::isShown);
        // the stub's saloon tariff: £3 + £2 a mile, 15.7 miles
        assertEquals("FARE : £34.40", text(main, R.id.fare_txt));
        assertEquals("4 PEOPLE", text(main, R.id.max_people_txt));
        assertEquals("2 SUITCASES", text(main, R.id.max_luccage_txt));
        // Progress 262 lies in the highest band, the R8 vehicle, being 75 × 3 + 37 as in the band
        // test.
        slide(bar, 262);
        assertEquals("FARE : £57.81", text(main, R.id.fare_txt));
        assertEquals("8 PEOPLE", text(main, R.id.max_people_txt));

        click(main, R.id.date_rel);
        WheelView year = (WheelView) main.findViewById(R.id.year);
        // One row up moves the year wheel from its first year to the next.
        turn(year, 1);
        click(main, R.id.date_picker_set_txt);
        assertFalse(main.findViewById(R.id.data_picker_rel).isShown());
        String label = text(main, R.id.date_edit);
        // The label reads dd/MM/yyyy HH:mm, with the year expected one past the picker's first
        // year.
        assertTrue(label, label.matches("\\d\\d/\\d\\d/" + (pickerYear() + 1) + " \\d\\d:\\d\\d"));

        click(main, R.id.booking_now_btn);
        // Book now first asks for a phone number and notes in a dialog.
        Dialog phone = ShadowDialog.getLatestDialog();
        ((TextView) phone.findViewById(R.id.phone_edit)).setText("07700900555");
        ((TextView) phone.findViewById(R.id.instruction_edit)).setText("Meet at the fountain");
        phone.findViewById(R.id.dialog_confirm_btn).performClick();
        // Confirming starts the confirmation screen and finishes this one; the booked values are
        // then read from Global.
        assertEquals(ActivityBookingConfirm.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("R8", Global.bookedInfo.VehicleType);
        assertEquals("07700900555", Global.bookedInfo.Mobile);
        assertEquals("Meet at the fountain", Global.bookedInfo.BookingNotes);
        // The building name comes first, then the place name, at the start of the pickup address.
        assertTrue(Global.bookedInfo.AddressPickup, Global.bookedInfo.AddressPickup.startsWith("Flat 2, Kings Court, Trafalgar Square"));
        // Splitting on slash or space turns dd/MM/yyyy HH:mm into day, month, year and HH:mm,
        // rebuilt as yyyy-MM-ddTHH:mm:00; e.g. parts 05, 03, YYYY and 09:15 give
        // YYYY-03-05T09:15:00.
        String[] d = label.split("[/ ]");
        assertEquals(d[2] + "-" + d[1] + "-" + d[0] + "T" + d[3] + ":00", Global.bookedInfo.PickupDateTime);
    }

    @Test
    public void vehicleRowWithTheDestinationMissingShowsTheFixedAlert() {
        // With the destination blanked, tapping the vehicle row shows the fixed alert and the
        // slider stays hidden.
        Global.rideBook.destinationAddress_locator_Id = "";
        Global.rideBook.destinationAddressName = "";
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        click(main, R.id.car_rel);
        dialogShowing("Please select a pickup and destination address before choosing your vehicle");
        assertFalse(main.findViewById(R.id.car_seekbar).isShown());
    }

    @Test
    public void refusedBookingShowsTheMessageAndStays() {
        // An unknown customer GUID: Book now must then show the refusal and start no screen.
        new AppInfo(context()).setGUID("no-such-customer");
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Waited for before tapping, since it is not shown straight after setup.
        waitUntil(() -> main.findViewById(R.id.booking_now_btn).isShown());
        click(main, R.id.booking_now_btn);
        Dialog phone = ShadowDialog.getLatestDialog();
        ((TextView) phone.findViewById(R.id.phone_edit)).setText("07700900555");
        phone.findViewById(R.id.dialog_confirm_btn).performClick();
        dialogShowing("We could not find your account. Please log in again.");
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void termsLinkOpensAboutAndTheQuoteIsNotReloadedOnReturn() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();
        SeekBar bar = (SeekBar) main.findViewById(R.id.car_seekbar);
        waitUntil(bar::isShown);
        // Progress 112 is band 1, the E vehicle, whose fare is checked after the return.
        slide(bar, 112);
        click(main, R.id.terms_linear);
        assertEquals(ActivityAbout.class.getName(), nextStarted(main).getComponent().getClassName());
        // The count of dialogs shown so far; an unchanged count after coming back means the return
        // raised no new dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        controller.pause().stop();
        // the screen may sleep while the terms page shows
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.restart().start().resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Work posted during the resume runs before the dialogs are counted again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(bar.isShown());
        // The fare of the vehicle chosen before leaving is still shown.
        assertEquals("FARE : £45.32", text(main, R.id.fare_txt));
        assertTrue(main.findViewById(R.id.fare_txt).isShown());
        assertTrue(main.findViewById(R.id.booking_now_btn).isShown());
    }

    @Test
    public void eachSeekbarBandPicksItsVehicleAndShowsItsFarePassengersAndLuggage() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        SeekBar bar = (SeekBar) main.findViewById(R.id.car_seekbar);
        waitUntil(bar::isShown);
        // Rows are indexed by band: short code, fare, passengers and luggage.
        String[][] bands = {{"S", "FARE : £34.40", "4 PEOPLE", "2 SUITCASES"}, {"E", "FARE : £45.32", "4 PEOPLE", "4 SUITCASES"},
                {"R6", "FARE : £50.53", "6 PEOPLE", "4 SUITCASES"}, {"R8", "FARE : £57.81", "8 PEOPLE", "6 SUITCASES"}};
        // Bands are visited out of order, 3, 1, 0, 2, so the moves go both down and up the slider;
        // 75 × band + 37 gives progress 262, 112, 37 and 187.
        for (int band : new int[]{3, 1, 0, 2}) {
            slide(bar, 75 * band + 37);
            // a touch on the thumb where it came to rest keeps the vehicle
            slide(bar, bar.getProgress());
            assertEquals(bands[band][0], Global.BookingVehicleInfo.ShortCode);
            assertEquals(bands[band][1], text(main, R.id.fare_txt));
            assertEquals(bands[band][2], text(main, R.id.max_people_txt));
            assertEquals(bands[band][3], text(main, R.id.max_luccage_txt));
        }
    }

    @Test
    public void wheelsTimeBecomesPickupTimeAndLabelAndTheDaysFollowMonthAndYear() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        click(main, R.id.date_rel);
        WheelView day = (WheelView) main.findViewById(R.id.day), month = (WheelView) main.findViewById(R.id.month),
                year = (WheelView) main.findViewById(R.id.year);
        // common counts years from the picker's first year to the first common year, and leap to
        // the first leap year; e.g. if the first year is a leap year, common is 1 and leap is 0.
        int thisYear = pickerYear(), common = 0, leap = 0;
        while (Year.isLeap(thisYear + common))
            common++;
        while (!Year.isLeap(thisYear + leap))
            leap++;
        // Day index 30 is the 31st of January, set before switching to a common year.
        month.setCurrentItem(0);
        day.setCurrentItem(30);
        year.setCurrentItem(common);
        // Moving to February in a common year pulls the day back to index 27, the 28th.
        month.setCurrentItem(1);
        assertEquals(27, day.getCurrentItem());
        // Index 28, the 29th, does not exist in that February, and the wheel stays at 27.
        day.setCurrentItem(28);
        assertEquals(27, day.getCurrentItem());
        // In a leap year the 29th can be chosen.
        year.setCurrentItem(leap);
        day.setCurrentItem(28);
        assertEquals(28, day.getCurrentItem());
        ((WheelView) main.findViewById(R.id.hour)).setCurrentItem(7);
        ((WheelView) main.findViewById(R.id.min)).setCurrentItem(5);
        // Set writes the same moment twice: the label as dd/MM/yyyy HH:mm and pickup_time as
        // yyyy-MM-ddTHH:mm:ss.
        click(main, R.id.date_picker_set_txt);
        assertEquals("29/02/" + (thisYear + leap) + " 07:05", text(main, R.id.date_edit));
        assertEquals((thisYear + leap) + "-02-29T07:05:00", Global.rideBook.pickup_time);

        click(main, R.id.date_rel);
        // ASAP restores both the label and the ASAP pickup_time.
        click(main, R.id.date_picker_asap_txt);
        assertEquals("As soon as possible", text(main, R.id.date_edit));
        assertEquals("ASAP", Global.rideBook.pickup_time);
    }

    @Test
    public void futureBookingAlertShowsTheServedTitleAndText() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Called directly; the dialog is found by its title, then its second text line is
        // compared.
        main.getFurtureBookingAlert(main);
        Dialog alert = dialogShowing("Booking ahead");
        assertEquals("Bookings for later are confirmed by text message 30 minutes before pickup.",
                ((TextView) alert.findViewById(R.id.txt_two)).getText().toString());
    }

    /** The year wheel's first year: the picker opens a quarter hour from now. */
    private static int pickerYear() {
        Calendar soon = Calendar.getInstance();
        // In the last quarter hour of a year the added minutes roll into the next year, and that
        // year is returned.
        soon.add(Calendar.MINUTE, 15);
        return soon.get(Calendar.YEAR);
    }

    /** A finger on the wheel moves the items up by that many rows. */
    private static void turn(WheelView wheel, int rows) {
        // A row is a fifth of the laid-out height; e.g. a height of 500 puts the end 100 pixels
        // above the centre for one row. A wheel not laid out has height 0, so the finger would not
        // move.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f, to = y - rows * wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves 20 ms apart reach the end point, and the lift follows at 120 ms.
        for (int i = 1; i <= 5; i++)
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + (to - y) * i / 5, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** A finger on the slider: down on the thumb, moved to where the progress is, lifted. */
    private static void slide(SeekBar bar, int progress) {
        // The gesture starts where the current progress sits on the track and ends where the
        // target progress sits.
        float from = x(bar, bar.getProgress()), to = x(bar, progress), y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++)
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, to, y, 0));
        // Draining the main looper runs work the slider's listeners posted before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static float x(SeekBar bar, int progress) {
        // The track is the width inside the paddings, and progress maps onto it linearly.
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // E.g. a left padding of 20, a 300-pixel track and a max of 300 put progress 112 at x 132;
        // the float cast keeps fractions that integer division would drop.
        return bar.getPaddingLeft() + track * (float) progress / bar.getMax();
    }
}
