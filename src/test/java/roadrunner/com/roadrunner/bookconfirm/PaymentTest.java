/*
 * Exercises the payment choice after a single-leg booking: balance-based methods, a new card and a
 * saved card. Balances and saved cards are set directly in the backend's Store, and
 * StubBackend.billing decides whether a card charge succeeds. The base class sets billing to
 * refuse, and each card test switches it to accept only inside try/finally. Each card test first
 * submits while offline swaps the screen's request queue for one that fails every request,
 * expecting Global.paymentUnknown. It then records the queue's finished requests to check that the
 * declined charge would not be resent after a timeout.
 */
package roadrunner.com.roadrunner.bookconfirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.android.volley.Request;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.service.BookedInfo;
import roadrunner.com.roadrunner.service.Global;
import stub.Store;
import stub.StubBackend;

/** Paying the booking from the payment choice: balances that are short, a new card, a saved card. */
public class PaymentTest extends BookedTestCase {

    /**
     * Reaches the payment choice the way the app does, by declining a return leg on the confirm
     * screen.
     */
    private static ActivityBookingConfirmPayment paymentChoice() {
        ActivityBookingConfirm confirm = launch(ActivityBookingConfirm.class);
        click(confirm, R.id.no_book_return_txt);
        return follow(confirm, ActivityBookingConfirmPayment.class);
    }

    @Test
    public void travelPointsAndCashCreditAreRefusedWhenTheBalanceIsShort() throws Exception {
        Store.Customer customer = signIn();
        BookedInfo booked = booked(customer, tomorrowMorning());
        Store.setTravelPoints(customer.guid, 3);
        ActivityBookingConfirmPayment payment = paymentChoice();

        click(payment, R.id.my_travel_point_linear);
        // The points needed are the fare times ten, rounded up: a fare of 12.34 becomes 123.4,
        // which needs 124 points.
        BigDecimal points = new BigDecimal(booked.Fare).movePointRight(1).setScale(0, RoundingMode.CEILING);
        dialogShowing("You have 3 travel points; this booking needs " + points + ".").findViewById(R.id.dialog_ok_btn).performClick();
        click(payment, R.id.my_account_credit_linear);
        // With no credit set, the balance reads £0.00, and neither refusal starts a screen.
        dialogShowing("Your cash credit of £0.00 is not enough to pay £" + booked.Fare + ".").findViewById(R.id.dialog_ok_btn).performClick();
        assertNull(shadowOf(payment).getNextStartedActivity());

        // Once credit of 50 is set, the same button completes the booking, and the completion
        // screen names cash credit as the method.
        Store.setCashCredit(customer.guid, 50);
        click(payment, R.id.my_account_credit_linear);
        ActivityBookingConfirmComplete done = follow(payment, ActivityBookingConfirmComplete.class);
        assertEquals("(PAID using Cash Credit)", text(done, R.id.payment_mode_txt));
    }

    @Test
    public void newCardIsDeclinedUntilTheBillingServicePays() throws Exception {
        BookedInfo booked = booked(signIn(), tomorrowMorning());
        // Both paid flags are cleared again so the assertions below see only what this payment
        // sets.
        Global.is_initial_booking_paid = Global.is_return_booking_paid = false;
        ActivityBookingConfirmPayment payment = paymentChoice();
        click(payment, R.id.credit_linear);
        ActivityBookingConfirmPayByCard card = follow(payment, ActivityBookingConfirmPayByCard.class);
        type(card, R.id.cardnumber_txt, "4111 1111 1111 1111");
        type(card, R.id.expire_month_txt, "12");
        type(card, R.id.expire_year_txt, "2030");
        type(card, R.id.cvv_txt, "123");
        offline(card, () -> {
            click(card, R.id.submit_payment_btn);
            dialogShowing(Global.paymentUnknown);
        });
        // Recording starts after offline has put the screen's own queue back, so the list holds
        // only requests from the declined submit.
        List<Request<?>> sent = requestsOf(card);
        click(card, R.id.submit_payment_btn);
        ((AlertDialog) dialogShowing("Payment declined: £" + booked.Fare + " could not be taken from the card ending 1111."))
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(shadowOf(card).getNextStartedActivity());
        assertFalse(Global.is_initial_booking_paid);
        // The charge is taken as the last request the queue finished.
        assertNotResent(sent.get(sent.size() - 1));

        // Billing now accepts every charge; the finally puts the refusing rule back so later tests
        // start from the base class's setting.
        StubBackend.billing = (number, pence) -> true;
        try {
            click(card, R.id.submit_payment_btn);
            ActivityBookingConfirmComplete done = follow(card, ActivityBookingConfirmComplete.class);
            assertEquals("(PAID using Payment Card)", text(done, R.id.payment_mode_txt));
            assertEquals(View.GONE, done.findViewById(R.id.return_booking_linear).getVisibility());
            // Only the outbound flag is set, as no return leg was booked.
            assertTrue(Global.is_initial_booking_paid);
            assertFalse(Global.is_return_booking_paid);
        } finally {
            StubBackend.billing = (number, pence) -> false;
        }
    }

    @Test
    public void savedCardWithItsCvvIsDeclinedUntilTheBillingServicePays() throws Exception {
        Store.Customer customer = signIn();
        BookedInfo booked = booked(customer, tomorrowMorning());
        // Two cards are saved: the first row shows the card ending 4444, and the second makes the
        // list height cover two rows.
        Store.saveCard(customer.guid, "5555555555554444", "04", "2029", "321", "");
        Store.saveCard(customer.guid, "4000056655665556", "05", "2030", "456", "");
        ActivityBookingConfirmPayment payment = paymentChoice();
        click(payment, R.id.credit_linear);
        // Counting dispatcher threads before the card screen is built means the later count
        // measures only what the screen starts.
        long threads = dispatcherThreads();
        ActivityController<ActivityBookingConfirmPayByCard> cards = Robolectric.buildActivity(ActivityBookingConfirmPayByCard.class, nextStarted(payment)).setup();
        ActivityBookingConfirmPayByCard card = cards.get();
        ListView list = (ListView) card.findViewById(R.id.card_listview);
        // the list is one 60dp row per saved card, on every return to the screen
        for (int visit = 0; visit < 2; visit++) {
            waitUntil(() -> text(card, R.id.saved_card_txt).equals("PAY USING A SAVED CARD"));
            // Two rows at 60 each give 120. Repeating after pause and resume shows the height is
            // reset, not added to, on each return; added, it would reach 240.
            assertEquals(2 * 60, list.getLayoutParams().height);
            cards.pause().resume();
        }
        // the screen's own queue; its card list starts none
        assertEquals(threads + 4, dispatcherThreads());
        waitUntil(() -> text(card, R.id.saved_card_txt).equals("PAY USING A SAVED CARD"));
        // populateItems makes the ListView create its row views so the first row can be read and
        // clicked.
        shadowOf(list).populateItems();
        assertEquals("4444", ((TextView) list.getChildAt(0).findViewById(R.id.last_four_digit_txt)).getText().toString());
        list.getChildAt(0).performClick();

        ActivityBookingUsingPaymentSaved saved = follow(card, ActivityBookingUsingPaymentSaved.class);
        // The saved-card screen masks every digit but the last four.
        assertEquals("Number: \n************4444", text(saved, R.id.number_txt));
        assertEquals("Expires: 04/2029", text(saved, R.id.expire_txt));
        type(saved, R.id.cvv_txt, "321");
        offline(saved, () -> {
            click(saved, R.id.submit_payment_btn);
            dialogShowing(Global.paymentUnknown);
        });
        List<Request<?>> sent = requestsOf(saved);
        click(saved, R.id.submit_payment_btn);
        dialogShowing("Payment declined: £" + booked.Fare + " could not be taken from the card ending 4444.");
        assertNull(shadowOf(saved).getNextStartedActivity());
        // A decline keeps the saved-card screen open for another try.
        assertFalse(saved.isFinishing());
        // Here the charge is the first request recorded, since recording began after the queue was
        // restored.
        assertNotResent(sent.get(0));

        StubBackend.billing = (number, pence) -> true;
        try {
            click(saved, R.id.submit_payment_btn);
            ActivityBookingConfirmComplete done = follow(saved, ActivityBookingConfirmComplete.class);
            assertEquals("(PAID BY CARD)", text(done, R.id.payment_mode_txt));
        } finally {
            StubBackend.billing = (number, pence) -> false;
        }
    }
}
