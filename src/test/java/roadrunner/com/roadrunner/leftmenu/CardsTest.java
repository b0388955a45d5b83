/*
 * Covers card payment through Robolectric and the billing switch of the stub backend. Both cash
 * credit tests submit the same form three times, in this order: offline, which shows
 * Global.creditUnknown; with StubBackend.billing declining, which shows the declined message; and
 * with billing accepting, after which the credit on the profile rises. The billing lambda is a
 * shared static, so each test sets it back to declining in a finally block, and other tests see a
 * declining card whatever happens here. Counting the dispatcher threads before and after building
 * a screen shows whether that screen started request threads, and whether destroying it stops them
 * again. The last test covers the drawer pages shown when the user is signed out.
 */
package roadrunner.com.roadrunner.leftmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import roadrunner.com.roadrunner.ActivityMenuTwo;
import roadrunner.com.roadrunner.AppTestCase;
import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.bookconfirm.ActivityBookingConfirmComplete;
import roadrunner.com.roadrunner.bookingasap.ActivityPickMeUpAsap;
import roadrunner.com.roadrunner.leftmenu.payment.ActivityPaymentHaveCard;
import roadrunner.com.roadrunner.leftmenu.payment.ActivityPaymentNoCard;
import roadrunner.com.roadrunner.leftmenu.payment.ActivityUsingPaymentSaved;
import roadrunner.com.roadrunner.leftmenu.payment.Activity_Profile_CardDelet;
import roadrunner.com.roadrunner.leftmenu.profile.ActivityProfile;
import roadrunner.com.roadrunner.leftmenu.profile.ActivityProfileCard;
import roadrunner.com.roadrunner.leftmenu.profile.ActivityProfileInfo;
import roadrunner.com.roadrunner.service.Global;
import stub.Store;
import stub.StubBackend;

/** Cash credit from the profile, the saved cards of the drawer's payment button, and its signed-out page. */
public class CardsTest extends AppTestCase {

    private static final String PAYMENT_TEXT = "You're not logged in. You'll need to log in to see your payment information.\n\nPlease log in or create your account now.";
    private static final String BOOKING_TEXT = "You're not logged in. You'll need to log in to see your booking information.\n\nPlease log in or create your account now.";

    @Test
    public void cashCreditWithANewCardIsDeclinedUntilPaidThenShownOnTheProfile() throws Exception {
        Store.Customer customer = signIn();
        // The credit starts at 5, shown as £5.00. The twoten radio charges £20, as the declined
        // message confirms, so a successful payment gives 5 + 20 = 25, shown as £25.00.
        Store.setCashCredit(customer.guid, 5);
        ActivityController<ActivityProfileInfo> profile = Robolectric.buildActivity(ActivityProfileInfo.class).setup();
        waitUntil(() -> text(profile.get(), R.id.cash_credit_txt).equals("£5.00"));
        click(profile.get(), R.id.cash_credit_rel);
        // The count is taken before the card screen exists, so the difference after setup is the
        // threads that screen started.
        long threads = dispatcherThreads();
        ActivityController<ActivityProfileCard> screen = Robolectric.buildActivity(ActivityProfileCard.class, nextStarted(profile.get())).setup();
        ActivityProfileCard card = screen.get();
        // the screen's own queue; its card list starts none
        assertEquals(threads + 4, dispatcherThreads());
        click(card, R.id.twoten_pound_radio);
        type(card, R.id.cardnumber_txt, "4111 1111 1111 1111");
        type(card, R.id.expire_month_txt, "12");
        type(card, R.id.expire_year_txt, "30");
        type(card, R.id.cvv_txt, "123");
        // Without a network, the result of the payment is unknown, and the screen says so instead
        // of declining.
        offline(card, () -> {
            click(card, R.id.submit_payment_btn);
            dialogShowing(Global.creditUnknown).dismiss();
        });
        // The first request recorded for this screen must not be sent again by the declined
        // attempt that follows.
        List<Request<?>> sent = requestsOf(card);
        click(card, R.id.submit_payment_btn);
        dialogShowing("Payment declined: £20.00 could not be taken from the card ending 1111.").dismiss();
        assertNotResent(sent.get(0));
        // The lambda receives the card number and the amount in pence; returning true accepts the
        // charge.
        StubBackend.billing = (number, pence) -> true;
        try {
            click(card, R.id.submit_payment_btn);
            waitUntil(card::isFinishing);
        } finally {
            StubBackend.billing = (number, pence) -> false;
        }
        // Resuming the profile makes it reload, so the new total of 25 appears.
        profile.pause().resume();
        waitUntil(() -> text(profile.get(), R.id.cash_credit_txt).equals("£25.00"));
        // Destroying the card screen must bring the thread count back to exactly what it was
        // before the screen was built.
        screen.pause().stop().destroy();
        waitUntil(() -> dispatcherThreads() == threads);
    }

    @Test
    public void cashCreditWithASavedCardChargesItsTokenAndReturnsToTheProfile() throws Exception {
        Store.Customer customer = signIn();
        // The saved card's arguments are the number, expiry month, expiry year, CVV and an empty
        // last value. No credit is set first, so the £40 charge leaves exactly £40.00.
        Store.saveCard(customer.guid, "4111111111111111", "12", "30", "123", "");
        ActivityProfileInfo profile = launch(ActivityProfileInfo.class);
        click(profile, R.id.cash_credit_rel);
        ActivityProfileCard card = follow(profile, ActivityProfileCard.class);
        click(card, R.id.fourten_pound_radio);
        // The saved card's row appears only after the card list has loaded, so the test waits for
        // it before reading the last four digits.
        waitUntil(() -> card.findViewById(R.id.card_rel) != null);
        assertEquals("1111", text(card, R.id.last_four_digit_txt));
        click(card, R.id.card_rel);
        ActivityUsingPaymentSaved saved = follow(card, ActivityUsingPaymentSaved.class);
        // The masked number shows twelve stars followed by the last four digits. The expiry is
        // shown as month/year.
        assertEquals("Number: \n************1111", text(saved, R.id.number_txt));
        assertEquals("Expires: 12/30", text(saved, R.id.expire_txt));
        type(saved, R.id.cvv_txt, "123");
        offline(saved, () -> {
            click(saved, R.id.submit_payment_btn);
            dialogShowing(Global.creditUnknown).dismiss();
        });
        List<Request<?>> sent = requestsOf(saved);
        click(saved, R.id.submit_payment_btn);
        dialogShowing("Payment declined: £40.00 could not be taken from the card ending 1111.").dismiss();
        assertNotResent(sent.get(0));
        StubBackend.billing = (number, pence) -> true;
        try {
            click(saved, R.id.submit_payment_btn);
            // On success, the saved-card screen returns to the profile details, which show the
            // charged amount as the new credit.
            ActivityProfileInfo back = follow(saved, ActivityProfileInfo.class);
            waitUntil(() -> text(back, R.id.cash_credit_txt).equals("£40.00"));
        } finally {
            StubBackend.billing = (number, pence) -> false;
        }
    }

    @Test
    public void savedCardsAreListedAndOneIsDeletedOrTheNoCardPageOpens() {
        Store.Customer customer = signIn();
        Store.saveCard(customer.guid, "4111111111111111", "12", "30", "123", "");
        Store.saveCard(customer.guid, "5555555555554444", "01", "31", "456", "");
        ActivityPickMeUpAsap home = openDrawer();
        click(home, R.id.payment_btn);
        long threads = dispatcherThreads();
        ActivityController<ActivityPaymentHaveCard> cards = Robolectric.buildActivity(ActivityPaymentHaveCard.class,
                nextStarted(home)).setup();
        // the card list starts no request queue
        assertEquals(threads, dispatcherThreads());
        ListView list = (ListView) cards.get().findViewById(R.id.card_listview);
        // Both rows must exist, and the first row's card image must have a drawable, before any
        // text is read.
        waitUntil(() -> list.getChildCount() == 2 && ((ImageView) list.getChildAt(0).findViewById(R.id.card_img)).getDrawable() != null);
        assertEquals("1111", row(list, 0, R.id.last_four_digit_txt));
        assertEquals("12/30", row(list, 0, R.id.expires_txt));
        assertEquals("4444", row(list, 1, R.id.last_four_digit_txt));

        list.getChildAt(0).findViewById(R.id.del_btn).performClick();
        // Deleting asks for the card's CVV on a separate screen, which closes once the deletion is
        // done.
        Activity_Profile_CardDelet delete = follow(cards.get(), Activity_Profile_CardDelet.class);
        type(delete, R.id.cvv_txt, "123");
        click(delete, R.id.confirm_del_btn);
        waitUntil(delete::isFinishing);
        // After a resume, the list reloads with one row, the 4444 card. Store's customer also
        // keeps exactly one card.
        cards.pause().resume();
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("4444", row(list, 0, R.id.last_four_digit_txt));
        assertEquals(1, customer.cards.size());

        // With no cards left in Store, the same drawer button opens the no-card page instead of
        // the list.
        customer.cards.clear();
        click(home, R.id.payment_btn);
        follow(home, ActivityPaymentNoCard.class);
    }

    @Test
    public void signedOutPaymentAndBookingButtonsOpenTheLogoutPageWhoseButtonOpensLogin() {
        ActivityMenuTwo menu = launch(ActivityMenuTwo.class);
        click(menu, R.id.left_menu_btn);
        click(menu, R.id.payment_btn);
        // The login button on the signed-out page opens login and closes the page itself.
        ActivityLogoutPage page = follow(menu, ActivityLogoutPage.class);
        assertEquals(PAYMENT_TEXT, text(page, R.id.txt));
        click(page, R.id.login_btn);
        follow(page, ActivityProfile.class);
        assertTrue(page.isFinishing());
        click(menu, R.id.mybooking_btn);
        assertEquals(BOOKING_TEXT, text(follow(menu, ActivityLogoutPage.class), R.id.txt));

        // The global booking fields are set before the booking-complete screen is launched, so its
        // drawer is tested with a booking in place. They must show the same signed-out pages as
        // the menu screen.
        Global.bookedInfo.BookingReference = "RR109001";
        Global.bookedInfo.Fare = "12.50";
        Global.bookedInfo.PaymentType = "CASH to driver";
        Global.bookedInfo.PickupDateTime = "2030-05-01T14:30:00";
        Global.is_have_return_booking = false;
        ActivityBookingConfirmComplete complete = launch(ActivityBookingConfirmComplete.class);
        click(complete, R.id.left_menu_btn);
        click(complete, R.id.payment_btn);
        assertEquals(PAYMENT_TEXT, text(follow(complete, ActivityLogoutPage.class), R.id.txt));
        click(complete, R.id.mybooking_btn);
        assertEquals(BOOKING_TEXT, text(follow(complete, ActivityLogoutPage.class), R.id.txt));
    }

    private static ActivityPickMeUpAsap openDrawer() {
        deviceLocation(true, 51.5074, -0.1278);
        ActivityPickMeUpAsap home = launch(ActivityPickMeUpAsap.class);
        click(home, R.id.left_menu_btn);
        return home;
    }

    private static String row(ListView list, int index, int id) {
        return ((TextView) list.getChildAt(index).findViewById(id)).getText().toString();
    }
}
