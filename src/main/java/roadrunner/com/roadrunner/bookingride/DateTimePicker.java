package roadrunner.com.roadrunner.bookingride;

/**
 * Only the type of an unused field in ActivityMain; the date and time wheels are built there.
 */
public class DateTimePicker {
}
