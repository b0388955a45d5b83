/*
 * Shows the saved card held in Global.paymentCardInfo (logo, masked last four digits and expiry),
 * takes a CVV typed by the user, and pays the booking in Global.bookedInfo by POSTing the card
 * token and CVV as a JSON body through a Volley queue this activity owns. onCreate must set
 * Global.dialog and the queue before init runs, because the click handler and sendSubmit both use
 * them. On success it marks the booking as paid by card and moves to the completion screen. On a
 * failure message, an unparsable reply or a network error it stays here and shows a dialog, and
 * the back button returns to the pay-by-card screen.
 */
package roadrunner.com.roadrunner.bookconfirm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import it.sephiroth.android.library.picasso.Picasso;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.progressDialog.CustomProgressDialog;
import roadrunner.com.roadrunner.service.AppInfo;
import roadrunner.com.roadrunner.service.Global;

public class   ActivityBookingUsingPaymentSaved extends Activity {

Button left_menu_btn, submit_payment_btn;
RequestQueue queue;

ImageView card_img;
TextView number_txt, expire_txt;
EditText cvv_txt;


@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_menu_payment_using_payment_saved);
    // Global.dialog is shared static state; it is replaced here so the spinner shown by sendSubmit
    // belongs to this activity.
    Global.dialog=new CustomProgressDialog(this);

    queue = Volley.newRequestQueue(this);

    init();
}

@Override
protected void onDestroy() {
    super.onDestroy();
    // Stops the queue's dispatcher threads, which newRequestQueue started in onCreate.
    queue.stop();
}

private void init() {

    left_menu_btn = (Button) findViewById(R.id.left_menu_btn);
    left_menu_btn.setOnClickListener(onClickListener);

    card_img=(ImageView)findViewById(R.id.card_img);
    number_txt=(TextView)findViewById(R.id.number_txt);
    expire_txt=(TextView)findViewById(R.id.expire_txt);
    cvv_txt=(EditText)findViewById(R.id.cvv_txt);
    submit_payment_btn=(Button)findViewById(R.id.submit_payment_btn);
    submit_payment_btn.setOnClickListener(onClickListener);

    // Card details come only from Global.paymentCardInfo, which must be filled before this
    // activity starts. The number shows twelve asterisks plus Last4, so "4242" appears as
    // "************4242" on the line under "Number:".
    Picasso.with(this).load(Global.paymentCardInfo.LogoUrl).into(card_img);
    number_txt.setText("Number: \n" + "************"+Global.paymentCardInfo.Last4);
    // Month and year are joined with a slash as stored, so 7 and 27 give "Expires: 7/27", with no
    // zero padding.
    expire_txt.setText("Expires: " + Global.paymentCardInfo.ExpiryMonth+"/"+Global.paymentCardInfo.ExpiryYear);

}

/**
 * Uses the CVV field's window token, which is the window of this whole screen, so the keyboard
 * closes whichever field opened it.
 */
private void hidenKeyboard() {
    InputMethodManager inputMethodManager =

            (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);

    inputMethodManager.hideSoftInputFromWindow(cvv_txt.getWindowToken(), 0);
}



//global click handler for all onclick listeners
public View.OnClickListener onClickListener = new View.OnClickListener() {
    public void onClick(View v) {
        if (v.getId() == R.id.left_menu_btn) {

            // The keyboard is hidden before leaving so it does not stay open over the next screen.
            hidenKeyboard();
            Intent intent = new Intent();
            intent.setClass(ActivityBookingUsingPaymentSaved.this, ActivityBookingConfirmPayByCard.class);
            startActivity(intent);
            overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);
            // finish closes this screen, so navigation goes forward to a new pay-by-card screen
            // rather than back through the stack.
            finish();
        }
        else if(v.getId()==R.id.submit_payment_btn){

            // The API key travels in the query string, and every other field goes in the JSON body
            // built by getParams.
            String url="https://api.dispatch-backend.example/api/v1/Pay/Post/PayBookingWithCardToken?APIKey=" + Global.apiKey;

            sendSubmit(url);
        }

    }
};

private void sendSubmit(String url){

    // The spinner is closed on every callback path: after the try/catch when a reply arrives, and
    // first thing in the error listener.
    Global.dialog.showProgressDialog("");
    StringRequest myReq = new StringRequest(Request.Method.POST,
            url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("log", response);
                    try {

                        JSONObject jobj=new JSONObject(response);


                        // Success is read as the string value of IsSuccess, and any other value,
                        // such as "false", shows the server's Message. A missing IsSuccess or
                        // Message key, or a reply that is not JSON, throws JSONException and falls
                        // to the unknown-payment dialog.
                        if(jobj.getString("IsSuccess").equals("true")){

                            // The payment type is recorded in the shared booking info before the
                            // completion screen is started.
                            Global.bookedInfo.PaymentType="PAID BY CARD";

                            Intent intent = new Intent();
                            intent.setClass(ActivityBookingUsingPaymentSaved.this, ActivityBookingConfirmComplete.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);
                            finish();
                        }
                        else{

                            showDialog(jobj.getString("Message"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showDialog(Global.paymentUnknown);
                    }

                    Global.dialog.closeProgressDialog();
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The error path closes the spinner and tells the user the outcome is not
                    // known; they stay on this screen.
                    Global.dialog.closeProgressDialog();
                    showDialog(Global.paymentUnknown);
                }
            }
    ) {
        // Builds a new map on each call, and getBody and getBodyContentType both call it.
        // FareIncludingServiceCharges and PaymentReference are sent empty, and PayLinkedBooking is
        // the string "true" rather than a boolean, because every map value is a String.
        @Override
        protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<String, String>();

            final AppInfo appInfo=new AppInfo(ActivityBookingUsingPaymentSaved.this);
            String guid=appInfo.GetGUID();

            params.put("FareIncludingServiceCharges", "");
            params.put("BookingReference", Global.bookedInfo.BookingReference);
            params.put("PaymentReference", "");
            params.put("CustomerGuid", guid);
            params.put("Token", Global.paymentCardInfo.Token);
            // The CVV is sent exactly as typed, with no length or digit check in this method.
            params.put("CVV", cvv_txt.getText().toString());
            params.put("PayLinkedBooking","true");


            return params;
        }

        // send the params as a JSON body instead of form data
        @Override
        public byte[] getBody() throws AuthFailureError {
            // getParams here never returns null, so the body is always the JSON object, such as
            // {"CVV":"123",...}, encoded as UTF-8.
            if(getParams()!=null)
                return new JSONObject(getParams()).toString().getBytes(Charset.forName("UTF-8"));


            return super.getBody();
        }

        @Override
        public String getBodyContentType() {

            // Uses the same test as getBody, so the declared content type always matches the JSON
            // body.
            if(getParams()!=null)
                return "application/json; charset=utf-8";

            return super.getBodyContentType();
        }
    };

    // 12500 ms timeout and no retry: a resent POST could take the payment twice.
    myReq.setRetryPolicy(new DefaultRetryPolicy(12500, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));



    queue.add(myReq);

}

/**
 * Shows a modal message with a single OK button, used both for server messages and for the
 * unknown-payment text.
 */
public void showDialog(String message) {


    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);


    alertDialog.setTitle("RoadRunner");

    alertDialog.setMessage(message);


    alertDialog.setPositiveButton("OK",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling closes the dialog, and the keyboard is then hidden so the user
                    // sees the whole screen after the message.
                    dialog.cancel();

                    hidenKeyboard();


                }
            });

    alertDialog.show();

}


}
