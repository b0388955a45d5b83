/*
 * Runs the ride-booking form, where a customer picks pickup, destination and optional via
 * addresses, a pickup time and a vehicle, and then places a cash booking. The address fields are
 * read from and written to the shared Global.rideBook, which other screens fill in. Each time the
 * activity resumes with both pickup and destination locator ids set, VerifyStatusSetAddress posts
 * them for a quote, and the response stores one VehicleInfo per known vehicle short code in
 * Global. The seekbar then snaps between four equal slots to set Global.BookingVehicleInfo. The
 * book button opens a phone dialog whose confirm posts the booking; on success it stores
 * Global.bookedInfo and opens the confirmation screen. Every request goes through the static
 * Volley queue that onCreate builds.
 */
package roadrunner.com.roadrunner.customerapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roadrunner.com.roadrunner.GpsTracker.GPSTracker;
import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.bookconfirm.ActivityBookingConfirm;
import roadrunner.com.roadrunner.bookingasap.ActivityChooseAddress;
import roadrunner.com.roadrunner.bookingride.DateTimePicker;
import roadrunner.com.roadrunner.com.dialog.showMessageDialog;
import roadrunner.com.roadrunner.leftmenu.ActivityAbout;
import roadrunner.com.roadrunner.progressDialog.CustomProgressDialog;
import roadrunner.com.roadrunner.service.AppInfo;
import roadrunner.com.roadrunner.service.BookedInfo;
import roadrunner.com.roadrunner.service.Global;
import roadrunner.com.roadrunner.service.VehicleInfo;
import roadrunner.com.roadrunner.verifynetwork.Reachability;
import roadrunner.com.roadrunner.widget.OnWheelChangedListener;
import roadrunner.com.roadrunner.widget.WheelView;
import roadrunner.com.roadrunner.widget.adapters.ArrayWheelAdapter;
import roadrunner.com.roadrunner.widget.adapters.NumericWheelAdapter;

/**
 * The fields are view references bound in init plus the form's state. Views are looked up once in
 * init and reused by the lifecycle methods, the click listener and the network callbacks, so init
 * must run before any of them touches a view.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActivityMain extends Activity {

    Button left_menu_btn;

    //Title TextView
    TextView center_txt;

    RelativeLayout pickup_location_rel, distination_rel, add_pickup_address_rel, date_rel;
    TextView pickup_location_edit;
    TextView distination_edit;
    TextView add_pickup_address_edit;

    /**
     * Empty after init; init_AddressTextView sets it to "VIA ADDRESS" once a via address has been
     * chosen.
     */
    TextView pickup_another;//going sub location
    /**
     * Its background switches to the waypoint pin and its text is cleared once a via address
     * exists.
     */
    Button p_btn;

    TextView date_edit;
    TextView fare_txt;

    int is_date = 0;

    RelativeLayout data_picker_rel;
    TextView date_picker_asap_txt, date_picker_set_txt;
    /**
     * Mirrors Global.rideBook.pickup_time and is the value the booking request sends as
     * PickupDateTime. It holds either "ASAP" or a "yyyy-MM-ddTHH:mm:00" string built by the Set
     * button of the date picker.
     */
    String pickup_time = "ASAP";

    RelativeLayout car_rel;
    RelativeLayout saloon_rel;
    /**
     * Width of one of the four equal vehicle slots on the seekbar. init_seekbar sets it to a
     * quarter of car_rel's layout width, so a width of 800 gives 200, with slots 0–199, 200–399,
     * 400–599 and 600 and up.
     */
    int item_width = 0;
    Button booking_now_btn;
    LinearLayout terms_linear;
    SeekBar car_seekbar;

    RelativeLayout extend_rel;
    RelativeLayout car_slide_rel;

    public static RequestQueue queues;
    private DateTimePicker dateTimePicker;
    /**
     * Wheels inside data_picker_rel. Only month and year carry a change listener, and it rebuilds
     * the day wheel through updateDays.
     */
    WheelView month, year, day, hour, min;
    int t_month, t_year, t_day, t_hour, t_min, t_second;

    // for Time picker(ASAP,Set)
    Calendar calendar;
    /**
     * calendar is created in onCreate before init reads it; init moves it 15 minutes ahead and
     * uses it as the default position of the wheels.
     */
    Calendar date = Calendar.getInstance();

    ImageView saloon_car_img, executive_car_img, six_seater_car_img, eight_seater_car_img;

    TextView add_pickup_address_sub_edit, pickup_sub_location_edit, destination_sub_edit;
    TextView max_people_txt, max_luccage_txt;

    /**
     * Held from onStart (and onCreate) until onStop or onDestroy; null whenever nothing is held.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Any lock already held is released first, so the back-to-back calls from onCreate and onStart
     * never stack two locks. FULL_WAKE_LOCK keeps the screen and keyboard bright,
     * ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and ON_AFTER_RELEASE
     * restarts the user-activity timer on release, so the screen stays on a little longer. The
     * lock is taken with no timeout and lasts until releaseWakeLock.
     */
    public void acquireWakeLock(Context context) {

        if (wakeLock != null)
            wakeLock.release();

        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);

        wakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, "WakeLock");

        wakeLock.acquire();
    }

    /**
     * Nulls the field after releasing, so a second call (onStop followed by onDestroy) does
     * nothing instead of releasing an unheld lock. Releasing an unheld lock would throw the
     * under-locked RuntimeException.
     */
    public void releaseWakeLock() {

        if (wakeLock != null)
            wakeLock.release();

        wakeLock = null;
    }

    /**
     * The order of steps matters here. The layout must be set before init looks up views, and
     * calendar must exist before init reads it. The queue must exist before onResume can send the
     * first quote request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_booking_main);

        calendar = Calendar.getInstance();

        // The reachability receiver is registered only when it is not already receiving, so
        // recreating this activity does not register it twice.
        if (!Reachability.reachability.isReceiving) {
            Reachability.registerReachability(this);
        }

        Global.seleted_current_booking = "furture";
        // Global.dialog is the progress dialog that the request methods show and close. They each
        // replace it with a new one before showing it.
        Global.dialog = new CustomProgressDialog(this);
        // Every request in this class goes through this static queue, which is replaced each time
        // the activity is created; the one it replaces is stopped, so its threads end.
        if (queues != null)
            queues.stop();
        queues = Volley.newRequestQueue(this, new HurlStack());
        // onStart runs right after this and calls acquireWakeLock again; that call releases this
        // lock first.
        acquireWakeLock(this);
        init();
        // Cleared so that the first onStart hides the vehicle controls and the first onResume
        // requests a quote.
        Global.is_click_terms = false;
        Global.is_init_text = true;
    }

    @Override
    protected void onDestroy() {
        // releaseWakeLock accepts an already-null lock, so it does no harm after onStop has
        // released it.
        super.onDestroy();
        releaseWakeLock();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The screen lock is held only while this activity is visible; onStart takes it again.
        releaseWakeLock();
    }

    /**
     * Re-takes the screen lock released in onStop, hides or keeps the vehicle controls, refreshes
     * the address labels, and warns about a missing connection or disabled location service.
     */
    @Override
    protected void onStart() {
        super.onStart();
        acquireWakeLock(this);

        // onStart runs before onResume, so the vehicle controls are hidden until a successful
        // quote makes them visible again. Back from the terms page the quote is not reloaded, so
        // they are left as they were.
        if (!Global.is_click_terms) {
            car_seekbar.setVisibility(View.GONE);
            booking_now_btn.setVisibility(View.GONE);
            extend_rel.setVisibility(View.GONE);
            car_slide_rel.setVisibility(View.GONE);
        }

        // The address screens write their choice into Global.rideBook, so the labels are redrawn
        // from it whenever the form comes back into view.
        init_AddressTextView();

        //Check Network Connection
        if (Reachability.reachability.isReachable) {
            GPSTracker gpstracker = new GPSTracker(this);
            boolean status = gpstracker.getGpsStatus();
            if (!status) {
                ActivityMain.showCustomAlertDialog(ActivityMain.this, "Location Services Disabled", "The location service appears to be offline. Please turn on the location service", true);
            }
        } else {
            ActivityMain.showCustomAlertDialog(ActivityMain.this, "Alert", "This application requires an Internet connection. Please ensure you are connected to the Internet and that you have enabled Location Services", false);
        }
    }

    /**
     * Runs after onStart, so the labels are redrawn a second time. A quote is requested unless the
     * user is coming back from the terms page. The flag is cleared afterwards so that the next
     * return from any other screen reloads the quote.
     */
    @Override
    protected void onResume() {
        super.onResume();
        init_AddressTextView();
        if (!Global.is_click_terms)
            VerifyStatusSetAddress();

        Global.is_click_terms = false;
    }

    /**
     * super finishes the activity. Unlike the left menu button, this path does not reset the
     * addresses kept in Global.rideBook.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Each address label shows "building, name" when a building name is set, otherwise the name
     * alone; for example, "Flat 2" and "High Street" give "Flat 2, High Street". The
     * Global.rideBook strings are read with length() and equals(), so every one of them must be
     * non-null.
     */
    private void init_AddressTextView() {
        pickup_location_edit.setText(Global.rideBook.pickupAddressName);
        distination_edit.setText(Global.rideBook.destinationAddressName);
        add_pickup_address_edit.setText(Global.rideBook.addAddressName);

        if (Global.rideBook.pickupAddressBuildingName.length() > 0) {
            pickup_location_edit.setText(Global.rideBook.pickupAddressBuildingName + ", " + Global.rideBook.pickupAddressName);
        }

        if (Global.rideBook.destinationAddressBuildingName.length() > 0) {
            distination_edit.setText(Global.rideBook.destinationAddressBuildingName + ", " + Global.rideBook.destinationAddressName);
        }

        if (Global.rideBook.addAddressBuildingName.length() > 0) {
            add_pickup_address_edit.setText(Global.rideBook.addAddressBuildingName + ", " + Global.rideBook.addAddressName);
        }

        // A via address counts as chosen only when its name is longer than one character; a
        // single-character name is not enough to switch the pin icon and label.
        if (Global.rideBook.addAddressName.length() > 1) {
            p_btn.setBackgroundResource(R.drawable.icon_pin_waypoint);
            p_btn.setText("");
            add_pickup_address_edit.setTextColor(Color.BLACK);
            pickup_another.setText("VIA ADDRESS");
        }

        // Only the ASAP case is redrawn here. A time set through the picker keeps the text the Set
        // handler already wrote into date_edit.
        if (Global.rideBook.pickup_time.equals("ASAP")) {
            date_edit.setText("As soon as possible");
            pickup_time = "ASAP";
        }

        pickup_sub_location_edit.setText(Global.rideBook.pickupSubAddressName);
        destination_sub_edit.setText(Global.rideBook.destinationSubAddressName);
        add_pickup_address_sub_edit.setText(Global.rideBook.addAddressSubName);
    }

    /**
     * Binds every view and listener, hides the date picker and all vehicle controls, and sets up
     * the date and time wheels to start 15 minutes from now.
     */
    private void init() {

        left_menu_btn = (Button) this.findViewById(R.id.left_menu_btn);
        left_menu_btn.setOnClickListener(onClickListener);

        center_txt = (TextView) this.findViewById(R.id.center_txt);
        pickup_location_edit = (TextView) this.findViewById(R.id.pickup_location_edit);
        distination_edit = (TextView) this.findViewById(R.id.distination_edit);
        add_pickup_address_edit = (TextView) this.findViewById(R.id.add_pickup_address_edit);
        pickup_another = (TextView) this.findViewById(R.id.pickup_another);
        p_btn = (Button) this.findViewById(R.id.p_btn);

        pickup_another.setText("");

        pickup_sub_location_edit = (TextView) this.findViewById(R.id.pickup_sub_location_edit);
        destination_sub_edit = (TextView) this.findViewById(R.id.destination_sub_edit);
        add_pickup_address_sub_edit = (TextView) this.findViewById(R.id.add_pickup_address_sub_edit);
        date_edit = (TextView) this.findViewById(R.id.date_edit);

        terms_linear = (LinearLayout) this.findViewById(R.id.terms_linear);
        terms_linear.setOnClickListener(onClickListener);

        // Only the pickup label is filled here and the destination and via labels are blanked. The
        // later init_AddressTextView call in onStart fills them again from Global.rideBook.
        if (Global.rideBook.pickup_time.equals("ASAP"))
            date_edit.setText("As soon as possible");
        pickup_location_edit.setText(Global.rideBook.pickupAddressName);
        distination_edit.setText("");
        add_pickup_address_edit.setText("");

        pickup_location_rel = (RelativeLayout) this.findViewById(R.id.pickup_location_rel);
        distination_rel = (RelativeLayout) this.findViewById(R.id.distination_rel);
        add_pickup_address_rel = (RelativeLayout) this.findViewById(R.id.add_pickup_address_rel);
        date_rel = (RelativeLayout) this.findViewById(R.id.date_rel);

        data_picker_rel = (RelativeLayout) this.findViewById(R.id.data_picker_rel);
        // Stays hidden until date_rel is tapped; both the ASAP and the Set buttons hide it again.
        data_picker_rel.setVisibility(View.GONE);

        date_picker_asap_txt = (TextView) this.findViewById(R.id.date_picker_asap_txt);
        date_picker_set_txt = (TextView) this.findViewById(R.id.date_picker_set_txt);
        date_picker_asap_txt.setOnClickListener(onClickListener);
        date_picker_set_txt.setOnClickListener(onClickListener);

        pickup_location_rel.setOnClickListener(onClickListener);
        distination_rel.setOnClickListener(onClickListener);
        add_pickup_address_rel.setOnClickListener(onClickListener);
        date_rel.setOnClickListener(onClickListener);

        month = (WheelView) findViewById(R.id.month);
        year = (WheelView) findViewById(R.id.year);
        day = (WheelView) findViewById(R.id.day);
        hour = (WheelView) findViewById(R.id.hour);
        min = (WheelView) findViewById(R.id.min);

        // Shared by the month and year wheels, because either change can alter the number of days,
        // for example February in a leap year against a common year.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year, month, day);

            }
        };

        // Calendar is lenient, so moving past minute 59 rolls into the next hour: 10:55 plus 15
        // minutes becomes 11:10, and the hour and day wheels below read the rolled values.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 15);
        // Months are 0-based here (January is 0), matching the positions in Global.monthList. The
        // same value marks the highlighted entry of the month wheel.
        Global.curMonth = calendar.get(Calendar.MONTH);
        month.setViewAdapter(new DateArrayAdapter(this, Global.monthList, Global.curMonth));
        month.setCurrentItem(Global.curMonth);
        month.addChangingListener(listener);

        Global.curYear = calendar.get(Calendar.YEAR);
        // The wheel lists this year through ten years later, so an item's index is its offset from
        // this year; updateDays adds that index back to the current year.
        year.setViewAdapter(new DateNumericAdapter(this, Global.curYear, Global.curYear + 10, 0));
        year.setCurrentItem(Global.curYear);
        year.addChangingListener(listener);

        // Called before the day is selected so the day wheel already has the right number of
        // entries for the chosen month.
        updateDays(year, month, day);
        // The day wheel is 0-based, so the 14th of the month is item 13.
        day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        Global.curDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;

        // HOUR runs from 0 to 11, so 12 is added for PM to get the 0–23 position in hoursList: 3
        // PM gives 3 + 12 = 15. This matches HOUR_OF_DAY.
        Global.curHour = calendar.get(Calendar.HOUR);
        int am_pm = calendar.get(Calendar.AM_PM);
        if (am_pm == Calendar.PM) {
            Global.curHour = Global.curHour + 12;
        }
        hour.setViewAdapter(new DateArrayAdapter(this, Global.hoursList, Global.curHour));
        hour.setCurrentItem(Global.curHour);

        // The Set handler turns the minute wheel's position straight into the minute, so position
        // and minute are the same number, from 0 to 59.
        Global.curMin = calendar.get(Calendar.MINUTE);
        min.setViewAdapter(new DateArrayAdapter(this, Global.minsList, Global.curMin));
        min.setCurrentItem(Global.curMin);

        car_rel = (RelativeLayout) this.findViewById(R.id.car_rel);
        car_rel.setOnClickListener(onClickListener);

        saloon_rel = (RelativeLayout) this.findViewById(R.id.saloon_rel);
        saloon_rel.setOnClickListener(onClickListener);

        car_slide_rel = (RelativeLayout) this.findViewById(R.id.car_slide_rel);
        extend_rel = (RelativeLayout) this.findViewById(R.id.extend_rel);
        // The vehicle area stays hidden until a quote succeeds, because the slider has no vehicle
        // data to show before that.
        car_slide_rel.setVisibility(View.GONE);
        extend_rel.setVisibility(View.GONE);

        booking_now_btn = (Button) this.findViewById(R.id.booking_now_btn);
        booking_now_btn.setOnClickListener(onClickListener);
        booking_now_btn.setVisibility(View.GONE);

        terms_linear = (LinearLayout) this.findViewById(R.id.terms_linear);
        terms_linear.setVisibility(View.GONE);

        saloon_car_img = (ImageView) this.findViewById(R.id.saloon_car_img);
        executive_car_img = (ImageView) this.findViewById(R.id.executive_car_img);
        six_seater_car_img = (ImageView) this.findViewById(R.id.six_seater_car_img);
        eight_seater_car_img = (ImageView) this.findViewById(R.id.eight_seater_car_img);
        car_seekbar = (SeekBar) this.findViewById(R.id.car_seekbar);
        car_seekbar.setOnClickListener(onClickListener);
        car_seekbar.setVisibility(View.GONE);
        max_people_txt = (TextView) this.findViewById(R.id.max_people_txt);
        max_luccage_txt = (TextView) this.findViewById(R.id.max_luccage_txt);

        fare_txt = (TextView) this.findViewById(R.id.fare_txt);

    }

    /**
     * Lays the seekbar out in four equal slots, one per vehicle. It uses car_rel's layout width as
     * both the track length and the seekbar maximum, so progress and slot bounds are in the same
     * units; that width must be a positive pixel size for the slots to make sense.
     */
    private void init_seekbar() {

        ViewGroup.LayoutParams lp = saloon_car_img.getLayoutParams();
        item_width = lp.width;

        int seekbar_length = car_rel.getLayoutParams().width;

        BitmapFactory.Options o = new BitmapFactory.Options();
        // With the target density set to the 160 dpi baseline, offset_thumb is the car image's
        // width at baseline scale rather than at the device's density.
        o.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.saloon_car, o);
        int offset_thumb = bmp.getWidth();

        // For example, a track length of 800 with a 100-pixel thumb gives slots 200 wide, a
        // maximum of 800 and a starting progress of 150, which is inside the saloon slot.
        item_width = seekbar_length / 4;

        car_seekbar.setMax(seekbar_length);
        car_seekbar.setProgress(offset_thumb / 2 + offset_thumb);

        // If either address name is empty, the slider is disabled and shows the placeholder thumb;
        // otherwise it is enabled with the saloon thumb.
        if (Global.rideBook.pickupAddressName.equals("") || Global.rideBook.destinationAddressName.equals("")) {
            car_seekbar.setEnabled(false);
            Drawable myDrawable = getResources().getDrawable(R.drawable.scroll_bck_car);
            car_seekbar.setThumb(myDrawable);
        } else {
            car_seekbar.setEnabled(true);
            Drawable myDrawable = getResources().getDrawable(R.drawable.saloon_car);
            car_seekbar.setThumb(myDrawable);
        }

        car_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean b) {
                // All four slots show the same details and button while dragging. A progress of
                // exactly 0, or of four slot widths or more, matches no branch and leaves
                // visibility as it was.
                if (progress > 0 && progress < item_width) {//Saloon
                    extend_rel.setVisibility(View.VISIBLE);
                    booking_now_btn.setVisibility(View.VISIBLE);
                } else if (progress >= item_width && progress < item_width * 2) {//Executive
                    extend_rel.setVisibility(View.VISIBLE);
                    booking_now_btn.setVisibility(View.VISIBLE);
                } else if (progress >= item_width * 2 && progress < item_width * 3) {//6-Seater
                    extend_rel.setVisibility(View.VISIBLE);
                    booking_now_btn.setVisibility(View.VISIBLE);
                } else if (progress >= item_width * 3 && progress < item_width * 4) {//8-Seater
                    extend_rel.setVisibility(View.VISIBLE);
                    booking_now_btn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snap the thumb to the chosen vehicle and show its details
                int progress = seekBar.getProgress();
                // The slot is picked from the release point and the thumb snaps to a fixed spot.
                // With slots 200 wide and a 100-pixel thumb: saloon snaps to 150, executive to
                // 300, six-seater to 500 and eight-seater to 800 − 100 − 50 = 650. Releasing at
                // 430 falls in 400–599 and selects the six-seater. The last branch has no upper
                // bound, so the maximum also selects the eight-seater.
                if (progress >= 0 && progress < item_width) {
                    seekBar.setProgress(offset_thumb + offset_thumb / 2);//Saloon
                    // Global.BookingVehicleInfo is what the booking request reads. The four
                    // vehicle infos come from the quote response, and the seekbar becomes visible
                    // only in that response's success path.
                    Global.BookingVehicleInfo = Global.saloonInfo;
                    Drawable myDrawable = getResources().getDrawable(R.drawable.saloon_car);
                    car_seekbar.setThumb(myDrawable);

                    max_people_txt.setText(Global.saloonInfo.MaxPassenger+" PEOPLE");
                    max_luccage_txt.setText(Global.saloonInfo.MaxLuggage+" SUITCASES");
                    fare_txt.setText("FARE : £"+(Global.saloonInfo.TotalFare));

                } else if (progress >= item_width && progress < item_width * 2) {
                    seekBar.setProgress(item_width + item_width / 2);//Executive
                    Global.BookingVehicleInfo = Global.executiveInfo;
                    Drawable myDrawable = getResources().getDrawable(R.drawable.excutive_car);
                    car_seekbar.setThumb(myDrawable);

                    max_people_txt.setText(Global.executiveInfo.MaxPassenger+" PEOPLE");
                    max_luccage_txt.setText(Global.executiveInfo.MaxLuggage+" SUITCASES");
                    fare_txt.setText("FARE : £"+(Global.executiveInfo.TotalFare));
                } else if (progress >= item_width * 2 && progress < item_width * 3) {
                    seekBar.setProgress(item_width * 2 + item_width / 2);//6-Seater
                    Global.BookingVehicleInfo = Global.six_seaterInfo;
                    Drawable myDrawable = getResources().getDrawable(R.drawable.six_seater_car);
                    car_seekbar.setThumb(myDrawable);

                    max_people_txt.setText(Global.six_seaterInfo.MaxPassenger+" PEOPLE");
                    max_luccage_txt.setText(Global.six_seaterInfo.MaxLuggage+" SUITCASES");
                    fare_txt.setText("FARE : £"+(Global.six_seaterInfo.TotalFare));
                } else if (progress >= item_width * 3) {
                    seekBar.setProgress(seekbar_length - offset_thumb - offset_thumb / 2);//8-Seater
                    Global.BookingVehicleInfo = Global.eight_seaterInfo;
                    Drawable myDrawable = getResources().getDrawable(R.drawable.eight_seater_car);
                    car_seekbar.setThumb(myDrawable);

                    max_people_txt.setText(Global.eight_seaterInfo.MaxPassenger+" PEOPLE");
                    max_luccage_txt.setText(Global.eight_seaterInfo.MaxLuggage+" SUITCASES");
                    fare_txt.setText("FARE : £"+(Global.eight_seaterInfo.TotalFare));
                }
            }

        });


    }

    /**
     * One listener serves every clickable view on the form and branches on the clicked view's id.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(final View v) {

            // The current pickup is copied into Global.asapPickUpAddress before anything is
            // cleared, because copying after the clear would save empty strings. Every address and
            // the pickup time are then reset, and only the pickup is restored, so the previous
            // screen keeps its pickup while the destination, via address and time are dropped.
            if (v.getId() == R.id.left_menu_btn) {
                Global.asapPickUpAddress.POIName = Global.rideBook.pickupAddressName;
                Global.asapPickUpAddress.full_displayName = Global.rideBook.pickupSubAddressName;
                Global.asapPickUpAddress.LocatorId = Global.rideBook.pickupAddress_locator_Id;
                Global.asapPickUpAddress.bulding_number = Global.rideBook.pickupAddressBuildingName;
                Global.asapPickUpAddress.is_pio = Global.rideBook.is_pio;

                Global.rideBook.pickup_time = "";
                Global.rideBook.pickupAddress_locator_Id = "";
                Global.rideBook.pickupAddressName = "";
                Global.rideBook.pickupAddressBuildingName = "";
                Global.rideBook.pickupSubAddressName = "";

                Global.rideBook.destinationAddress_locator_Id = "";
                Global.rideBook.destinationAddressName = "";
                Global.rideBook.destinationAddressBuildingName = "";
                Global.rideBook.destinationSubAddressName = "";

                Global.rideBook.addAddressBuildingName = "";
                Global.rideBook.addAddressName = "";
                Global.rideBook.add_Address_locator_Id = "";
                Global.rideBook.addAddressSubName = "";

                Global.rideBook.pickupAddress_locator_Id = Global.asapPickUpAddress.LocatorId;
                Global.rideBook.pickupAddressName = Global.asapPickUpAddress.POIName;
                Global.rideBook.pickupAddressBuildingName = Global.asapPickUpAddress.bulding_number;
                Global.rideBook.pickupSubAddressName = Global.asapPickUpAddress.full_displayName;

                finish();
                overridePendingTransition(R.anim.center, R.anim.bottom_out);
            }
            //choosing pickup address page
            else if (v.getId() == R.id.pickup_location_rel) {

                // Picking an address needs both a connection and location services; each failed
                // check shows its own alert instead of opening the address screen.
                if (Reachability.reachability.isReachable) {
                    GPSTracker gpstracker = new GPSTracker(ActivityMain.this);
                    boolean status = gpstracker.getGpsStatus();
                    if (!status) {
                        ActivityMain.showCustomAlertDialog(ActivityMain.this, "Location Services Disabled", "Please enable location services.", true);
                    } else {
                        // Global.current_sel_address tells ActivityChooseAddress which field of
                        // Global.rideBook to fill.
                        Global.current_sel_address = Global.Pickup;
                        Intent intent = new Intent(ActivityMain.this, ActivityChooseAddress.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.bottom_in, R.anim.center);
                        // startActivity only queues the launch, so this value is already set when
                        // the address screen's own code runs.
                        Global.Which_address_edit = 1;
                    }
                } else {
                    ActivityMain.showCustomAlertDialog(ActivityMain.this, "Alert", "This application requires an Internet connection. Please ensure you are connected to the Internet and that you have enabled Location Services", false);
                }
            }
            //choosing destination page
            else if (v.getId() == R.id.distination_rel) {

                if (Reachability.reachability.isReachable) {
                    GPSTracker gpstracker = new GPSTracker(ActivityMain.this);
                    boolean status = gpstracker.getGpsStatus();
                    if (!status) {
                        ActivityMain.showCustomAlertDialog(ActivityMain.this, "Location Services Disabled", "Please enable location services.", true);
                    } else {
                        Global.current_sel_address = Global.Destination;
                        Intent intent = new Intent(ActivityMain.this, ActivityChooseAddress.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.bottom_in, R.anim.center);
                        Global.Which_address_edit = 3;
                    }
                } else {
                    ActivityMain.showCustomAlertDialog(ActivityMain.this, "Alert", "This application requires an Internet connection. Please ensure you are connected to the Internet and that you have enabled Location Services", false);
                }
            }
            //choosing via address
            else if (v.getId() == R.id.add_pickup_address_rel) {
                if (Reachability.reachability.isReachable) {
                    GPSTracker gpstracker = new GPSTracker(ActivityMain.this);
                    boolean status = gpstracker.getGpsStatus();
                    if (!status) {
                        ActivityMain.showCustomAlertDialog(ActivityMain.this, "Location Services Disabled", "Please enable location services.", true);
                    } else {
                        Global.current_sel_address = Global.Another;
                        Intent intent = new Intent(ActivityMain.this, ActivityChooseAddress.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.bottom_in, R.anim.center);
                        Global.Which_address_edit = 5;
                    }
                } else {
                    ActivityMain.showCustomAlertDialog(ActivityMain.this, "Alert", "This application requires an Internet connection. Please ensure you are connected to the Internet and that you have enabled Location Services", false);
                }
            } else if (v.getId() == R.id.date_rel) {
                // Shows the picker overlay; the wheels keep whatever positions they had last.
                data_picker_rel.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.date_picker_asap_txt) {
                data_picker_rel.setVisibility(View.GONE);
                // Both the shared booking and the local copy are set, because the quote reads
                // Global.rideBook.pickup_time while the booking reads pickup_time.
                Global.rideBook.pickup_time = "ASAP";
                pickup_time = "ASAP";
                date_edit.setText("As soon as possible");
            } else if (v.getId() == R.id.date_picker_set_txt) {
                data_picker_rel.setVisibility(View.GONE);
                String d_year, d_month, d_day, d_hour, d_min;

                // Global.curYear holds the year wheel's index as stored by updateDays, so adding
                // it to this year gives the chosen year; index 1 means next year. The month is
                // stored 0-based, so 1 is added: index 0 becomes "1", which is then padded to
                // "01".
                d_year = Integer.toString(calendar.get(Calendar.YEAR) + Global.curYear);
                d_month = Integer.toString(Global.curMonth + 1);
                d_day = Integer.toString(Global.curDay + 1);
                d_hour = Integer.toString(hour.getCurrentItem());
                d_min = Integer.toString(min.getCurrentItem());

                // Stores the wheel positions back into Global so the picker's state is kept
                // alongside the chosen time.
                Global.curDay = day.getCurrentItem();
                Global.curHour = hour.getCurrentItem();
                Global.curMin = min.getCurrentItem();

                d_day = Integer.toString(day.getCurrentItem() + 1);

                // Each part below 10 gets a leading zero, so 7 becomes "07"; values of 10 and
                // above are left as they are.
                if (Integer.parseInt(d_month) < 10)
                    d_month = "0" + d_month;

                if (Integer.parseInt(d_day) < 10)
                    d_day = "0" + d_day;

                if (Integer.parseInt(d_hour) < 10)
                    d_hour = "0" + d_hour;

                if (Integer.parseInt(d_min) < 10)
                    d_min = "0" + d_min;

                Log.d("date", d_year + "-" + d_month + "-" + d_day + " " + d_hour + ":" + d_min);

                // Produces a local time with no zone and seconds fixed at 00. For example, hour 9
                // and minute 5 on the 3rd of month index 1 give "-02-03T09:05:00" after the year.
                // The label shows the same moment as dd/MM/yyyy HH:mm.
                Global.rideBook.pickup_time = d_year + "-" + d_month + "-" + d_day + "T" + d_hour + ":" + d_min + ":00";
                pickup_time = d_year + "-" + d_month + "-" + d_day + "T" + d_hour + ":" + d_min + ":00";
                date_edit.setText(d_day + "/" + d_month + "/" + d_year + " " + d_hour + ":" + d_min);
            } else if (v.getId() == R.id.car_rel) {
                // The vehicle row does nothing by itself. It only alerts when an address is
                // missing, because the slider is disabled in that case.
                if (Global.rideBook.pickupAddressName.equals("") || Global.rideBook.destinationAddressName.equals("")) {
                    ActivityMain.showCustomAlertDialog(ActivityMain.this, "Alert", "Please select a pickup and destination address before choosing your vehicle");
                }

            } else if (v.getId() == R.id.terms_linear) {
                // Tells onStart and onResume that the user is only visiting the terms page, so on
                // return the vehicle controls are left as they are and no new quote is requested.
                Global.is_click_terms = true;
                Intent intent = new Intent(ActivityMain.this, ActivityAbout.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.center);
            } else if (v.getId() == R.id.booking_now_btn) {
                // Clears the payment flags of any earlier booking before this new one is started.
                Global.is_initial_booking_paid = false;
                Global.is_return_booking_paid = false;
                //Check Network Connection
                ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

                // getActiveNetworkInfo returns null when there is no network, so null and
                // not-connected both lead to the offline alert.
                if (activeNetwork != null && activeNetwork.isConnected()) {

                    ActivityMain.this.showBookingAlertDialog(ActivityMain.this);

                } else {
                    ActivityMain.showCustomAlertDialog(ActivityMain.this, "Alert", "This application requires an Internet connection. Please ensure you are connected to the Internet and that you have enabled Location Services", false);
                }


            }
        }
    };

    /**
     * Shows a titleless dialog built from the messaegdialog layout; its OK button only dismisses
     * it.
     */
    public static void showCustomAlertDialog(Context context, String title, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.messaegdialog);
        Button dialog_ok_btn = (Button) dialog.findViewById(R.id.dialog_ok_btn);

        dialog_ok_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the quote request from Global.rideBook once both the pickup and destination locator
     * ids are known. When either id is missing, it hides the slider instead.
     */
    private void VerifyStatusSetAddress() {
        //Check Network Connection
        ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // This check only warns and does not return, so the quote below is still queued. On
        // failure, Volley's error listener closes the progress dialog.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            ActivityMain.showCustomAlertDialog(ActivityMain.this, "Alert", "This application requires an Internet connection. Please ensure you are connected to the Internet and that you have enabled Location Services", false);
        }
        //Check Pickup and Destination Address
        if (Global.rideBook.pickupAddress_locator_Id.length() > 0 && Global.rideBook.destinationAddress_locator_Id.length() > 0) {

            car_seekbar.setEnabled(true);
            Drawable myDrawable = getResources().getDrawable(R.drawable.saloon_car);
            car_seekbar.setThumb(myDrawable);
            // Lays out the slots and attaches the seekbar listener before the quote arrives; the
            // success path calls init_seekbar again.
            init_seekbar();

            Map<String, String> params = new HashMap<String, String>();
            try {
                params.put("AddressPickupLocatorId", URLEncoder.encode(Global.rideBook.pickupAddress_locator_Id, "utf-8"));
                params.put("AddressDestinationLocatorId", URLEncoder.encode(Global.rideBook.destinationAddress_locator_Id, "utf-8"));
                if (Global.rideBook.add_Address_locator_Id.length() > 0)
                    params.put("AddressVia1LocatorId", URLEncoder.encode(Global.rideBook.add_Address_locator_Id, "utf-8"));

                // The return time is set to the pickup time and isReturn is "false", so only a
                // single trip is priced. Every value is a string, so the JSON body carries "true"
                // and "false" as text rather than as booleans.
                params.put("PickupDateTime", Global.rideBook.pickup_time);
                params.put("ReturnDateTime", Global.rideBook.pickup_time);
                params.put("IsMeetGreetPickup", "true");
                params.put("IsMeetGreetReturn", "false");
                params.put("isReturn", "false");

                AppInfo info = new AppInfo(this);
                // The customer GUID is sent only when AppInfo has one stored; an empty GUID is
                // left out.
                if (!info.GetGUID().equals(""))
                    params.put("CustomerGuid", info.GetGUID());

                // Building names are sent only when they are non-empty, so the server gets no
                // empty keys.
                if (!Global.rideBook.pickupAddressBuildingName.equals(""))//Pickup Address Bulding Name
                    params.put("AddressPickupBuildingNameOrNumber", Global.rideBook.pickupAddressBuildingName);
                if (!Global.rideBook.destinationAddressBuildingName.equals(""))//Destination Address Bulding name
                    params.put("AddressDestinationBuildingNameOrNumber", Global.rideBook.destinationAddressBuildingName);
                if (!Global.rideBook.addAddressBuildingName.equals("")) //Added Address Building Name
                    params.put("AddressVia1BuildingNameOrNumber", Global.rideBook.addAddressBuildingName);

                if (!Global.rideBook.add_Address_locator_Id.equals(""))//Added adderss ID
                    params.put("AddressVia1LocatorId", URLEncoder.encode(Global.rideBook.add_Address_locator_Id, "utf-8"));

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // The request runs asynchronously; the vehicle controls are shown in its response
            // handler, not here.
            getQuotePeopleFareVerhicle(this, params);
            Log.d("call", "getverhicle api");
        } else {
            car_seekbar.setVisibility(View.GONE);
            Drawable myDrawable = getResources().getDrawable(R.drawable.scroll_bck_car);
            car_seekbar.setThumb(myDrawable);
        }
    }


    /**
     * Posts the quote parameters as a JSON body. When the response's Message is "Success", it
     * reads the shared Quote object and the Vehicles array and builds one VehicleInfo per vehicle.
     * It then selects the saloon by default and reveals the slider, button and terms link. Any
     * other message is shown in a dialog.
     */
    public void getQuotePeopleFareVerhicle(final Context context, final Map<String, String> p_param) {

        // A new progress dialog replaces Global.dialog. The response and error paths both close
        // it, the response path before parsing, so a JSONException leaves no spinner behind.
        Global.dialog = new CustomProgressDialog(this);
        Global.dialog.showProgressDialog("");
        StringRequest requests = new StringRequest(Request.Method.POST, "https://api.ridebooking.example/api/v1/Quote/Post/AppAllVehicles?APIKey=" + Global.apiKey, new Response.Listener<String>() {
            public void onResponse(String response) {
                Log.d("log", response);
                Global.dialog.closeProgressDialog();

                try {
                    JSONObject jobj = new JSONObject(response);
                    String message = jobj.getString("Message");
                    if (message.equals("Success")) {
                        String tmp = jobj.getString("Quote");
                        // getString on a nested object returns its JSON text, so parsing it again
                        // works whether the server sends an object or an embedded JSON string.
                        JSONObject jobj_quote = new JSONObject(tmp);

                        // QuoteId must be numeric; anything else throws a JSONException, which is
                        // caught below and skips the rest of the update.
                        String QuoteId = Integer.toString(jobj_quote.getInt("QuoteId"));
                        String CustomerGuid = jobj_quote.getString("CustomerGuid");
                        String DistanceMiles = jobj_quote.getString("DistanceMiles");
                        String AddressPickup = jobj_quote.getString("AddressPickup");
                        String AddressDestination = jobj_quote.getString("AddressDestination");
                        String AddressVia1 = jobj_quote.getString("AddressVia1");
                        String AddressPickupBuildingNameOrNumber = jobj_quote.getString("AddressPickupBuildingNameOrNumber");
                        String AddressDestinationBuildingNameOrNumber = jobj_quote.getString("AddressDestinationBuildingNameOrNumber");
                        String AddressVia1BuildingNameOrNumber = jobj_quote.getString("AddressVia1BuildingNameOrNumber");
                        String PickupDateTime = jobj_quote.getString("PickupDateTime");
                        String ReturnDateTime = jobj_quote.getString("ReturnDateTime");
                        String AccountID = jobj_quote.getString("AccountID");
                        String LatitudePickup = jobj_quote.getString("LatitudePickup");
                        String LongitudePickup = jobj_quote.getString("LongitudePickup");
                        String LatitudeDestination = jobj_quote.getString("LatitudeDestination");
                        String LongitudeDestination = jobj_quote.getString("LongitudeDestination");
                        String LatitudeVia1 = jobj_quote.getString("LatitudeVia1");
                        String LongitudeVia1 = jobj_quote.getString("LongitudeVia1");


                        tmp = jobj.getString("Vehicles");
                        JSONArray jarray = new JSONArray(tmp);
                        // Each vehicle gets its own copy of the shared quote fields and ids plus
                        // its own fields. Only the short codes S, E, R6 and R8 are kept, and a
                        // later duplicate code overwrites an earlier one. A code missing from this
                        // response leaves the info from an earlier quote in place.
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jobj_verhicle = jarray.getJSONObject(i);
                            VehicleInfo info = new VehicleInfo();
                            info.QuoteId = QuoteId;
                            info.CustomerGuid = CustomerGuid;
                            info.DistanceMiles = DistanceMiles;
                            info.AddressPickup = AddressPickup;
                            info.AddressDestination = AddressDestination;
                            info.AddressVia1 = AddressVia1;
                            info.AddressPickupBuildingNameOrNumber = AddressPickupBuildingNameOrNumber;
                            info.AddressDestinationBuildingNameOrNumber = AddressDestinationBuildingNameOrNumber;
                            info.AddressVia1BuildingNameOrNumber = AddressVia1BuildingNameOrNumber;
                            info.PickupDateTime = PickupDateTime;
                            info.ReturnDateTime = ReturnDateTime;
                            info.AccountID = AccountID;
                            info.AddressPickupId = Global.rideBook.pickupAddress_locator_Id;
                            info.AddressDestinationId = Global.rideBook.destinationAddress_locator_Id;
                            if (Global.rideBook.add_Address_locator_Id.length() > 0)
                                info.AddressVia1Id = Global.rideBook.add_Address_locator_Id;
                            info.LatitudePickup = LatitudePickup;
                            info.LongitudePickup = LongitudePickup;
                            info.LatitudeDestination = LatitudeDestination;
                            info.LongitudeDestination = LongitudeDestination;
                            info.LatitudeVia1 = LatitudeVia1;
                            info.LongitudeVia1 = LongitudeVia1;

                            info.VehicleTypeId = jobj_verhicle.getString("VehicleTypeId");
                            info.ShortCode = jobj_verhicle.getString("ShortCode");
                            info.IconURL = jobj_verhicle.getString("IconURL");
                            info.ImageURL = jobj_verhicle.getString("ImageURL");
                            info.FriendlyName = "";
                            info.Description = "";
                            info.MaxPassenger = jobj_verhicle.getString("MaxPassenger");
                            info.MaxLuggage = jobj_verhicle.getString("MaxLuggage");
                            info.isLowRider = jobj_verhicle.getString("isLowRider");
                            info.isHighRider = jobj_verhicle.getString("isHighRider");
                            info.PercentageFareUplift = jobj_verhicle.getString("PercentageFareUplift");
                            info.FixedFareUplift = jobj_verhicle.getString("FixedFareUplift");
                            info.DriverCost = jobj_verhicle.getString("DriverCost");
                            info.QuotePriceSingle = jobj_verhicle.getString("QuotePriceSingle");
                            info.QuotePriceReturn = jobj_verhicle.getString("QuotePriceReturn");
                            info.QuotePriceSingleBeforeDiscount = jobj_verhicle.getString("QuotePriceSingleBeforeDiscount");
                            info.QuotePriceReturnBeforeDiscount = jobj_verhicle.getString("QuotePriceReturnBeforeDiscount");

                            // The fare is reformatted to two decimals, so 12.5 becomes "12.50" and
                            // 30 becomes "30.00"; the slider and the booking both show and send
                            // this string.
                            String fare = jobj_verhicle.getString("TotalFare");
                            Float fareValue = Float.parseFloat(fare);
                            fare = String.format("%.2f", fareValue);
                            if (!fare.contains("."))
                                fare = fare + ".00";
                            info.TotalFare = fare;

                            info.TotalFareBeforeDiscount = jobj_verhicle.getString("TotalFareBeforeDiscount");
                            if (info.ShortCode.equals("S")) {
                                Global.saloonInfo = info;
                            } else if (info.ShortCode.equals("E")) {
                                Global.executiveInfo = info;
                            } else if (info.ShortCode.equals("R6")) {
                                Global.six_seaterInfo = info;
                            } else if (info.ShortCode.equals("R8")) {
                                Global.eight_seaterInfo = info;
                            }
                        }

                        // The saloon is the default choice. init_seekbar, called below, then
                        // replaces the progress set here with its own start position of 1.5 thumb
                        // widths, and sets the thumb and enabled state from the address names.
                        Global.BookingVehicleInfo = Global.saloonInfo;
                        car_seekbar.setVisibility(View.VISIBLE);
                        booking_now_btn.setVisibility(View.VISIBLE);
                        extend_rel.setVisibility(View.VISIBLE);
                        car_slide_rel.setVisibility(View.VISIBLE);
                        terms_linear.setVisibility(View.VISIBLE);
                        car_seekbar.setProgress(item_width / 2);//Saloon
                        Global.BookingVehicleInfo = Global.saloonInfo;
                        Drawable myDrawable = getResources().getDrawable(R.drawable.saloon_car);
                        car_seekbar.setThumb(myDrawable);
                        init_seekbar();

                        max_people_txt.setText(Global.saloonInfo.MaxPassenger+" PEOPLE");
                        max_luccage_txt.setText(Global.saloonInfo.MaxLuggage+" SUITCASES");
                        fare_txt.setText("FARE : £"+(Global.saloonInfo.TotalFare));

                    } else {
                        // A non-success Message is shown to the user as returned by the server.
                        showMessageDialog d = new showMessageDialog(ActivityMain.this);
                        d.showDialog(jobj.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Global.dialog.closeProgressDialog();
            }
        }) {

            // Volley calls this through getBody and getBodyContentType; it returns the caller's
            // map unchanged, so the body reflects the map as it was when the request was queued.
            protected Map<String, String> getParams() {

                Log.d("send json", new JSONObject(p_param).toString());
                return p_param;

            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Volley would otherwise form-encode the parameters. This sends them as a JSON
                // object of strings instead, for example {"IsMeetGreetPickup":"true",...}, encoded
                // as UTF-8.
                return getParams() != null ? new JSONObject(getParams()).toString().getBytes(Charset.forName("UTF-8")) : super.getBody();
            }


            @Override
            public String getBodyContentType() {
                // The content type must match the JSON body, so both are decided by the same
                // getParams check.
                return getParams() != null ? "application/json; charset=utf-8" : super.getBodyContentType();
            }

        };
        // 25-second timeout with one retry. With the default backoff multiplier of 1, the retry's
        // timeout grows to 25000 + 25000 × 1 = 50000 ms.
        requests.setRetryPolicy(new DefaultRetryPolicy(25000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queues.add(requests);
    }

    /**
     * Gets the future-booking alert text and shows it in the plain OK dialog. IsSuccess is read as
     * a string, so a JSON boolean true matches "true".
     */
    public void getFurtureBookingAlert(final Context context) {

        Global.dialog = new CustomProgressDialog(this);
        Global.dialog.showProgressDialog("");
        StringRequest requests = new StringRequest(Request.Method.GET, "https://api.ridebooking.example/api/v1/Notify/Get/AppFutureBookingAlert?APIKey=" + Global.apiKey, new Response.Listener<String>() {
            public void onResponse(String response) {
                Log.d("log", response);
                Global.dialog.closeProgressDialog();
                try {
                    JSONObject jobj = new JSONObject(response);
                    String isSuccess = jobj.getString("IsSuccess");
                    if (isSuccess.equals("true")) {
                        String tmp = jobj.getString("AppBookingAlert");
                        JSONObject jobj1 = new JSONObject(tmp);
                        String title = jobj1.getString("Title");
                        String subtitle = jobj1.getString("Alert");
                        ActivityMain.showCustomAlertDialog(context, title, subtitle, false);
                    } else {
                        showMessageDialog d = new showMessageDialog(ActivityMain.this);
                        d.showDialog(jobj.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Global.dialog.closeProgressDialog();
            }
        }) {

        };
        requests.setRetryPolicy(new DefaultRetryPolicy(25000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queues.add(requests);
    }

    /**
     * is_gps chooses both the button text and its action: "Enable" opens the system location
     * settings before dismissing, while "OK" only dismisses. The dialog is built on the given
     * context, so that context must be able to host a window.
     */
    public static void showCustomAlertDialog(final Context context, String title, String explain, final boolean is_gps) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        Button dialog_ok_btn = (Button) dialog.findViewById(R.id.dialog_ok_btn);

        TextView titlet = (TextView) dialog.findViewById(R.id.txt_one);
        TextView explaint = (TextView) dialog.findViewById(R.id.txt_two);
        titlet.setText(title);
        explaint.setText(explain);

        if (!is_gps)
            dialog_ok_btn.setText("OK");
        else
            dialog_ok_btn.setText("Enable");
        dialog_ok_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (is_gps) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Pre-fills the phone field from AppInfo. Confirm needs a non-empty number; it saves the
     * number, then posts the booking built from Global.BookingVehicleInfo and the dialog's fields.
     * Cancel only dismisses.
     */
    public void showBookingAlertDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.telephonedialog);
        Button dialog_confirm_btn = (Button) dialog.findViewById(R.id.dialog_confirm_btn);
        Button dialog_cancel_btn = (Button) dialog.findViewById(R.id.dialog_cancel_btn);
        final EditText phone_edit = (EditText) dialog.findViewById(R.id.phone_edit);
        final EditText instruction_edit = (EditText) dialog.findViewById(R.id.instruction_edit);

        final AppInfo info = new AppInfo(context);
        String number = info.getPhoneNumber();
        phone_edit.setText(number);
        dialog_cancel_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog_confirm_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (!phone_edit.getText().toString().equals("")) {

                    // The number is saved before the request, so the next dialog is pre-filled
                    // even if this booking fails.
                    info.setPhoneNumber(phone_edit.getText().toString());

                    // Shows the progress dialog last stored in Global.dialog, which onCreate or an
                    // earlier request created.
                    Global.dialog.showProgressDialog("");
                    StringRequest requests = new StringRequest(Request.Method.POST, "https://api.ridebooking.example/api/v1/Book/Post/AppNewBooking?APIKey=" + Global.apiKey, new Response.Listener<String>() {
                        public void onResponse(String response) {
                            Log.d("log", response);
                            BookedInfo info = new BookedInfo();
                            try {
                                JSONObject jobj = new JSONObject(response);
                                String isSuccess = jobj.getString("IsSuccess");
                                // IsSuccess is compared as text. Only on success are the booking
                                // fields parsed and the confirmation screen opened; otherwise the
                                // server's Message is shown and the dialog stays open for another
                                // try.
                                if (isSuccess.equals("true")) {//Success

                                    info.ShowPayByCashCreditButton = jobj.getString("ShowPayByCashCreditButton");
                                    info.ShowPayByRoadMilesButton = jobj.getString("ShowPayByRoadMilesButton");
                                    info.ShowEnterPromotionButton = jobj.getString("ShowEnterPromotionButton");
                                    info.ShowPayByCashButton = jobj.getString("ShowPayByCashButton");
                                    info.ShowPayByCardButton = jobj.getString("ShowPayByCardButton");
                                    info.BookingDisplayMessage = jobj.getString("BookingDisplayMessage");
                                    info.IsSuccess = jobj.getString("IsSuccess");
                                    info.ErrorCode = jobj.getString("ErrorCode");
                                    info.BookingPaymentRequiredMessage = jobj.getString("BookingPaymentRequiredMessage");

                                    String tmp = jobj.getString("AppBooking");
                                    JSONObject jobj1 = new JSONObject(tmp);

                                    info.BookingReference = jobj1.getString("BookingReference");
                                    info.BookingReferenceReturn = jobj1.getString("BookingReferenceReturn");
                                    info.BookingId = jobj1.getString("BookingId");
                                    // These ids and coordinates are read as numbers and turned
                                    // back into strings; a missing or non-numeric value throws and
                                    // ends up in the catch below.
                                    info.QuoteId = Integer.toString(jobj1.getInt("QuoteId"));
                                    info.AddressPickup = jobj1.getString("AddressPickup");
                                    info.AddressPickupId = Integer.toString(jobj1.getInt("AddressPickupId"));
                                    info.AddressDestination = jobj1.getString("AddressDestination");
                                    info.AddressDestinationId = Integer.toString(jobj1.getInt("AddressDestinationId"));
                                    info.LatitudePickup = Double.toString(jobj1.getDouble("LatitudePickup"));
                                    info.LongitudePickup = Double.toString(jobj1.getDouble("LongitudePickup"));
                                    info.LatitudeDestination = Double.toString(jobj1.getDouble("LatitudeDestination"));
                                    info.LongitudeDestination = Double.toString(jobj1.getDouble("LongitudeDestination"));
                                    info.AddressVia1 = jobj1.getString("AddressVia1");
                                    // 0 when the booking has no via address
                                    info.AddressVia1Id = Integer.toString(jobj1.optInt("AddressVia1Id"));
                                    info.LatitudeVia1 = jobj1.getString("LatitudeVia1");
                                    info.LongitudeVia1 = jobj1.getString("LongitudeVia1");
                                    info.Miles = jobj1.getString("Miles");
                                    info.IsMeetGreetPickup = jobj1.getString("IsMeetGreetPickup");
                                    info.IsMeetGreetReturn = jobj1.getString("IsMeetGreetReturn");
                                    info.IsAirportPickup = jobj1.getString("IsAirportPickup");
                                    info.IsAirportDestination = jobj1.getString("IsAirportDestination");
                                    info.IsHotelPickup = jobj1.getString("IsHotelPickup");
                                    info.IsHotelDestination = jobj1.getString("IsHotelDestination");
                                    info.VehicleType = jobj1.getString("VehicleType");
                                    info.BookingNotes = jobj1.getString("BookingNotes");
                                    info.BookingNotesReturn = jobj1.getString("BookingNotesReturn");
                                    info.PickupDateTime = jobj1.getString("PickupDateTime");
                                    info.ReturnDateTime = jobj1.getString("ReturnDateTime");
                                    info.Source = jobj1.getString("Source");
                                    info.CustomerGuid = jobj1.getString("CustomerGuid");
                                    info.CorporateAccountGuid = jobj1.getString("CorporateAccountGuid");
                                    info.Priority = jobj1.getString("Priority");
                                    info.Mobile = jobj1.getString("Mobile");
                                    info.PaymentType = jobj1.getString("PaymentType");
                                    info.CardTypeId = jobj1.getString("CardTypeId");
                                    info.CardCharges = jobj1.getString("CardCharges");
                                    info.Fare = jobj1.getString("Fare");
                                    info.FareReturn = jobj1.getString("FareReturn");
                                    info.BookingStatus = jobj1.getString("BookingStatus");
                                    info.PaymentProcessingFee = jobj1.getString("PaymentProcessingFee");
                                    info.PaymentStatus = jobj1.getString("PaymentStatus");

                                    // Stored before the confirmation screen starts, because that
                                    // screen reads Global.bookedInfo.
                                    Global.bookedInfo = info;

                                    dialog.dismiss();
                                    Intent intent = new Intent(ActivityMain.this, ActivityBookingConfirm.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.bottom_in, R.anim.center);
                                    // Finishing this form means Back from the confirmation screen
                                    // does not return to the booking form.
                                    ActivityMain.this.finish();

                                } else {//Fail
                                    showMessageDialog d = new showMessageDialog(context);

                                    d.showDialog(jobj.getString("Message"));
                                }

                                // Closed on both the success and the failure branch; the catch
                                // closes it when parsing throws.
                                Global.dialog.closeProgressDialog();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Global.dialog.closeProgressDialog();
                            }
                        }
                    }, new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            Global.dialog.closeProgressDialog();
                        }
                    }) {
                        // Rebuilt on every call from the dialog fields and
                        // Global.BookingVehicleInfo, so it carries the values present when Volley
                        // builds the body. The phone number is read here rather than from the copy
                        // saved by the confirm handler.
                        protected Map<String, String> getParams() {

                            Map<String, String> params = new HashMap<String, String>();

                            String phoneNumber = phone_edit.getText().toString();
                            params.put("QuoteId", Global.BookingVehicleInfo.QuoteId);
                            params.put("Miles", Global.BookingVehicleInfo.DistanceMiles);
                            params.put("BookingNotes", instruction_edit.getText().toString());
                            // Building and address are joined with a comma when a building is set:
                            // "Flat 2" and "High Street" become "Flat 2, High Street". The same
                            // rule applies to the destination and the via address.
                            if (Global.BookingVehicleInfo.AddressPickupBuildingNameOrNumber.length() > 0) {
                                params.put("AddressPickup", Global.BookingVehicleInfo.AddressPickupBuildingNameOrNumber + ", " + Global.BookingVehicleInfo.AddressPickup);
                            } else {
                                params.put("AddressPickup", Global.BookingVehicleInfo.AddressPickup);
                            }
                            if (Global.BookingVehicleInfo.AddressDestinationBuildingNameOrNumber.length() > 0) {
                                params.put("AddressDestination", Global.BookingVehicleInfo.AddressDestinationBuildingNameOrNumber + ", " + Global.BookingVehicleInfo.AddressDestination);
                            } else {
                                params.put("AddressDestination", Global.BookingVehicleInfo.AddressDestination);
                            }
                            if (Global.BookingVehicleInfo.AddressVia1BuildingNameOrNumber.length() > 0) {
                                params.put("AddressVia1", Global.BookingVehicleInfo.AddressVia1BuildingNameOrNumber + ", " + Global.BookingVehicleInfo.AddressVia1);
                            } else {
                                params.put("AddressVia1", Global.BookingVehicleInfo.AddressVia1);
                            }
                            params.put("AddressPickupId", Global.BookingVehicleInfo.AddressPickupId);
                            params.put("AddressDestinationId", Global.BookingVehicleInfo.AddressDestinationId);
                            params.put("LatitudeDestination", Global.BookingVehicleInfo.LatitudeDestination);
                            params.put("LatitudePickup", Global.BookingVehicleInfo.LatitudePickup);
                            params.put("LongitudeDestination", Global.BookingVehicleInfo.LongitudeDestination);
                            params.put("LongitudePickup", Global.BookingVehicleInfo.LongitudePickup);
                            params.put("AddressVia1Id", Global.BookingVehicleInfo.AddressVia1Id);
                            params.put("LatitudeVia1", Global.BookingVehicleInfo.LatitudeVia1);
                            params.put("LongitudeVia1", Global.BookingVehicleInfo.LongitudeVia1);
                            params.put("VehicleType", Global.BookingVehicleInfo.ShortCode);
                            // Sends this activity's pickup_time, meaning the picker's latest
                            // choice, not the PickupDateTime echoed back in the quote.
                            params.put("PickupDateTime", pickup_time);
                            params.put("Source", "CustomerApp");

                            AppInfo info = new AppInfo(ActivityMain.this);
                            String guid = info.GetGUID();
                            // Unlike the quote request, the GUID is always sent here, even when it
                            // is empty.
                            params.put("CustomerGuid", guid);
                            params.put("Priority", "3");
                            params.put("Mobile", phoneNumber);
                            // The fare is the two-decimal string prepared from the quote. The
                            // status, payment status and payment type are fixed, so every booking
                            // from this form is a new cash booking with payment pending.
                            params.put("Fare", Global.BookingVehicleInfo.TotalFare);
                            params.put("BookingStatus", "NEW");
                            params.put("PaymentStatus", "Pending");
                            params.put("PaymentType", "CASH");
                            Log.d("booking json", new JSONObject(params).toString());
                            return params;

                        }

                        @Override
                        public byte[] getBody() throws AuthFailureError {
                            final String mRequestBody_json = new JSONObject(getParams()).toString().getBytes(Charset.forName("UTF-8")).toString();

                            Log.d("booking post", mRequestBody_json);
                            // Sends the parameter map as a UTF-8 JSON object, the same way the
                            // quote request does.
                            return getParams() != null ? new JSONObject(getParams()).toString().getBytes(Charset.forName("UTF-8")) : super.getBody();
                        }


                        @Override
                        public String getBodyContentType() {
                            final String mRequestBody_json = new JSONObject(getParams()).toString().getBytes(Charset.forName("UTF-8")).toString();
                            Log.d("booking post", mRequestBody_json);
                            return getParams() != null ? "application/json; charset=utf-8" : super.getBodyContentType();
                        }
                    };

                    // Same timeout and retry settings as the quote request: 25 seconds, then 50
                    // seconds for the single retry.
                    requests.setRetryPolicy(new DefaultRetryPolicy(25000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    queues.add(requests);
                } else {
                    // An empty phone field blocks the booking; no request is queued and the dialog
                    // stays open.
                    new showMessageDialog(context).showDialog("Please enter a contact mobile number");
                }
            }
        });


        dialog.show();
    }

    /**
     * Copies all five wheel positions into Global, then rebuilds the day wheel for the chosen year
     * and month and keeps the selected day within the new month's length. When init calls this
     * before the hour and minute wheels have adapters, init overwrites the stored hour and minute
     * right afterwards.
     */
    void updateDays(WheelView year, WheelView month, WheelView day) {

        Global.curYear = year.getCurrentItem();
        Global.curMonth = month.getCurrentItem();
        Global.curDay = day.getCurrentItem();
        Global.curHour = hour.getCurrentItem();
        Global.curMin = min.getCurrentItem();

        Calendar calendar = Calendar.getInstance();
        // The year wheel's index is an offset from the current year, so index 2 means two years
        // from now.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        // Counted from the 1st of the chosen month: from today's day a shorter month rolls over
        // into the next (31 January set to February is 3 March, 31 days).
        int maxDays = new GregorianCalendar(calendar.get(Calendar.YEAR), month.getCurrentItem(), 1).getActualMaximum(Calendar.DAY_OF_MONTH);

        // The highlighted entry is today's day, as read from the rolled calendar, converted to a
        // 0-based index.
        day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1));
        // Keeps the selection inside the new month. For example, if the 31st (item 30) is selected
        // and April is chosen, min(30, 31) = 30, so item 29 is selected.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
    }

    /**
     * A number wheel adapter that draws the entry whose index equals currentValue in the highlight
     * colour and uses a sans-serif face for every entry. configureTextView compares against the
     * index recorded by the latest getItem call.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        /**
         * Constructor
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue,
                                  int current) {
            super(context, minValue, maxValue);
            currentValue = current;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {

            super.configureTextView(view);
            // Because views are recycled, the colour is set only on a match; the base
            // configureTextView call above sets the default style first.
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * The string-array form of the same highlighting, used for the month, hour and minute wheels
     * with their lists from Global.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        /**
         * Constructor
         */
        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.currentValue = current;
            setTextSize(16);
        }

        @Override
        protected void configureTextView(TextView view) {

            super.configureTextView(view);
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Records which index is being drawn so configureTextView can decide whether to
            // highlight it.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
}
