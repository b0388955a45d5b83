/*
 * Tests ActivityMenuTwo's two booking entries and its drawer, signed out and signed in. The
 * booking test works through shared Global state: the menu records the chosen mode in
 * Global.seleted_current_booking, and for a future booking it empties the draft held in
 * Global.rideBook. The account tests check two cases. With no GUID stored, account buttons lead to
 * sign-in, or to ActivityLogoutPage carrying the section asked for. After signIn, each drawer
 * button opens its own screen, and payment chooses between the no-card and have-card screens by
 * whether the backend holds a saved card.
 */
package roadrunner.com.roadrunner;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import roadrunner.com.roadrunner.bookingasap.ActivityPickMeUpAsap;
import roadrunner.com.roadrunner.customerapp.ActivityMain;
import roadrunner.com.roadrunner.leftmenu.ActivityAbout;
import roadrunner.com.roadrunner.leftmenu.ActivityFreeRides;
import roadrunner.com.roadrunner.leftmenu.ActivityHelp;
import roadrunner.com.roadrunner.leftmenu.ActivityLogoutPage;
import roadrunner.com.roadrunner.leftmenu.messages.ActivityMessage;
import roadrunner.com.roadrunner.leftmenu.mybookings.ActivityMyBooking;
import roadrunner.com.roadrunner.leftmenu.payment.ActivityPaymentHaveCard;
import roadrunner.com.roadrunner.leftmenu.payment.ActivityPaymentNoCard;
import roadrunner.com.roadrunner.leftmenu.profile.ActivityProfile;
import roadrunner.com.roadrunner.leftmenu.profile.ActivityProfileInfo;
import roadrunner.com.roadrunner.leftmenu.promostion.ActivityPromotions;
import roadrunner.com.roadrunner.service.Global;
import roadrunner.com.roadrunner.service.NewRideBook;
import stub.Store;

/** The menu screen, which nothing in the app starts: started here as the host would start it. */
public class MenuTwoTest extends AppTestCase {

    @Test
    public void pickMeUpOpensTheMapAndFutureBookingEmptiesTheDraftAndOpensTheForm() {
        deviceLocation(true, 51.5074, -0.1278);
        // Starting from a fresh draft keeps values left by an earlier test out of this one.
        Global.rideBook = new NewRideBook();
        ActivityMenuTwo menu = launch(ActivityMenuTwo.class);
        click(menu, R.id.pick_me_asap_linear);
        ActivityPickMeUpAsap map = follow(menu, ActivityPickMeUpAsap.class);
        assertEquals("asap", Global.seleted_current_booking);
        // the map has looked up where the device is before the user goes back
        waitUntil(() -> text(map, R.id.address_bulding_txt).equals("Trafalgar Square"));

        // The draft is filled with a pickup, destination, time and flag so the assertions below
        // can prove the future-booking button empties each of them.
        Global.rideBook.pickupAddressName = "Trafalgar Square";
        Global.rideBook.pickupAddress_locator_Id = "1001";
        Global.rideBook.destinationAddress_locator_Id = "1006";
        Global.rideBook.pickup_time = "ASAP";
        Global.rideBook.is_pickadd = true;
        click(menu, R.id.furture_linear);
        follow(menu, ActivityMain.class);
        assertEquals("furture", Global.seleted_current_booking);
        assertEquals("", Global.rideBook.pickupAddressName);
        assertEquals("", Global.rideBook.pickupAddress_locator_Id);
        assertEquals("", Global.rideBook.destinationAddress_locator_Id);
        assertEquals("", Global.rideBook.pickup_time);
        assertEquals(false, Global.rideBook.is_pickadd);
    }

    @Test
    public void signedOutShowsTheSignInPanelAndSendsAccountButtonsToSignIn() {
        ActivityMenuTwo menu = launch(ActivityMenuTwo.class);
        // With no GUID stored, the sign-in panel is visible on the menu.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.logout_rel).getVisibility());
        click(menu, R.id.login_or_create_account_btn);
        follow(menu, ActivityProfile.class);

        // The drawer is opened once. Its buttons are then tapped while the menu stays the current
        // activity, and nextStarted pops each tap's intent so the next check sees only the next
        // one.
        click(menu, R.id.left_menu_btn);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.about_btn).getVisibility());
        click(menu, R.id.profile_btn);
        // Profile goes straight to sign-in, while bookings and payment go to the logout page with
        // an extra naming the section.
        assertEquals(ActivityProfile.class.getName(), nextStarted(menu).getComponent().getClassName());
        click(menu, R.id.mybooking_btn);
        assertLogoutPage(nextStarted(menu), "booking");
        click(menu, R.id.payment_btn);
        assertLogoutPage(nextStarted(menu), "payment");
    }

    @Test
    public void signedInHidesThePanelAndDrawerButtonsOpenTheirScreens() {
        Store.Customer customer = signIn();
        ActivityMenuTwo menu = launch(ActivityMenuTwo.class);
        assertEquals(View.GONE, menu.findViewById(R.id.logout_rel).getVisibility());
        click(menu, R.id.left_menu_btn);
        // buttons and screens are parallel arrays: the i-th button must open the i-th screen, so
        // the two lists have to be kept in the same order.
        int[] buttons = {R.id.profile_btn, R.id.messsage_btn, R.id.mybooking_btn, R.id.promotions_btn,
                R.id.free_ride_btn, R.id.help_btn, R.id.about_btn, R.id.payment_btn};
        Class<?>[] screens = {ActivityProfileInfo.class, ActivityMessage.class, ActivityMyBooking.class, ActivityPromotions.class,
                ActivityFreeRides.class, ActivityHelp.class, ActivityAbout.class, ActivityPaymentNoCard.class};
        for (int i = 0; i < buttons.length; i++) {
            click(menu, buttons[i]);
            assertEquals(screens[i].getName(), nextStarted(menu).getComponent().getClassName());
        }
        // Saving a card in the backend changes where payment leads. The next tap opens the
        // have-card screen, which by then has filled Global.paymentCardInfoList, so the first
        // entry ends in 4242.
        Store.saveCard(customer.guid, "4242424242424242", "12", "30", "123", "");
        click(menu, R.id.payment_btn);
        follow(menu, ActivityPaymentHaveCard.class);
        assertEquals("4242", Global.paymentCardInfoList.get(0).Last4);
    }

    /**
     * Checks both the target class and the current_page extra that carries the section name.
     */
    private static void assertLogoutPage(Intent intent, String page) {
        assertEquals(ActivityLogoutPage.class.getName(), intent.getComponent().getClassName());
        assertEquals(page, intent.getStringExtra("current_page"));
    }
}
