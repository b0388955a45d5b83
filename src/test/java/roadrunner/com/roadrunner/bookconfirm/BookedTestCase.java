package roadrunner.com.roadrunner.bookconfirm;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;

import roadrunner.com.roadrunner.AppTestCase;
import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.service.BookedInfo;
import roadrunner.com.roadrunner.service.Global;
import stub.Store;

/**
 * The state in which ActivityMain's Book now leaves the app: a booking of the signed-in customer made
 * in the stub through its HTTP API, and Global.bookedInfo filled from the answer as ActivityMain fills it.
 */
abstract class BookedTestCase extends AppTestCase {

    /** Tomorrow at 09:05. */
    static LocalDateTime tomorrowMorning() {
        return LocalDateTime.now().plusDays(1).withHour(9).withMinute(5).withSecond(0).withNano(0);
    }

    static BookedInfo booked(Store.Customer customer, LocalDateTime pickup) throws Exception {
        return booked(customer, pickup, "");
    }

    /** A saloon from Trafalgar Square to the Tower of London (via the place with that locator id, if any), booked as ActivityMain books it. */
    static BookedInfo booked(Store.Customer customer, LocalDateTime pickup, String via) throws Exception {
        String when = pickup.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
        JSONObject answer = book(customer, "1001", "1008", via, when);
        BookedInfo info = new BookedInfo();
        for (Field field : BookedInfo.class.getFields()) {
            JSONObject from = answer.has(field.getName()) ? answer : answer.getJSONObject("AppBooking");
            if (field.getType() == String.class && from.has(field.getName())) {
                field.set(info, from.getString(field.getName()));
            }
        }
        Global.bookedInfo = info;
        Global.is_initial_booking_paid = false;
        Global.is_return_booking_paid = false;
        return info;
    }

    /** The confirmation of the booked journey without a return leg, paid in cash, reached through the app's screens. */
    static ActivityBookingConfirmComplete confirmedInCash() {
        ActivityBookingConfirm confirm = launch(ActivityBookingConfirm.class);
        click(confirm, R.id.no_book_return_txt);
        ActivityBookingConfirmPayment payment = follow(confirm, ActivityBookingConfirmPayment.class);
        click(payment, R.id.cash_driver_linear);
        return follow(payment, ActivityBookingConfirmComplete.class);
    }

    /** A time as the confirmation screen shows it: 14:30 on 10 June 2027 is "10/06/2027 02:30:PM". */
    static String shown(LocalDateTime time) {
        return time.format(DateTimeFormatter.ofPattern("dd/MM/yyyy hh:mm:")) + (time.getHour() < 12 ? "AM" : "PM");
    }

    static String twice(String pounds) {
        return new BigDecimal(pounds).multiply(new BigDecimal(2)).toPlainString();
    }
}
