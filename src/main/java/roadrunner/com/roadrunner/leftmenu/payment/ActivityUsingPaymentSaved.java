/*
 * Shows the saved card held in Global.paymentCardInfo (logo, masked last four digits, expiry) and
 * lets the user enter a CVV to add cash credit with that card's token. onCreate sets the layout,
 * rebinds the shared Global.dialog to this activity and creates a Volley queue before calling
 * init, which wires the two buttons and fills the views. Global.paymentCardInfo must be set before
 * the activity starts, because init reads its fields straight away. Pressing submit builds the
 * endpoint URL and calls sendSubmit, which posts a JSON body. On success it opens the profile
 * screen and closes this one; any failure shows a message dialog instead.
 */
package roadrunner.com.roadrunner.leftmenu.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import roadrunner.com.roadrunner.com.dialog.showMessageDialog;
import roadrunner.com.roadrunner.leftmenu.profile.ActivityProfileInfo;
import roadrunner.com.roadrunner.progressDialog.CustomProgressDialog;
import roadrunner.com.roadrunner.service.AppInfo;
import roadrunner.com.roadrunner.service.Global;

public class ActivityUsingPaymentSaved extends Activity {

    ImageView card_img;
    Button left_menu_btn;

    TextView number_txt;
    TextView expire_txt;
    EditText cvv_txt;
    Button submit_payment_btn;

    /**
     * Created in onCreate and stopped in onDestroy, so its dispatchers live only as long as this
     * screen.
     */
    RequestQueue queue;

    /**
     * Shared by both buttons and chosen by view id, so a click from any other view does nothing.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.left_menu_btn){
                finish();
                // The slide-out animation is set right after finish() so it replaces the default
                // exit transition.
                overridePendingTransition(R.anim.center,R.anim.bottom_out);
            }else if(v.getId() == R.id.submit_payment_btn){
                // The API key travels in the query string, while the payment fields go in the JSON
                // body built by the request.
                String url = "https://api.taxi-service.example/api/v1/Customer/Post/AddCashCreditWithCardToken?APIKey=" + Global.apiKey;
                sendSubmit(url);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_payment_using_payment_saved);
        // Global.dialog is shared across screens, so it is bound to this activity before
        // sendSubmit shows it.
        Global.dialog = new CustomProgressDialog(ActivityUsingPaymentSaved.this);
        queue = Volley.newRequestQueue(ActivityUsingPaymentSaved.this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop();
    }

    @Override
    public void onBackPressed() {
        // The same exit animation as the header button is applied after the back press closes the
        // screen.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.center,R.anim.bottom_out);
    }

    private void init() {
        left_menu_btn = (Button) findViewById(R.id.left_menu_btn);
        left_menu_btn.setOnClickListener(onClickListener);

        card_img = (ImageView) findViewById(R.id.card_img);
        number_txt = (TextView) findViewById(R.id.number_txt);
        expire_txt = (TextView) findViewById(R.id.expire_txt);
        cvv_txt = (EditText) findViewById(R.id.cvv_txt);

        submit_payment_btn = (Button) findViewById(R.id.submit_payment_btn);
        submit_payment_btn.setOnClickListener(onClickListener);

        // The views are filled once from the global card and are not refreshed if that object
        // changes later.
        Picasso.with(ActivityUsingPaymentSaved.this).load(Global.paymentCardInfo.LogoUrl).into(card_img);
        // All but the last four digits are masked: with Last4 "1234" the text is "Number:" and, on
        // the next line, "************1234".
        number_txt.setText("Number: \n************" + Global.paymentCardInfo.Last4);
        // Values are shown as given, with no padding: ExpiryMonth "07" and ExpiryYear "26" give
        // "Expires: 07/26".
        expire_txt.setText("Expires: " + Global.paymentCardInfo.ExpiryMonth + "/" + Global.paymentCardInfo.ExpiryYear);
    }

    /**
     * Shows the progress dialog, then queues a POST. Both listeners close the dialog, so it stays
     * up until a reply arrives or the 12.5 s timeout ends.
     */
    private void sendSubmit(String url) {
        Global.dialog.showProgressDialog("");
        StringRequest requests = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // IsSuccess is compared as text, so only the exact string "true"
                            // counts as success. A missing key throws JSONException and lands in
                            // the catch.
                            if(jobj.getString("IsSuccess").equals("true")){
                                Intent intent = new Intent(ActivityUsingPaymentSaved.this, ActivityProfileInfo.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.center,R.anim.bottom_out);
                                // Finishing after starting the profile screen keeps back
                                // navigation from returning to this form.
                                finish();
                            }else{
                                showMessageDialog d1 = new showMessageDialog(ActivityUsingPaymentSaved.this);
                                d1.showDialog(jobj.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON, or that lacks IsSuccess or Message, shows
                            // the generic credit message.
                            new showMessageDialog(ActivityUsingPaymentSaved.this).showDialog(Global.creditUnknown);
                        }
                        // Runs after either branch and after the catch, so the dialog closes for
                        // any reply the server sends.
                        Global.dialog.closeProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Global.dialog.closeProgressDialog();
                        new showMessageDialog(ActivityUsingPaymentSaved.this).showDialog(Global.creditUnknown);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                AppInfo info = new AppInfo(ActivityUsingPaymentSaved.this);
                String guid = info.GetGUID();

                params.put("Amount", Global.paymentCardInfo.Amount);
                params.put("CustomerGuid", guid);
                params.put("Token", Global.paymentCardInfo.Token);
                params.put("CVV", cvv_txt.getText().toString());

                return params;
            }

            // The parameters are sent as a JSON body
            @Override
            public byte[] getBody() throws AuthFailureError {
                // getParams never returns null here, so the same map is always serialized as a
                // JSON object in UTF-8 rather than form-encoded.
                return getParams() != null ? new JSONObject(getParams()).toString().getBytes(Charset.forName("UTF-8")) : super.getBody();
            }

            @Override
            public String getBodyContentType() {
                // Must agree with getBody so that the server reads the body as JSON.
                return getParams() != null ? "application/json; charset=utf-8" : super.getBodyContentType();
            }

        };

        // no retry: a resent POST could take the payment twice
        requests.setRetryPolicy(new DefaultRetryPolicy(12500,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Volley delivers both listeners on the main thread, which is why they can open dialogs
        // and activities directly.
        queue.add(requests);
    }
}
