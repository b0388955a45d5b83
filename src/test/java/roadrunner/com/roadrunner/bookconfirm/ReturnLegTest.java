/*
 * Drives the booking-confirmation flow that starts on the screen shown after Book now. It covers
 * declining or cancelling the return leg, refusing a bad return time, and adding a return leg that
 * is then paid in cash. Each test signs in and records an outward booking through the base class
 * helpers, then launches ActivityBookingConfirm and follows each started screen in turn. Results
 * are read from view text and from the shared Global fields the screens write. The wheel helpers
 * feed the return screen's picker either through setCurrentItem or through raw touch events.
 */
package roadrunner.com.roadrunner.bookconfirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.service.BookedInfo;
import roadrunner.com.roadrunner.service.Global;
import roadrunner.com.roadrunner.widget.WheelView;
import stub.Store;

/** The return leg offered after Book now, and the way to the payment choice with or without it. */
public class ReturnLegTest extends BookedTestCase {

    /** The whole path from the booking made to its confirmation, with a return leg paid in cash. */
    @Test
    public void returnSetOnTheWheelsWithNotesIsAddedAndConfirmedWithCash() throws Exception {
        Store.Customer customer = signIn();
        LocalDateTime pickup = tomorrowMorning();
        BookedInfo booked = booked(customer, pickup);
        ActivityBookingConfirm confirm = launch(ActivityBookingConfirm.class);
        click(confirm, R.id.book_return_txt);
        ActivityBookingReturnBooking back = follow(confirm, ActivityBookingReturnBooking.class);

        click(back, R.id.date_rel);
        assertEquals(View.VISIBLE, back.findViewById(R.id.data_picker_rel).getVisibility());
        // Item indices are zero-based: month 5, day 9, hour 14 and minute 30 become June, the
        // 10th, 14 and 30, which the expected return time below rebuilds.
        wheel(back, R.id.month).setCurrentItem(5);
        // The year is moved by a drag rather than setCurrentItem, so the wheel's touch scrolling
        // is exercised too; the test expects this one-row drag to give next year, hence the +1
        // below.
        dragUpOneRow(wheel(back, R.id.year));
        wheel(back, R.id.day).setCurrentItem(9);
        wheel(back, R.id.hour).setCurrentItem(14);
        wheel(back, R.id.min).setCurrentItem(30);
        click(back, R.id.date_picker_set_txt);
        LocalDateTime returnTime = LocalDateTime.of(LocalDateTime.now().getYear() + 1, 6, 10, 14, 30);
        assertEquals("10/06/" + returnTime.getYear() + " 14:30", text(back, R.id.date_txt));
        type(back, R.id.instruction_edit, "Gate 3 & ring twice");
        click(back, R.id.add_return_txt);

        ActivityBookingConfirmPayment payment = follow(back, ActivityBookingConfirmPayment.class);
        // Both legs are owed at once, so the payment screen asks for twice the outward fare; the
        // return leg's own fare is checked further down to equal the outward one.
        assertEquals("Thank you for your booking\nFare to pay: £" + twice(booked.Fare), text(payment, R.id.content_txt));
        // The typed notes are checked on the shared Global return booking, not on any screen.
        assertEquals("Gate 3 & ring twice", Global.returnBookedInfo.BookingNotesReturn);
        click(payment, R.id.cash_driver_linear);

        ActivityBookingConfirmComplete done = follow(payment, ActivityBookingConfirmComplete.class);
        assertEquals("Booking Ref : " + booked.BookingReference, text(done, R.id.booking_ref_txt));
        assertEquals("£" + booked.Fare, text(done, R.id.fare_txt));
        assertEquals("(CASH to driver)", text(done, R.id.payment_mode_txt));
        assertEquals("Pickup : " + shown(pickup), text(done, R.id.pickup_txt));
        assertEquals(View.VISIBLE, done.findViewById(R.id.return_booking_linear).getVisibility());
        // The return leg gets a reference of its own: RR followed by digits, and different from
        // the outward reference.
        assertTrue(text(done, R.id.return_booking_ref_txt).matches("Booking Ref : RR\\d+"));
        assertNotEquals(text(done, R.id.booking_ref_txt), text(done, R.id.return_booking_ref_txt));
        assertEquals("£" + booked.Fare, text(done, R.id.return_fare_txt));
        assertEquals("(CASH to driver)", text(done, R.id.return_payment_mode_txt));
        assertEquals("Pickup : " + shown(returnTime), text(done, R.id.return_pickup_txt));
    }

    @Test
    public void noReturnOnEitherScreenOpensThePaymentChoiceForTheOneLeg() throws Exception {
        BookedInfo booked = booked(signIn(), tomorrowMorning());
        ActivityBookingConfirm confirm = launch(ActivityBookingConfirm.class);
        click(confirm, R.id.no_book_return_txt);
        ActivityBookingConfirmPayment payment = follow(confirm, ActivityBookingConfirmPayment.class);
        // Declining also finishes the confirmation screen.
        assertTrue(confirm.isFinishing());
        assertEquals("Thank you for your booking\nFare to pay: £" + booked.Fare, text(payment, R.id.content_txt));
        // All four ways to pay are offered for a single leg.
        for (int id : new int[]{R.id.credit_linear, R.id.cash_driver_linear, R.id.my_travel_point_linear, R.id.my_account_credit_linear}) {
            assertEquals(View.VISIBLE, payment.findViewById(id).getVisibility());
        }

        // A fresh confirmation screen: this time the return screen is opened and cancelled, which
        // must also reach the payment choice with no return leg recorded.
        confirm = launch(ActivityBookingConfirm.class);
        click(confirm, R.id.book_return_txt);
        ActivityBookingReturnBooking back = follow(confirm, ActivityBookingReturnBooking.class);
        click(back, R.id.cancel_txt);
        follow(back, ActivityBookingConfirmPayment.class);
        assertFalse(Global.is_have_return_booking);
    }

    @Test
    public void addReturnWithoutATimeOrBeforeTheOutwardPickupIsRefused() throws Exception {
        // The outward pickup is pushed a year ahead so that a return time set without turning any
        // wheel falls before it and is refused.
        LocalDateTime pickup = tomorrowMorning().plusYears(1);
        booked(signIn(), pickup);
        ActivityBookingConfirm confirm = launch(ActivityBookingConfirm.class);
        click(confirm, R.id.book_return_txt);
        ActivityBookingReturnBooking back = follow(confirm, ActivityBookingReturnBooking.class);

        // With no time chosen yet, adding is refused first by a prompt, which is dismissed through
        // its OK button.
        click(back, R.id.add_return_txt);
        dialogShowing("Please select the time").findViewById(R.id.dialog_ok_btn).performClick();

        click(back, R.id.date_rel);
        // Set is pressed without touching the wheels, so the picker's default time is the one
        // submitted.
        click(back, R.id.date_picker_set_txt);
        click(back, R.id.add_return_txt);
        // The message quotes the outward pickup as HH:mm dd/MM/yyyy, time first, the reverse of
        // the screen's own date label.
        dialogShowing("The return journey must be after the outward pickup at "
                + pickup.format(DateTimeFormatter.ofPattern("HH:mm dd/MM/yyyy")) + ".");
        // After both refusals no screen was started and the return screen stays open.
        assertNull(shadowOf(back).getNextStartedActivity());
        assertFalse(back.isFinishing());
    }

    private static WheelView wheel(ActivityBookingReturnBooking activity, int id) {
        return (WheelView) activity.findViewById(id);
    }

    /** A finger put on the wheel and moved up by a little more than one row. */
    private static void dragUpOneRow(WheelView wheel) {
        // Measured with UNSPECIFIED specs so getMeasuredHeight has a value even if no layout pass
        // has measured the wheel yet.
        wheel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // One row is taken as a fifth of the wheel's height; e.g. a measured height of 250 gives
        // rows of 50, a start at 150 and moves to 120 and then 90.
        float row = wheel.getMeasuredHeight() / 5f;
        float y = 3 * row;
        long t = SystemClock.uptimeMillis();
        // Down, a move of 0.6 row after 40 ms, then the lift at 1.2 rows after 80 ms: the whole
        // drag is a little over one row, which the test expects to advance the year by exactly
        // one.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 10, y - row * 0.6f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 10, y - row * 1.2f, 0));
    }
}
