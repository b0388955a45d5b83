/*
 * Lets the user attach a return trip to an existing booking: a wheel date-time picker fills a
 * shared return time, and a POST request to the booking API adds the return leg. On success the
 * reply is parsed into a returnBooked object and the payment screen opens. Picker state lives in
 * the static Global.cur* fields, which init, updateDays and the Set handler all read and
 * overwrite. Global.bookedInfo.ReturnDateTime must be filled by the Set button before "add return"
 * will send anything. Global.dialog is opened before the request and closed in both of its
 * callbacks.
 */
package roadrunner.com.roadrunner.bookconfirm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.com.dialog.showMessageDialog;
import roadrunner.com.roadrunner.progressDialog.CustomProgressDialog;
import roadrunner.com.roadrunner.service.Global;
import roadrunner.com.roadrunner.service.returnBooked;
import roadrunner.com.roadrunner.widget.OnWheelChangedListener;
import roadrunner.com.roadrunner.widget.WheelView;
import roadrunner.com.roadrunner.widget.adapters.ArrayWheelAdapter;
import roadrunner.com.roadrunner.widget.adapters.NumericWheelAdapter;

public class ActivityBookingReturnBooking extends Activity {

    Button left_menu_btn;
    RelativeLayout date_rel;
    /**
     * Overlay holding the five wheels; date_rel shows it, and the ASAP and Set buttons hide it.
     */
    RelativeLayout data_picker_rel;
    TextView date_txt;
    EditText instruction_edit;
    TextView add_return_txt;
    TextView cancel_txt;
    TextView date_picker_asap_txt;
    TextView date_picker_set_txt;
    /**
     * Wheels hold indices rather than values: year is an offset from the current year, month is
     * 0-based, and day is the day number minus one.
     */
    WheelView month;
    WheelView day;
    WheelView year;
    WheelView hour;
    WheelView min;
    RequestQueue queue;
    /**
     * Advanced by 15 minutes in init, so it seeds the wheels; its year is also the base that the
     * year wheel's offset is added to when Set is pressed.
     */
    Calendar calendar;
    RelativeLayout instruction_rel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init runs before the reset below, and it never writes ReturnDateTime.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_confirm_return_booking);

        queue = Volley.newRequestQueue(this);
        calendar = Calendar.getInstance();
        init();

        // Every visit to this screen starts with no return time and the return flag cleared, so a
        // leftover value cannot be sent without pressing Set again.
        Global.bookedInfo.ReturnDateTime = "";
        Global.is_have_return_booking = false;
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button is hidden in init, so this branch does nothing.
            if(v.getId() == R.id.left_menu_btn) {

            } else if(v.getId() == R.id.date_rel) {
                data_picker_rel.setVisibility(View.VISIBLE);
            } else if(v.getId() == R.id.add_return_txt) {

                // Connectivity is checked before the time check; with no active connection an
                // alert with an OK button only is shown and nothing is sent.
                ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {

                } else {
                    showCustomAlertDialog(ActivityBookingReturnBooking.this, "Alert", "This application requires an Internet connection. Please ensure you are connected to the Internet and that you have enabled Location Services", false);
                    return;
                }

                // ReturnDateTime stays empty until the Set button builds it; ASAP does not fill
                // it.
                if(Global.bookedInfo.ReturnDateTime.equals("")) {
                    Global.msgDialog = new showMessageDialog(ActivityBookingReturnBooking.this);
                    Global.msgDialog.showDialog("Please select the time");
                } else {
                    // The progress dialog is kept in Global.dialog because SendRequest's callbacks
                    // close it from there.
                    Global.dialog = new CustomProgressDialog(ActivityBookingReturnBooking.this);
                    Global.dialog.showProgressDialog("");

                    String url = "";
                    // Booking notes are added only when the box is not empty, URL-encoded as
                    // UTF-8; ReturnDateTime is inserted into the query as it is.
                    if(instruction_edit.getText().toString().length() > 0) {
                        String notes = null;
                        try {
                            notes = URLEncoder.encode(instruction_edit.getText().toString(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        url = "https://api.taxibooking.example/api/v1/Book/Post/AppAddReturnToBooking?APIKey=" + Global.apiKey + "&OriginalBookingReference=" + Global.bookedInfo.BookingReference
                                + "&ReturnDateTime=" + Global.bookedInfo.ReturnDateTime + "&BookingNotes=" + notes;
                    } else {
                        url = "https://api.taxibooking.example/api/v1/Book/Post/AppAddReturnToBooking?APIKey=" + Global.apiKey + "&OriginalBookingReference=" + Global.bookedInfo.BookingReference
                                + "&ReturnDateTime=" + Global.bookedInfo.ReturnDateTime;
                    }
                    SendRequest(url);
                }
            } else if(v.getId() == R.id.cancel_txt) {
                // Cancelling clears the return flag and opens the payment screen without finishing
                // this activity.
                Global.is_have_return_booking = false;
                Intent intent = new Intent();
                intent.setClass(ActivityBookingReturnBooking.this, ActivityBookingConfirmPayment.class);
                startActivity(intent);
                overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
            } else if(v.getId() == R.id.date_rel) {
                data_picker_rel.setVisibility(View.VISIBLE);
            } else if(v.getId() == R.id.date_picker_asap_txt) {
                // ASAP only hides the picker and leaves ReturnDateTime unchanged, so "add return"
                // still asks for a time.
                data_picker_rel.setVisibility(View.GONE);
            } else if(v.getId() == R.id.date_picker_set_txt) {
                data_picker_rel.setVisibility(View.GONE);

                // Global.curYear holds the year wheel's index after updateDays, so it is added to
                // the calendar's year as an offset; index 1 gives the year after the calendar's
                // year.
                String d_year = Integer.toString(calendar.get(Calendar.YEAR) + Global.curYear);
                // Month and year come from the Global values last written by updateDays, which
                // runs whenever the month or year wheel changes.
                String d_month = Integer.toString(Global.curMonth + 1);
                String d_day = Integer.toString(Global.curDay + 1);
                // Hour and minute are the wheel indices themselves, taken as the hour 0–23 and the
                // minute.
                String d_hour = Integer.toString(hour.getCurrentItem());
                String d_min = Integer.toString(min.getCurrentItem());

                // The chosen day, hour and minute are saved back to Global so the shared picker
                // state matches what was set.
                Global.curDay = day.getCurrentItem();
                Global.curHour = hour.getCurrentItem();
                Global.curMin = min.getCurrentItem();

                // This replaces the Global.curDay value read above with the day wheel's live
                // index.
                d_day = Integer.toString(day.getCurrentItem() + 1);

                // Each part is zero-padded to two digits; month index 2 becomes "3" and then "03",
                // and minute 5 becomes "05".
                if(Integer.parseInt(d_month) < 10) {
                    d_month = "0" + d_month;
                }
                if(Integer.parseInt(d_day) < 10) {
                    d_day = "0" + d_day;
                }
                if(Integer.parseInt(d_hour) < 10) {
                    d_hour = "0" + d_hour;
                }
                if(Integer.parseInt(d_min) < 10) {
                    d_min = "0" + d_min;
                }

                Log.d("date", d_year+"-"+d_month+"-"+d_day+" "+d_hour+":"+d_min);

                // Stored for the API as year-month-dayThour:minute:00; month index 2, day index 4,
                // hour 9 and minute 5 give "-03-05T09:05:00" after the year.
                String date_time = d_year + "-" + d_month + "-" + d_day + "T" + d_hour + ":" + d_min + ":00";
                Global.bookedInfo.ReturnDateTime = date_time;
                // The same values are shown to the user as day/month/year hour:minute.
                date_txt.setText(d_day + "/" + d_month + "/" + d_year + " " + d_hour + ":" + d_min);
            }
        }
    };

    private void init() {
        left_menu_btn = (Button) findViewById(R.id.left_menu_btn);
        // The menu button is hidden on this screen.
        left_menu_btn.setVisibility(View.GONE);

        date_rel = (RelativeLayout)findViewById(R.id.date_rel);
        date_rel.setOnClickListener(onClickListener);

        add_return_txt = (TextView)findViewById(R.id.add_return_txt);
        cancel_txt = (TextView)findViewById(R.id.cancel_txt);
        add_return_txt.setOnClickListener(onClickListener);
        cancel_txt.setOnClickListener(onClickListener);

        date_txt = (TextView)findViewById(R.id.date_txt);
        instruction_edit = (EditText)findViewById(R.id.instruction_edit);

        data_picker_rel = (RelativeLayout)findViewById(R.id.data_picker_rel);
        // The picker starts hidden and appears only when the date row is tapped.
        data_picker_rel.setVisibility(View.GONE);

        date_picker_asap_txt = (TextView)findViewById(R.id.date_picker_asap_txt);
        date_picker_set_txt = (TextView)findViewById(R.id.date_picker_set_txt);
        date_picker_asap_txt.setOnClickListener(onClickListener);
        date_picker_set_txt.setOnClickListener(onClickListener);

        month = (WheelView)findViewById(R.id.month);
        year = (WheelView)findViewById(R.id.year);
        day = (WheelView)findViewById(R.id.day);
        hour = (WheelView)findViewById(R.id.hour);
        min = (WheelView)findViewById(R.id.min);

        // Only the month and year wheels get this listener, because only they change how many days
        // the month has.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year, month, day);
            }
        };

        // Setting MINUTE past 59 rolls into the next hour under Calendar's default lenient mode;
        // at 10:50 this gives 11:05.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 15);
        Global.curMonth = calendar.get(Calendar.MONTH);
        // The current month is highlighted by passing its index to the adapter as the highlighted
        // item.
        month.setViewAdapter(new DateArrayAdapter(this, Global.monthList, Global.curMonth));
        month.setCurrentItem(Global.curMonth);
        month.addChangingListener(listener);

        Global.curYear = calendar.get(Calendar.YEAR);
        // The year wheel offers the current year through ten years later, eleven entries, with
        // index 0 highlighted.
        year.setViewAdapter(new DateNumericAdapter(this, Global.curYear, Global.curYear + 10, 0));
        year.setCurrentItem(Global.curYear);
        year.addChangingListener(listener);

        // This runs before the hour and minute wheels get adapters, so the hour, minute and day
        // values it writes to Global are replaced just below.
        updateDays(year, month, day);
        day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        Global.curDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;

        // HOUR is 0–11; adding 12 for PM gives a 0–23 index, so 3 PM becomes 15.
        Global.curHour = calendar.get(Calendar.HOUR);
        int am_pm = calendar.get(Calendar.AM_PM);
        if(am_pm == Calendar.PM) {
            Global.curHour += 12;
        }

        // Hour and minute wheels highlight and select the values from the advanced calendar.
        hour.setViewAdapter(new DateArrayAdapter(this, Global.hoursList, Global.curHour));
        hour.setCurrentItem(Global.curHour);

        Global.curMin = calendar.get(Calendar.MINUTE);
        min.setViewAdapter(new DateArrayAdapter(this, Global.minsList, Global.curMin));
        min.setCurrentItem(Global.curMin);
    }

    /**
     * Copies every wheel's index into the Global picker state, then rebuilds the day wheel so it
     * lists only the days of the selected month.
     */
    void updateDays(WheelView year, WheelView month, WheelView day) {
        Global.curYear = year.getCurrentItem();
        Global.curMonth = month.getCurrentItem();
        Global.curDay = day.getCurrentItem();

        Global.curHour = hour.getCurrentItem();
        Global.curMin = min.getCurrentItem();

        // A new local Calendar is used, so the field shared with init and the Set handler is left
        // untouched.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        // For February this is 28, or 29 in a leap year. For April it is 30. Counted from the 1st,
        // as from today's day a shorter month rolls over into the next.
        int maxDays = new GregorianCalendar(calendar.get(Calendar.YEAR), month.getCurrentItem(), 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        // The highlighted entry is the local calendar's day number after the month change.
        day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1));
        // Keeps the selected day within the new month: the 31st (index 30) moved to a 28-day
        // February becomes min(28, 31) = 28, index 27.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
    }

    /**
     * Numeric wheel adapter that draws one item, the one at index currentValue, in a highlight
     * colour with a sans-serif face.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        // Index of current item
        int currentItem;
        // Index of the item to highlight
        int currentValue;

        /**
         * current is the index of the item to highlight, not a value from the range.
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(16);
        }

        /**
         * Compares the index last stored by getItem with currentValue, so it relies on getItem
         * having run for the same item first.
         */
        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        /**
         * Records the index before handing off, so configureTextView, when it is called for this
         * item, knows which one it is styling.
         */
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * Same highlighting as DateNumericAdapter, over a String array for months, hours and minutes.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        // Index of current item
        int currentItem;
        // Index of the item to highlight
        int currentValue;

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
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * Sends the add-return request as a POST whose parameters are all in the URL; the response
     * handler either stores the returned booking and moves to payment, or shows the server's
     * message.
     */
    private void SendRequest(String url) {
        // Request a string response from the provided URL.
        StringRequest requests = new StringRequest(StringRequest.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        try {
                            JSONObject jobj = new JSONObject(response);

                            // Android's JSONObject.getString coerces values, so a JSON boolean
                            // true also matches "true".
                            if(jobj.getString("IsSuccess").equals("true")) {
                                returnBooked b = new returnBooked();

                                b.ShowPayByCashCreditButton = jobj.getString("ShowPayByCashCreditButton");
                                b.ShowPayByRoadMilesButton = jobj.getString("ShowPayByRoadMilesButton");
                                b.ShowEnterPromotionButton = jobj.getString("ShowEnterPromotionButton");
                                b.ShowPayByCashButton = jobj.getString("ShowPayByCashButton");
                                b.ShowPayByCardButton = jobj.getString("ShowPayByCardButton");
                                b.BookingDisplayMessage = jobj.getString("BookingDisplayMessage");
                                b.IsSuccess = jobj.getString("IsSuccess");
                                b.ErrorCode = jobj.getString("ErrorCode");
                                // Any missing key throws JSONException, which skips the rest of
                                // this block, so no partial booking is stored and no screen change
                                // happens.
                                b.BookingPaymentRequiredMessage = jobj.getString("BookingPaymentRequiredMessage");

                                // AppBooking is read as a string and parsed again as its own JSON
                                // object holding the booking fields.
                                String tmp = jobj.getString("AppBooking");
                                JSONObject jobj1 = new JSONObject(tmp);

                                b.BookingReference = jobj1.getString("BookingReference");
                                b.BookingReferenceReturn = jobj1.getString("BookingReferenceReturn");
                                b.BookingId = jobj1.getString("BookingId");
                                b.AddressPickup = jobj1.getString("AddressPickup");
                                b.AddressPickupId = jobj1.getString("AddressPickupId");
                                b.AddressDestination = jobj1.getString("AddressDestination");
                                b.AddressDestinationId = jobj1.getString("AddressDestinationId");
                                b.LatitudePickup = jobj1.getString("LatitudePickup");
                                b.LongitudePickup = jobj1.getString("LongitudePickup");
                                b.LatitudeDestination = jobj1.getString("LatitudeDestination");
                                b.LongitudeDestination = jobj1.getString("LongitudeDestination");
                                b.AddressVia1 = jobj1.getString("AddressVia1");
                                b.AddressVia1Id = jobj1.getString("AddressVia1Id");
                                b.LatitudeVia1 = jobj1.getString("LatitudeVia1");
                                b.LongitudeVia1 = jobj1.getString("LongitudeVia1");
                                b.Miles = jobj1.getString("Miles");
                                b.IsMeetGreetPickup = jobj1.getString("IsMeetGreetPickup");
                                b.IsMeetGreetReturn = jobj1.getString("IsMeetGreetReturn");
                                b.IsAirportPickup = jobj1.getString("IsAirportPickup");
                                b.IsAirportDestination = jobj1.getString("IsAirportDestination");
                                b.IsHotelPickup = jobj1.getString("IsHotelPickup");
                                b.IsHotelDestination = jobj1.getString("IsHotelDestination");
                                b.VehicleType = jobj1.getString("VehicleType");
                                b.BookingNotes = jobj1.getString("BookingNotes");
                                b.BookingNotesReturn = jobj1.getString("BookingNotesReturn");
                                b.PickupDateTime = jobj1.getString("PickupDateTime");
                                b.ReturnDateTime = jobj1.getString("ReturnDateTime");
                                b.Source = jobj1.getString("Source");
                                b.CustomerGuid = jobj1.getString("CustomerGuid");
                                b.CorporateAccountGuid = jobj1.getString("CorporateAccountGuid");
                                b.Priority = jobj1.getString("Priority");
                                b.Mobile = jobj1.getString("Mobile");
                                b.PaymentType = jobj1.getString("PaymentType");
                                b.CardTypeId = jobj1.getString("CardTypeId");
                                b.CardCharges = jobj1.getString("CardCharges");
                                b.Fare = jobj1.getString("Fare");
                                b.FareReturn = jobj1.getString("FareReturn");
                                b.BookingStatus = jobj1.getString("BookingStatus");
                                b.PaymentProcessingFee = jobj1.getString("PaymentProcessingFee");
                                b.PaymentStatus = jobj1.getString("PaymentStatus");
                                // The parsed booking is shared through Global; the flag set next
                                // marks that a return booking now exists.
                                Global.returnBookedInfo = b;

                                Global.is_have_return_booking = true;
                                Intent intent = new Intent();
                                intent.setClass(ActivityBookingReturnBooking.this, ActivityBookingConfirmPayment.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
                                // On success this screen is finished, unlike the cancel path, so
                                // back navigation does not return here.
                                finish();
                            } else {
                                showMessageDialog d1 = new showMessageDialog(ActivityBookingReturnBooking.this);
                                // On failure the server's Message text is shown and the user stays
                                // on this screen.
                                d1.showDialog(jobj.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Reached after success, failure or a JSON error, so the progress dialog
                        // closes in each of these cases.
                        Global.dialog.closeProgressDialog();
                    }
                }, new Response.ErrorListener() {
            // Network errors and timeouts only close the progress dialog; no message is shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                Global.dialog.closeProgressDialog();
            }
        }) {
        };

        // Timeout is 12500 ms per attempt, with Volley's default retry count and backoff
        // multiplier.
        requests.setRetryPolicy(new DefaultRetryPolicy(12500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add the request to the RequestQueue.
        queue.add(requests);
    }

    /**
     * Static so it needs only a Context; is_gps picks both the button label and whether tapping it
     * opens the location settings screen. This activity calls it with false only.
     */
    public static void showCustomAlertDialog(final Context context, String title, String explain, final boolean is_gps) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);

        Button dialog_ok_btn = (Button) dialog.findViewById(R.id.dialog_ok_btn);
        TextView titlet  = (TextView) dialog.findViewById(R.id.txt_one);
        TextView explaint  = (TextView) dialog.findViewById(R.id.txt_two);

        titlet.setText(title);
        explaint.setText(explain);

        if(!is_gps) {
            dialog_ok_btn.setText("OK");
        } else {
            dialog_ok_btn.setText("Enable");
        }

        dialog_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In GPS mode the settings screen is started before the dialog is dismissed;
                // otherwise the button just dismisses it.
                if(is_gps) {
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
}
