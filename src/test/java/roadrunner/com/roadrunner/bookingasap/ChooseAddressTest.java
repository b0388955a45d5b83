/*
 * Tests the address chooser reached from the booking screen and from the map screen. An address is
 * either typed, with the tapped result asking for a building number, or taken from a category list
 * (airports, stations, hotels, recent places). Each test starts from a fresh shared booking and
 * pickup in Global, a London position, a reachable network and a signed-in customer. The choose
 * and pick helpers walk through the started screens with follow, wait for the lists to fill and
 * tap the matching row. They then cycle the origin screen's lifecycle and drain the main looper
 * before the test reads the filled rows.
 */
package roadrunner.com.roadrunner.bookingasap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;



import roadrunner.com.roadrunner.AppTestCase;
import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.customerapp.ActivityMain;
import roadrunner.com.roadrunner.service.Global;
import roadrunner.com.roadrunner.service.NewRideBook;
import roadrunner.com.roadrunner.service.PickupAddress;
import roadrunner.com.roadrunner.verifynetwork.Reachability;
import stub.Store;

/** Choosing an address by typing, or from a category list, for a row of the booking. */
public class ChooseAddressTest extends AppTestCase {

    /**
     * Kept so a test can place bookings for the signed-in customer, as the recent-places test
     * does.
     */
    Store.Customer customer;

    @Before
    public void freshBooking() {
        // Replaced before each test so no screen reads a booking or pickup left by an earlier
        // test.
        Global.rideBook = new NewRideBook();
        Global.asapPickUpAddress = new PickupAddress();
        Global.lat = 51.5074;
        Global.lnt = -0.1278;
        // The network is marked reachable before any screen is built.
        Reachability.reachability.isReachable = true;
        customer = signIn();
        deviceLocation(true, 51.5074, -0.1278);
    }

    @Test
    public void typedTextListsPlacesAndATappedOneFillsItsRowThroughTheLookup() {
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        choose(main, R.id.pickup_location_rel, "Trafalgar Sq", "Trafalgar Square,  London,  Greater London,  WC2N 5DN", "");
        choose(main, R.id.distination_rel, "Baker Street", "Baker Street,  London,  Greater London,  NW1 6XE", "221B");
        // The third row is the via address; its label changes once it is filled, as the last
        // assertion checks.
        choose(main, R.id.add_pickup_address_rel, "Oxford Street", "Oxford Street,  London,  Greater London,  W1D 1BS", "1");
        Activity screen = main.get();
        assertEquals("Trafalgar Square", text(screen, R.id.pickup_location_edit));
        // a named place's second line is its display address after the name, as the lookup splits it
        assertEquals("London,  Greater London,  WC2N 5DN", text(screen, R.id.pickup_sub_location_edit));
        // With a building number the first line becomes number, comma, street, and the second line
        // is rejoined with single spaces, unlike the named place above.
        assertEquals("221B, Baker Street", text(screen, R.id.distination_edit));
        assertEquals("London, Greater London, NW1 6XE", text(screen, R.id.destination_sub_edit));
        assertEquals("1, Oxford Street", text(screen, R.id.add_pickup_address_edit));
        assertEquals("London, Greater London, W1D 1BS", text(screen, R.id.add_pickup_address_sub_edit));
        assertEquals("VIA ADDRESS", text(screen, R.id.pickup_another));
    }

    @Test
    public void airportRowListsAirportsAndATappedOneIsThePickupThatNeedsNoBuildingNumber() {
        ActivityController<ActivityPickMeUpAsap> map = Robolectric.buildActivity(ActivityPickMeUpAsap.class).setup();
        // On the map screen the airport category is reached from the pickup address row; Heathrow
        // Airport Terminal 5 is the entry tapped, and Gatwick must be listed too.
        pick(map, R.id.pickup_address_rel, R.id.airport_rel, "Airports", "Gatwick Airport South Terminal", "Heathrow Airport Terminal 5");
        Activity screen = map.get();
        assertEquals("Heathrow Airport Terminal 5", text(screen, R.id.address_bulding_txt));
        assertEquals("Wallis Road,  Hounslow,  Greater London,  TW6 2GA", text(screen, R.id.address_sub_building_txt));
        // An airport goes straight on: no building number dialog stands between, so the booking
        // screen is the next one started.
        click(screen, R.id.pickup_me_rel);
        ActivityMain main = follow(screen, ActivityMain.class);
        assertEquals("Heathrow Airport Terminal 5", text(main, R.id.pickup_location_edit));
    }

    @Test
    public void stationHotelAndRecentRowsListTheirPlacesAndATappedOneFillsItsRow() throws Exception {
        // An earlier booking is placed for this customer so that the Recent list below has places
        // to show.
        book(customer, "1005", "1006", "", "ASAP");
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        pick(main, R.id.pickup_location_rel, R.id.recent_address_rel, "Recent", "British Museum", "Baker Street");
        pick(main, R.id.distination_rel, R.id.local_train_station_rel, "Trains", "Paddington Station", "King's Cross Station");
        pick(main, R.id.add_pickup_address_rel, R.id.local_hotel_rel, "Hotels", "The Ritz London", "The Savoy");
        Activity screen = main.get();
        assertEquals("Baker Street", text(screen, R.id.pickup_location_edit));
        assertEquals("London,  Greater London,  NW1 6XE", text(screen, R.id.pickup_sub_location_edit));
        assertEquals("King's Cross Station", text(screen, R.id.distination_edit));
        assertEquals("Euston Road,  London,  Greater London,  N1 9AL", text(screen, R.id.destination_sub_edit));
        assertEquals("The Savoy", text(screen, R.id.add_pickup_address_edit));
        assertEquals("Strand,  London,  Greater London,  WC2R 0EZ", text(screen, R.id.add_pickup_address_sub_edit));
    }

    /** From a row: the category row opens its list (with also listed among its rows); the tapped place fills the row. */
    private void pick(ActivityController<? extends Activity> from, int row, int category, String title, String also, String place) {
        click(from.get(), row);
        ActivityChooseAddress choose = follow(from.get(), ActivityChooseAddress.class);
        click(choose, category);
        AsapAddressActivity places = follow(choose, AsapAddressActivity.class);
        // Opening a category finishes the chooser, so once the list screen closes it is the origin
        // screen that comes back.
        assertTrue(choose.isFinishing());
        assertEquals(title, text(places, R.id.center_txt));
        ListView list = (ListView) places.findViewById(R.id.address_list);
        // The list fills after a delay; entries are compared as the name followed by a newline,
        // the form texts gives them in.
        waitUntil(() -> texts(list).contains(place + "\n"));
        assertTrue(texts(list).contains(also + "\n"));
        // Only the rows the ListView currently holds as children are searched, and each one whose
        // name equals the place is tapped.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.address_txt)).getText().toString().equals(place))
                list.getChildAt(i).findViewById(R.id.address_rel).performClick();
        waitUntil(places::isFinishing);
        // Leaving and re-entering the origin screen by hand runs its restart and resume code,
        // where the chosen address is expected to be taken up; idling the main looper then runs
        // any work it posted.
        from.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From a row of the booking: type, tap the listed place, give a building number, back on the booking. */
    private void choose(ActivityController<ActivityMain> main, int row, String typed, String listed, String building) {
        click(main.get(), row);
        ActivityChooseAddress choose = follow(main.get(), ActivityChooseAddress.class);
        type(choose, R.id.address_edit, typed);
        ListView list = (ListView) choose.findViewById(R.id.search_address_listview);
        // Search results arrive after typing, so the first row is awaited before its second line
        // is compared with the full listed address.
        waitUntil(() -> list.getChildCount() > 0);
        assertEquals(listed, ((TextView) list.getChildAt(0).findViewById(R.id.sub_address_txt)).getText().toString());
        list.getChildAt(0).findViewById(R.id.address_rel).performClick();
        // Tapping a typed result opens a building number dialog; an empty number is accepted for a
        // named place.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.building_number_edit)).setText(building);
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
        waitUntil(choose::isFinishing);
        // The same manual return to the booking screen as in pick, followed by draining the
        // looper.
        main.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
