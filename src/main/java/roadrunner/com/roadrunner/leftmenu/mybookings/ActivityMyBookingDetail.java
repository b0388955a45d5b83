/*
 * Shows one booking in detail, read from the shared Global.myBookingInfo, which must be set before
 * this screen starts. init binds every view and fills it in one pass, reformatting the pickup time
 * with getDate and the fare to two decimals. The booking's ShowTrackingLink flag labels the action
 * button TRACK or VIEW MAP. Under either label, a click builds the tracking link from
 * Global.appKey and the booking reference, stores it in Global.track_link and opens ActivityTrack.
 */
package roadrunner.com.roadrunner.leftmenu.mybookings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.text.SimpleDateFormat;
import java.util.Date;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.service.Global;

public class ActivityMyBookingDetail extends Activity {
    Button left_menu_btn, track_or_map_btn;
    TextView booking_ref_txt, contact_txt, pickup_txt, from_txt, to_txt, via_txt, fare_txt, verhicle_txt, status_txt;
    RequestQueue queue;
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.left_menu_btn) {
                ActivityMyBookingDetail.this.finish();
                overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);
            } else if (v.getId() == R.id.track_or_map_btn) {
                // The branch is chosen by the button's current text, so this literal must match
                // the label set in init; both branches lead to the same link and screen.
                if (track_or_map_btn.getText().toString().equals("TRACK")) {
                    // The link is kept in Global.track_link instead of an intent extra, and is set
                    // before ActivityTrack is started.
                    Global.track_link = "https://www.tracking-service.example/tracker/index.php?AppKey=" + Global.appKey + "&id=" + Global.myBookingInfo.BookingReference;
                    Log.d("traking", Global.track_link);
                    Intent intent = new Intent();
                    intent.setClass(ActivityMyBookingDetail.this, ActivityTrack.class);
                    ActivityMyBookingDetail.this.startActivity(intent);
                    ActivityMyBookingDetail.this.overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
                } else {
                    Global.track_link = "https://www.tracking-service.example/tracker/index.php?AppKey=" + Global.appKey + "&id=" + Global.myBookingInfo.BookingReference;
                    Intent intent = new Intent();
                    intent.setClass(ActivityMyBookingDetail.this, ActivityTrack.class);
                    ActivityMyBookingDetail.this.startActivity(intent);
                    ActivityMyBookingDetail.this.overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_booking_detail);
        init();
    }

    private void init() {
        left_menu_btn = (Button) findViewById(R.id.left_menu_btn);
        left_menu_btn.setOnClickListener(onClickListener);
        booking_ref_txt = (TextView) findViewById(R.id.booking_ref_txt);
        contact_txt = (TextView) findViewById(R.id.contact_txt);
        pickup_txt = (TextView) findViewById(R.id.pickup_txt);
        from_txt = (TextView) findViewById(R.id.from_txt);
        to_txt = (TextView) findViewById(R.id.to_txt);
        via_txt = (TextView) findViewById(R.id.via_txt);
        fare_txt = (TextView) findViewById(R.id.fare_txt);
        verhicle_txt = (TextView) findViewById(R.id.verhicle_txt);
        status_txt = (TextView) findViewById(R.id.status_txt);
        track_or_map_btn = (Button) findViewById(R.id.track_or_map_btn);
        track_or_map_btn.setOnClickListener(onClickListener);
        booking_ref_txt.setText("BOOKING REF :" + Global.myBookingInfo.BookingReference);
        contact_txt.setText(Global.myBookingInfo.CustomerName);
        pickup_txt.setText(getDate(Global.myBookingInfo.PickupDateTime));
        from_txt.setText(Global.myBookingInfo.PickupDisplayAddress);
        to_txt.setText(Global.myBookingInfo.DestinationDisplayAddress);
        // This placeholder is replaced by the waypoint text further down, so the field no longer
        // shows it once init returns.
        via_txt.setText("via address goes here");
        String fareTotal = Global.myBookingInfo.FareTotalInclusive;
        // Example: a FareTotalInclusive of "12.5" parses to 12.5f and formats as "12.50", then
        // shows as "£12.50 (" plus the PaymentType plus ")".
        float fareValue = Float.parseFloat(fareTotal);
        // %.02f gives two decimals using the default locale, so some locales show a comma as the
        // separator.
        fareTotal = String.format("%.02f", fareValue);
        fare_txt.setText("£" + fareTotal + " (" + Global.myBookingInfo.PaymentType + ")");
        verhicle_txt.setText(Global.myBookingInfo.VehicleName);
        // The status row shows the payment status, not BookingStatus.
        status_txt.setText(Global.myBookingInfo.PaymentStatus);
        via_txt.setText(Global.myBookingInfo.WayPointsDisplayAddressesArray);
        // Only the exact text "true" picks TRACK; any other value, including "false" or "null",
        // gives VIEW MAP.
        if (Global.myBookingInfo.ShowTrackingLink.equals("true")) {
            track_or_map_btn.setText("TRACK");
        } else {
            track_or_map_btn.setText("VIEW MAP");
        }
    }

    /**
     * Turns "yyyy-MM-ddTHH:mm:ss" into "dd/MM/yyyy hh:mm aa", so a time of 14:07 shows as "02:07
     * PM". Unparseable input gives a single space.
     */
    private String getDate(String dates) {
        // Parsing stops after the seconds field and ignores anything after it, such as fractional
        // seconds.
        SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String newDateStr = "";
        String newTimeStr = "";
        try {
            Date time = form.parse(dates);
            SimpleDateFormat postFormater = new SimpleDateFormat("dd/MM/yyyy");
            // Parsing and formatting both use the default time zone, so no zone shift is applied
            // to the shown time.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
            newDateStr = postFormater.format(time);
            newTimeStr = sdf.format(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newDateStr + " " + newTimeStr;
    }
}
