/*
 * Lets the user pick how to pay for a booking that has just been made, then either moves on to
 * another screen or charges the booking on the server. init reads the shared booking record in
 * Global and shows only the payment rows that record allows. A single click listener routes each
 * row: card goes to the card screen, cash to driver goes straight to the completion screen, and
 * the two balance options first check connectivity and then POST to the server. Both POST methods
 * share Global.dialog and Global.msgDialog and use the Volley queue created in onCreate.
 */
package roadrunner.com.roadrunner.bookconfirm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.com.dialog.showMessageDialog;
import roadrunner.com.roadrunner.progressDialog.CustomProgressDialog;
import roadrunner.com.roadrunner.service.AppInfo;
import roadrunner.com.roadrunner.service.Global;

/**
 * Screen state is limited to the view references bound in init and the request queue; all booking
 * data lives in the static fields of Global.
 */
public class ActivityBookingConfirmPayment extends Activity {
    Button left_menu_btn;
    TextView content_txt;
    LinearLayout credit_linear, cash_driver_linear, my_travel_point_linear, my_account_credit_linear;

    /**
     * Belongs to this activity: created in onCreate, stopped in onDestroy, and used by both
     * payment requests.
     */
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_confirm_payment);
        // The queue must exist before init, because a click on a balance row adds a request to it.
        queue = Volley.newRequestQueue(this);
        init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatch threads so they do not outlive the activity; a request still
        // in flight may then never reach its listener.
        queue.stop();
    }

    /**
     * The card row is never hidden here, so it is the one payment choice that is always shown.
     */
    private void init() {

        left_menu_btn = (Button) findViewById(R.id.left_menu_btn);
        // The side menu button is hidden, so this screen offers no menu.
        left_menu_btn.setVisibility(View.GONE);
        content_txt = (TextView) findViewById(R.id.content_txt);
        credit_linear = (LinearLayout) findViewById(R.id.credit_linear);
        cash_driver_linear = (LinearLayout) findViewById(R.id.cash_driver_linear);
        my_travel_point_linear = (LinearLayout) findViewById(R.id.my_travel_point_linear);
        my_account_credit_linear = (LinearLayout) findViewById(R.id.my_account_credit_linear);

        credit_linear.setOnClickListener(onClickListener);
        cash_driver_linear.setOnClickListener(onClickListener);
        my_travel_point_linear.setOnClickListener(onClickListener);
        my_account_credit_linear.setOnClickListener(onClickListener);


        // Optional payment methods stay hidden unless the booking allows them
        my_travel_point_linear.setVisibility(View.GONE);
        my_account_credit_linear.setVisibility(View.GONE);
        cash_driver_linear.setVisibility(View.GONE);

        // A return booking takes its message and flags from Global.returnBookedInfo; otherwise
        // Global.bookedInfo is used. Each flag must be non-null and shows its row only when it is
        // exactly the text "true", so "True" or "1" leaves the row hidden.
        if (Global.is_have_return_booking) {
            content_txt.setText("Thank you for your booking\n" + Global.returnBookedInfo.BookingPaymentRequiredMessage);

            if (Global.returnBookedInfo.ShowPayByCashCreditButton.equals("true")) {
                my_account_credit_linear.setVisibility(View.VISIBLE);
            }

            if (Global.returnBookedInfo.ShowPayByRoadMilesButton.equals("true")) {
                my_travel_point_linear.setVisibility(View.VISIBLE);
            }

            if (Global.returnBookedInfo.ShowPayByCashButton.equals("true")) {
                cash_driver_linear.setVisibility(View.VISIBLE);
            }
        } else {
            content_txt.setText("Thank you for your booking\n" + Global.bookedInfo.BookingPaymentRequiredMessage);

            if (Global.bookedInfo.ShowPayByCashCreditButton.equals("true")) {
                my_account_credit_linear.setVisibility(View.VISIBLE);
            }

            if (Global.bookedInfo.ShowPayByRoadMilesButton.equals("true")) {
                my_travel_point_linear.setVisibility(View.VISIBLE);
            }

            if (Global.bookedInfo.ShowPayByCashButton.equals("true")) {
                cash_driver_linear.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Dispatches on the clicked view's id. Each branch that leaves the screen calls finish(), so
     * Back does not return to this payment choice.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.credit_linear) {

                Intent intent = new Intent();
                intent.setClass(ActivityBookingConfirmPayment.this, ActivityBookingConfirmPayByCard.class);
                startActivity(intent);
                overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
                finish();
            } else if (v.getId() == R.id.cash_driver_linear) {

                // This writes to Global.bookedInfo even when the screen was filled from
                // returnBookedInfo. The completion screen reads the type from there.
                Global.bookedInfo.PaymentType = "CASH to driver";

                Intent intent = new Intent();
                intent.setClass(ActivityBookingConfirmPayment.this, ActivityBookingConfirmComplete.class);
                startActivity(intent);
                overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
                finish();
            } else if (v.getId() == R.id.my_travel_point_linear) {
                // Only the two server payments check connectivity; the card and cash branches move
                // to another screen without a network check.
                ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    payWithTravelPoints();
                } else {

                    // The final argument false gives an OK button that only closes the dialog.
                    showCustomAlertDialog(ActivityBookingConfirmPayment.this,
                            "Alert",
                            "This application requires an Internet connection. Please ensure you are connected to the Internet and that you have enabled Location Services", false);
                }

            } else if (v.getId() == R.id.my_account_credit_linear) {
                ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    payWithAccountCredit();
                } else {

                    showCustomAlertDialog(ActivityBookingConfirmPayment.this,
                            "Alert",
                            "This application requires an Internet connection. Please ensure you are connected to the Internet and that you have enabled Location Services", false);
                }
            }
        }
    };

    /**
     * Shows a progress dialog, then queues one JSON POST. Success records the payment type and
     * opens the completion screen. A server refusal shows the server's Message, and a transport
     * error shows Global.paymentUnknown.
     */
    public void payWithTravelPoints() {

        // Global.dialog is a single shared slot, so a second request started before this one ends
        // would replace it. Only the latest dialog would then be closed.
        Global.dialog = new CustomProgressDialog(this);
        Global.dialog.showProgressDialog("");

        StringRequest requests = new StringRequest(Request.Method.POST, "https://api.booking-backend.example/api/v1/Pay/Post/PayBookingWithTravelPoints?APIKey=" + Global.apiKey,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        // The saved card list is cleared on every reply, whether the payment
                        // succeeded or not.
                        Global.paymentCardInfoList.clear();
                        try {
                            JSONObject jobj = new JSONObject(response);

                            // IsSuccess is compared as text with "true". If the IsSuccess or
                            // Message key is missing, a JSONException is thrown and only logged,
                            // so no message reaches the user.
                            if (jobj.getString("IsSuccess").equals("true")) {
                                Global.bookedInfo.PaymentType = "PAID using Travel Points";

                                Intent intent = new Intent();
                                intent.setClass(ActivityBookingConfirmPayment.this, ActivityBookingConfirmComplete.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
                                finish();
                            } else {
                                Global.msgDialog = new showMessageDialog(ActivityBookingConfirmPayment.this);
                                Global.msgDialog.showDialog(jobj.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs on every parsed or unparsed reply, including after finish() on
                        // success, so the spinner never stays open once a response arrives.
                        Global.dialog.closeProgressDialog();
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // A network or timeout error closes the dialog and tells the user the
                        // outcome is not known.
                        Global.dialog.closeProgressDialog();
                        Global.msgDialog = new showMessageDialog(ActivityBookingConfirmPayment.this);
                        Global.msgDialog.showDialog(Global.paymentUnknown);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                AppInfo appinfo = new AppInfo(ActivityBookingConfirmPayment.this);
                // The GUID comes from AppInfo built from this activity. getParams runs again on
                // each call from getBody and getBodyContentType, so a new AppInfo is created each
                // time.
                String guid = appinfo.GetGUID();
                params.put("CustomerGuid", guid);
                params.put("BookingReference", Global.bookedInfo.BookingReference);
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // getParams always returns a new map, so the JSON branch is always taken. The body
                // is a flat object such as {"CustomerGuid":"…","BookingReference":"…"} in UTF-8,
                // not the form encoding Volley uses by default.
                return getParams() != null ? new JSONObject(getParams()).toString().getBytes(Charset.forName("UTF-8")) : super.getBody();
            }

            @Override
            public String getBodyContentType() {
                // Must agree with getBody: the server receives JSON, so the content type has to
                // say so.
                return getParams() != null ? "application/json; charset=utf-8" : super.getBodyContentType();
            }
        };
        // 25 s timeout and no retry: a resent POST could take the payment twice.
        requests.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);

    }

    /**
     * Same flow as payWithTravelPoints, but it pays from account cash credit and records a
     * different payment type.
     */
    public void payWithAccountCredit() {

        Global.dialog = new CustomProgressDialog(this);
        Global.dialog.showProgressDialog("");

        StringRequest requests = new StringRequest(Request.Method.POST, "https://api.booking-backend.example/api/v1/Pay/Post/PayBookingWithCashCredit?APIKey=" + Global.apiKey,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        // As with travel points, the card list is cleared before the reply is
                        // parsed.
                        Global.paymentCardInfoList.clear();

                        try {
                            JSONObject jobj = new JSONObject(response);

                            // Only this payment type text and the endpoint differ from the travel
                            // point flow. The success and failure paths and the request body are
                            // the same.
                            if (jobj.getString("IsSuccess").equals("true")) {
                                Global.bookedInfo.PaymentType = "PAID using Cash Credit";

                                Intent intent = new Intent();
                                intent.setClass(ActivityBookingConfirmPayment.this, ActivityBookingConfirmComplete.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
                                finish();
                            } else {
                                Global.msgDialog = new showMessageDialog(ActivityBookingConfirmPayment.this);
                                Global.msgDialog.showDialog(jobj.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Closes the progress dialog once the reply has been handled, whether it
                        // was a success, a refusal or unparseable JSON.
                        Global.dialog.closeProgressDialog();
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // The spinner is closed before the message dialog opens, so the message is
                        // not shown under it.
                        Global.dialog.closeProgressDialog();
                        Global.msgDialog = new showMessageDialog(ActivityBookingConfirmPayment.this);
                        Global.msgDialog.showDialog(Global.paymentUnknown);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                AppInfo appinfo = new AppInfo(ActivityBookingConfirmPayment.this);
                String guid = appinfo.GetGUID();
                params.put("CustomerGuid", guid);
                params.put("BookingReference", Global.bookedInfo.BookingReference);
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return getParams() != null ? new JSONObject(getParams()).toString().getBytes(Charset.forName("UTF-8")) : super.getBody();
            }

            @Override
            public String getBodyContentType() {
                return getParams() != null ? "application/json; charset=utf-8" : super.getBodyContentType();
            }
        };

        // Half the travel point timeout, and no retry either.
        requests.setRetryPolicy(new DefaultRetryPolicy(
                12500,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);

    }

    /**
     * Builds a one-button dialog from R.layout.dialog. The is_gps flag chooses both the button
     * label and what the button does. Because it is static, it takes the Context to inflate and to
     * start activities from; in this file it is only called with false.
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
        // Example: is_gps false gives an "OK" button that just dismisses; true gives "Enable",
        // which opens the system location settings.
        if (!is_gps) {
            dialog_ok_btn.setText("OK");
        } else {
            dialog_ok_btn.setText("Enable");
        }
        dialog_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen is started before dismiss, so the dialog closes as the user
                // leaves for settings.
                if (is_gps) {
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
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
