/*
 * Runs the card payment step of booking confirmation. Each resume rebuilds the views and clears
 * the saved-card list shared through Global, then fetches the customer's cards with a GET and
 * resizes the list to fit them. Submit checks for a connected network, then POSTs the typed card
 * fields as a JSON body. A successful attempt updates the shared paid flags and moves to the
 * completion screen. Global.dialog is the shared progress dialog that each request replaces and
 * its callbacks close, and init must run before the card fetch because the fetch's response
 * handler uses the views and adapter that init assigns.
 */
package roadrunner.com.roadrunner.bookconfirm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.com.dialog.showMessageDialog;
import roadrunner.com.roadrunner.listviewAdapter.BookingChoooseCardListViewAdapter;
import roadrunner.com.roadrunner.progressDialog.CustomProgressDialog;
import roadrunner.com.roadrunner.service.AppInfo;
import roadrunner.com.roadrunner.service.Global;
import roadrunner.com.roadrunner.service.PaymentCard;

/**
 * View fields are looked up again in init on every resume; the Volley queue is made once in
 * onCreate; the card list and paid flags live in Global so other screens share them.
 */
public class ActivityBookingConfirmPayByCard extends Activity {

    Button left_menu_btn ;
    TextView add_credit_txt;
    RelativeLayout saved_card_rel;
    TextView saved_card_txt;
    EditText cardnumber_txt;
    EditText expire_month_txt;
    EditText expire_year_txt;
    EditText cvv_txt;
    EditText issue_txt;
    CheckBox check_btn;
    Button submit_payment_btn;

    /**
     * Filled from the "current_booking" intent extra in onCreate; getStringExtra gives null when
     * the extra is absent, replacing this empty default.
     */
    public String  is_initial_booking_or_return_booking ="";

    TextView have_not_card_txt;
    ListView card_listview;
    View header;
    RequestQueue queue;
    BookingChoooseCardListViewAdapter adapter;

    ViewGroup.LayoutParams  params;

    /**
     * Zero means no row height has been captured yet.
     */
    int  listViewheight = 0;

    /**
     * Overwritten from the "CardToken" field of every IsSuccess response to a payment POST.
     */
    String CardToken="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_confirm_pay_by_card);

        // sendSubmit and getPaymentCardList each swap in a fresh dialog before showing it, so
        // callbacks close whichever one the shared field holds at that moment.
        Global.dialog= new CustomProgressDialog(ActivityBookingConfirmPayByCard.this);
        is_initial_booking_or_return_booking = getIntent().getStringExtra("current_booking");

        // A single queue per activity instance carries the card fetch of every resume and every
        // payment POST.
        queue = Volley.newRequestQueue(this);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The edit texts are assigned in init during onResume, so their window tokens exist by the
        // time back is pressed.
        hidenKeyboard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // init comes first because the fetch's response handler writes to saved_card_txt,
        // have_not_card_txt and the adapter. The list stays empty on screen until that response
        // arrives.
        init();
        AppInfo info = new AppInfo(ActivityBookingConfirmPayByCard.this);
        String guid = info.GetGUID();

        // The customer GUID and API key travel in the query string and are not URL-encoded here.
        String url = "https://api.dispatch.example/api/v1/Customer/Get/CustomerCards?APIKEY="+ Global.apiKey+"&CustomerGuid="+guid;
        getPaymentCardList(url);

    }

    private void init(){
        // Because the list is cleared first, the size checks below always see zero, so every
        // resume starts with "NO CARDS SAVED" and a collapsed list until the fetch refills it.
        Global.paymentCardInfoList.clear();
        left_menu_btn = (Button)findViewById(R.id.left_menu_btn);
        left_menu_btn.setOnClickListener(onClickListener);

        add_credit_txt = (TextView)findViewById(R.id.add_credit_txt);
        saved_card_rel = (RelativeLayout)findViewById(R.id.saved_card_rel);
        saved_card_txt = (TextView)findViewById(R.id.saved_card_txt);
        cardnumber_txt = (EditText)findViewById(R.id.cardnumber_txt);
        expire_month_txt = (EditText)findViewById(R.id.expire_month_txt);
        expire_year_txt = (EditText)findViewById(R.id.expire_year_txt);
        cvv_txt = (EditText)findViewById(R.id.cvv_txt);
        issue_txt = (EditText)findViewById(R.id.issue_txt);
        check_btn = (CheckBox)findViewById(R.id.check_btn);
        check_btn.setOnClickListener(onClickListener);

        submit_payment_btn = (Button)findViewById(R.id.submit_payment_btn);
        submit_payment_btn.setOnClickListener(onClickListener);


        have_not_card_txt = (TextView)findViewById(R.id.have_not_card_txt);
        card_listview =(ListView)findViewById(R.id.card_listview);

        // The adapter wraps the shared Global list itself, so cards added in the response handler
        // appear after notifyDataSetChanged without a new adapter.
        adapter = new BookingChoooseCardListViewAdapter(this,ActivityBookingConfirmPayByCard.this,Global.paymentCardInfoList);
        card_listview.setAdapter(adapter);

        if(Global.paymentCardInfoList.size()==0){
            saved_card_txt.setText("NO CARDS SAVED");
        }else if (Global.paymentCardInfoList.size()>0){
            saved_card_txt.setText("PAY USING A SAVED CARD");
        }

        params = card_listview.getLayoutParams();
        // The height read from the layout on the first resume is the per-row height that
        // setListViewHeight multiplies by the card count; later resumes keep it.
        if (listViewheight == 0)
            listViewheight = params.height;
        setListViewHeight();
    }

    // Grows the list to one row height per saved card, or collapses it when empty.
    private void setListViewHeight(){
        if(Global.paymentCardInfoList.size()>0) {
            // Example: a captured row height of 120 px and 3 cards gives a list height of 360 px.
            params.height =  listViewheight* Global.paymentCardInfoList.size();
            card_listview.setLayoutParams(params);
        }else{
            params.height = 1;
            card_listview.setLayoutParams(params);
        }
    }
    private void hidenKeyboard(){
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(
                        Activity.INPUT_METHOD_SERVICE);

        // Each of the five fields is passed in turn; flag 0 sets no extra conditions on hiding.
        inputMethodManager.hideSoftInputFromWindow(
                cardnumber_txt.getWindowToken(), 0);

        inputMethodManager.hideSoftInputFromWindow(
                expire_month_txt.getWindowToken(), 0);

        inputMethodManager.hideSoftInputFromWindow(
                expire_year_txt.getWindowToken(), 0);

        inputMethodManager.hideSoftInputFromWindow(
                cvv_txt.getWindowToken(), 0);

        inputMethodManager.hideSoftInputFromWindow(
                issue_txt.getWindowToken(), 0);

    }
    /**
     * Shared by three views. check_btn has no branch here, so a click only toggles the box, whose
     * state is read when the payment is sent.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            // Goes back to the payment choice screen with the backward animation; finish drops
            // this screen from the back stack.
            if(view.getId() == R.id.left_menu_btn){
               Intent intent = new Intent();
                intent.setClass(ActivityBookingConfirmPayByCard.this,ActivityBookingConfirmPayment.class);
                startActivity(intent);
                overridePendingTransition(R.anim.back_left_out,R.anim.back_right_in);
                finish();

            }
            else if(view.getId() == R.id.submit_payment_btn){
                ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork ;
                activeNetwork = conMgr.getActiveNetworkInfo();
                // The payment is only sent over an active, connected network. Otherwise the alert
                // is shown with is_gps false, which gives a plain OK button.
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    String url =  "https://api.dispatch.example/api/v1/Pay/Post/PayBookingWithCard?APIKey="+ Global.apiKey;
                    sendSubmit(url);
                } else{
                    ActivityBookingConfirmPayByCard.showCustomAlertDialog(ActivityBookingConfirmPayByCard.this,"Alert","This application requires an Internet connection. Please ensure you are connected to the Internet and that you have enabled Location Services", false);
                }
            }
        }

    };

    /**
     * Shows the progress dialog, then POSTs the card form. The listener decides the outcome from
     * IsSuccess first and then PaymentAttemptSuccessful.
     */
    private void sendSubmit(final String url){
        Global.dialog = new CustomProgressDialog(ActivityBookingConfirmPayByCard.this);
        Global.dialog.showProgressDialog("");
        StringRequest requests = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject  jobj = new JSONObject(response);

                            // Android's JSONObject.getString turns a JSON boolean true into
                            // "true", so either a boolean or a string value passes this test.
                            if(jobj.getString("IsSuccess").equals("true")){

                                String tmp = jobj.getString("PaymentAttemptSuccessful");
                                // Read before the attempt result is checked, so a response that
                                // lacks CardToken throws here even for a declined card and ends in
                                // the catch with the generic message.
                                CardToken = jobj.getString("CardToken");
                                if(tmp.equals("true")){
                                    // Once the initial booking is paid, this payment was for the
                                    // return; otherwise it paid the initial booking, and the
                                    // return only when the box asked for the linked booking.
                                    if(Global.is_initial_booking_paid){
                                        // Example: on the first payment with the box ticked, both
                                        // flags become true; with it unticked, initial is true and
                                        // return false. A later successful payment from this
                                        // screen then sets return to true.
                                        Global.is_return_booking_paid =true;
                                    }else{
                                        Global.is_return_booking_paid =check_btn.isChecked();
                                        Global.is_initial_booking_paid =true;
                                    }
                                }
                                // The server's Message is shown for successful and declined
                                // attempts alike.
                                showDialog(jobj.getString("Message"));


                                // The booking is labelled paid and the app moves on to the
                                // completion screen only when the payment attempt succeeded; a
                                // declined card stays here with the server's message.
                                if(tmp.equals("true")){
                                Global.bookedInfo.PaymentType = "PAID using Payment Card";


                                Intent intent = new Intent();
                                intent.setClass(ActivityBookingConfirmPayByCard.this,ActivityBookingConfirmComplete.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.forward_right_in,R.anim.forward_left_out);
                                finish();
                                }

                            }else{
                                // When IsSuccess is not "true", the shared showMessageDialog class
                                // shows the server's text instead of the local AlertDialog.
                                showMessageDialog d1= new showMessageDialog(ActivityBookingConfirmPayByCard.this);
                                d1.showDialog(jobj.getString("Message"));
                            }



                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed JSON, or a missing IsSuccess, Message or
                            // PaymentAttemptSuccessful field, falls through to the common
                            // Global.paymentUnknown text.
                            showDialog(Global.paymentUnknown);
                        }

                        // Runs after every branch, including the JSON failure path, so the spinner
                        // is closed whatever the parse result.
                        Global.dialog.closeProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // With zero retries, a single timeout or network error ends the attempt here with
                // the generic payment message.
                Global.dialog.closeProgressDialog();
                showDialog(Global.paymentUnknown);
            }
        }
        ){
            @Override
            protected Map<String, String> getParams()
            {

                // A fresh map is built from the field contents each time Volley asks for the body,
                // not from values captured at click time. Every value is a string, so expiry month
                // and year go as JSON strings.
                Map<String, String>  params = new HashMap<String, String>();
                AppInfo info = new AppInfo(ActivityBookingConfirmPayByCard.this);
                String guid = info.GetGUID();
                params.put("BookingReference",Global.bookedInfo.BookingReference);
                params.put("CustomerGuid",guid);

                params.put("CardNumber",cardnumber_txt.getText().toString());
                params.put("ExpiryMonth",expire_month_txt.getText().toString());
                params.put("ExpiryYear",expire_year_txt.getText().toString());
                params.put("IssueNumber",issue_txt.getText().toString());
                params.put("CVV", cvv_txt.getText().toString());

                // Saving is always requested; only PayLinkedBooking follows the check box.
                params.put("RequestSave", "true");
                if(check_btn.isChecked()){
                    params.put("PayLinkedBooking", "true");
                }else  params.put("PayLinkedBooking", "false");

                return params;
            }

            // The params are sent as a JSON body instead of form fields.
            @Override
            public byte[] getBody() throws AuthFailureError {
                // getParams here always returns a new map, so the JSON branch is the one taken; it
                // is called twice, building the map twice.
                return getParams() != null?new JSONObject(getParams()).toString().getBytes(Charset.forName("UTF-8")):super.getBody();
            }
            @Override
            public String getBodyContentType() {
                return getParams() != null?"application/json; charset=utf-8":super.getBodyContentType();
            }


        };

        // 12.5 s timeout and no retry: a resent POST could take the payment twice.
        requests.setRetryPolicy(new DefaultRetryPolicy(12500, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);
    }

    /**
     * GETs the customer's saved cards into Global.paymentCardInfoList, then resizes the list and
     * refreshes the adapter under the shared progress dialog.
     */
    public void getPaymentCardList(String url){
        Global.dialog = new CustomProgressDialog(ActivityBookingConfirmPayByCard.this);
        Global.dialog.showProgressDialog("");
        StringRequest requests = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared again on arrival so a repeated response never doubles the cards.
                        Global.paymentCardInfoList.clear();
                        try {

                            JSONObject jobj = new JSONObject(response);
                            if(jobj.getString("IsSuccess").equals("true")){
                                String tmp = jobj.getString("CustomerCards");
                                // On Android, getString renders a JSON null as "null", so a
                                // customer with no cards skips parsing and have_not_card_txt stays
                                // visible.
                                if(!tmp.equals("null")) {

                                    JSONArray   jarray = new JSONArray(tmp);

                                    for(int i =0;i<jarray.length();i++){
                                        PaymentCard card = new PaymentCard();
                                        // jobj is reused for each card object because the outer
                                        // response is not needed after CustomerCards is read.
                                        jobj =jarray.getJSONObject(i);
                                        // A missing key in any card throws and stops the loop.
                                        // Cards already added stay in the list, and the resize and
                                        // refresh after the catch still run.
                                        card.CardGuid = jobj.getString("CardGuid");
                                        card.CardType = jobj.getString("CardType");
                                        card.CVV = jobj.getString("CVV");
                                        card.ExpiryMonth = jobj.getString("ExpiryMonth");
                                        card.ExpiryYear = jobj.getString("ExpiryYear");
                                        card.IssueNumber = jobj.getString("IssueNumber");
                                        card.Last4 = jobj.getString("Last4");
                                        card.Token = jobj.getString("Token");
                                        card.LogoUrl = jobj.getString("LogoUrl");

                                        Global.paymentCardInfoList.add(card);
                                    }

                                    // Hidden whenever the array parsed, even when it was empty;
                                    // then saved_card_txt reads "NO CARDS SAVED" with no extra
                                    // notice.
                                    have_not_card_txt.setVisibility(View.GONE);
                                    if(Global.paymentCardInfoList.size()==0){
                                        saved_card_txt.setText("NO CARDS SAVED");
                                    }else if (Global.paymentCardInfoList.size()>0){
                                        saved_card_txt.setText("PAY USING A SAVED CARD");
                                    }
                                }

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // Placed after the catch so the list is sized and redrawn on both success
                        // and parse failure. On a network error only the spinner closes and the
                        // list stays collapsed from init.
                        setListViewHeight();

                        adapter.notifyDataSetChanged();


                        Global.dialog.closeProgressDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Global.dialog.closeProgressDialog();
            }
        }
        ){};
        // One retry, each try with a 12.5 s timeout, since repeating this read has no side effect.
        requests.setRetryPolicy(new DefaultRetryPolicy(12500, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);
    }
    /**
     * Plain alert with one OK button that closes it and hides the keyboard from the card fields.
     */
    public void showDialog(String s) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityBookingConfirmPayByCard.this);
        alertDialog.setMessage(s);
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        hidenKeyboard();
                    }
                });
        alertDialog.show();
    }

    /**
     * Static so any context can show it. When is_gps is true the button reads "Enable" and opens
     * the location source settings before dismissing; otherwise it reads "OK" and only dismisses.
     */
    public static void showCustomAlertDialog(final Context context, String title, String explain, final boolean is_gps){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);

        Button dialog_ok_btn = (Button)dialog.findViewById(R.id.dialog_ok_btn);
        TextView titlet = (TextView)dialog.findViewById(R.id.txt_one);
        TextView explaint = (TextView)dialog.findViewById(R.id.txt_two);

        titlet.setText(title);
        explaint.setText(explain);
        if(!is_gps) {
            dialog_ok_btn.setText("OK");
        }else   dialog_ok_btn.setText("Enable");

        dialog_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(is_gps) {
                    Intent intent = new  Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                    dialog.dismiss();
                }else  dialog.dismiss();
            }
        });
        dialog.show();

    }

}
