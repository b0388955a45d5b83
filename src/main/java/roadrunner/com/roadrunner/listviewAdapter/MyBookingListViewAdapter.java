/*
 * Fills the booking history list, one row per MyBooking. Each row shows the pickup date and time,
 * the from and to addresses, the fare with its payment type and an optional tracking button.
 * getView recycles row views through the ViewHolder in each view's tag and rebinds every field,
 * including whether the tracking controls are visible. A tap on the row stores the booking in
 * Global.myBookingInfo and opens ActivityMyBookingDetail. A tap on the tracking button builds a
 * tracker link into Global.track_link and opens ActivityTrack. In both cases the data is left in
 * those static Global fields, and the Intent carries no extras.
 */
package roadrunner.com.roadrunner.listviewAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.leftmenu.mybookings.ActivityMyBookingDetail;
import roadrunner.com.roadrunner.leftmenu.mybookings.ActivityTrack;
import roadrunner.com.roadrunner.service.Global;
import roadrunner.com.roadrunner.service.MyBooking;

@SuppressWarnings("deprecation")
@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class MyBookingListViewAdapter extends BaseAdapter {

    Context mContext;
    Activity act;
    LayoutInflater inflater;
    View convertview1;

    int layout, layout1;
    ArrayList<MyBooking> list = new ArrayList<MyBooking>();
    int  comp = 0;

    float width = 0, height = 0;
    ProgressDialog progDailog;

    // The adapter keeps the caller's list reference, not a copy. The ProgressDialog is built
    // against the activity but is not shown anywhere in this adapter.
    public MyBookingListViewAdapter(Activity activity, Context context,
                                      int layout, ArrayList<MyBooking> listitem) {
        mContext = context;
        this.act = activity;
        inflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layout = layout;
        list.clear();
        list = listitem;

        progDailog = new ProgressDialog(act);
    }

    public int getCount() {
        return list.size();
    }

    public MyBooking getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    int temp_pos;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int pos = position;
        temp_pos = pos;
        final ViewHolder holder;

        if (convertView == null) {

            // attachToRoot is false because the list view adds the row itself. The parent is still
            // passed so the row's layout params are resolved.
            convertView = inflater.inflate(R.layout.mybooking_listvieitem, parent,
                    false);

            holder = new ViewHolder();

            holder.all_linear = (RelativeLayout) convertView.findViewById(R.id.all_linear);
            holder.pickup_txt = (TextView) convertView.findViewById(R.id.pickup_txt);
            holder.track_img = (ImageView) convertView.findViewById(R.id.track_img);
            holder.track_btn = (Button) convertView.findViewById(R.id.track_btn);
            holder.from_txt = (TextView) convertView.findViewById(R.id.from_txt);
            holder.to_txt = (TextView) convertView.findViewById(R.id.to_txt);
            holder.fare_txt = (TextView) convertView.findViewById(R.id.fare_txt);


            // Storing the holder in the tag lets recycled rows skip the findViewById calls. Every
            // view that comes back through getTag was created in this branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getDate yields "dd/MM/yyyy HH:mm", or a single space if the timestamp cannot be parsed.
        holder.pickup_txt.setText(getDate(list.get(position).PickupDateTime));
        holder.from_txt.setText(list.get(position).PickupDisplayAddress);
        holder.to_txt.setText(list.get(position).DestinationDisplayAddress);

        String myFormattedString;
        String s_value = list.get(position).FareTotalInclusive;
        // FareTotalInclusive must be a numeric string; Float.parseFloat throws on any other text
        // and on null, and that exception leaves getView.
        float value = Float.parseFloat(s_value);
        // Rounds to two decimals: "12.5" becomes "12.50" and "7" becomes "7.00". String.format
        // uses the device's default locale, so some locales print a comma as the decimal
        // separator.
        myFormattedString = String.format("%.02f", value);
        // The row reads as a pound sign, the two-decimal amount and then the payment type in
        // brackets, for example "£12.50 (" + PaymentType + ")".
        holder.fare_txt.setText("£"+myFormattedString + " (" + list.get(position).PaymentType + ")");

        // Only the exact lowercase string "true" shows the tracking controls. Both branches set
        // visibility, so a recycled row never keeps the previous booking's state.
        if(list.get(position).ShowTrackingLink.equals("true"))
        {
            holder.track_btn.setVisibility(View.VISIBLE);
            holder.track_img.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.track_btn.setVisibility(View.GONE);
            holder.track_img.setVisibility(View.GONE);
        }

        // The link is built at tap time from Global.appKey and the booking reference of the
        // captured position pos. It is logged under the tag "traking" and handed on through
        // Global.track_link.
        holder.track_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.track_link = "http://www.tracking.example/tracker/index.php?AppKey="+Global.appKey+"&id="+list.get(pos).BookingReference;
                Log.d("traking", Global.track_link);
                Intent intent = new Intent();
                intent.setClass(act, ActivityTrack.class);
                act.startActivity(intent);
                act.overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
            }
        });

        // Tapping anywhere on the row hands over the whole MyBooking object through
        // Global.myBookingInfo before opening the detail screen.
        holder.all_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.myBookingInfo = list.get(pos);
                Intent intent = new Intent();
                intent.setClass(act, ActivityMyBookingDetail.class);
                act.startActivity(intent);
                act.overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
            }
        });

        return convertView;
    }

    // Holds the row's child views. track_btn and track_img are toggled together in getView.
    public class ViewHolder {
        Button track_btn;
        ImageView track_img;
        TextView pickup_txt, from_txt, to_txt, fare_txt;
        RelativeLayout all_linear;
    }


    // Formats one parsed timestamp twice, as the date dd/MM/yyyy and as the 24-hour time HH:mm,
    // and joins the two with a space. If parsing fails, both parts stay empty and the result is a
    // single space. Text after the seconds in the input is ignored by the parse.
    private String getDate(String dates) {

        SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String newDateStr = "";
        String newTimeStr = "";
        try {

            Date date = form.parse(dates);


            SimpleDateFormat postFormater = new SimpleDateFormat(
                    "dd/MM/yyyy");

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

            newDateStr = postFormater.format(date);
            newTimeStr = sdf.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return newDateStr + " " + newTimeStr;
    }

}
