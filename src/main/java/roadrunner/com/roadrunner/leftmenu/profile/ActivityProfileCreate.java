/*
 * Runs the sign-up form. It gathers name, contact, password and an optional referral code, and
 * posts them as a JSON body along with the device id from Global. On success, the customer id the
 * server returns is saved through AppInfo and the activation screen is opened, which reads that id
 * to send the code. A link opens ActivityAbout, and the menu button closes the screen. One
 * progress dialog, stored in the shared Global.dialog in onCreate, covers each request.
 */
package roadrunner.com.roadrunner.leftmenu.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import roadrunner.com.roadrunner.leftmenu.ActivityAbout;
import roadrunner.com.roadrunner.progressDialog.CustomProgressDialog;
import roadrunner.com.roadrunner.service.AppInfo;
import roadrunner.com.roadrunner.service.Global;

public class ActivityProfileCreate extends Activity {
    Button left_menu_btn, create_account_btn;
    /**
     * All fields are read only when getParams builds the body, so edits made after tapping create
     * are still picked up, as long as they come before the body is built.
     */
    EditText firstname_txt, lastname_txt, email_txt, moible_txt, password_txt, re_password_txt, refferal_edittext;
    TextView privacy_policy_txt;
    RequestQueue queue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_profile_signup);
        // Made once here and reused for each tap on create, instead of made per request.
        Global.dialog = new CustomProgressDialog(this);
        queue = Volley.newRequestQueue(this);
        init();
    }
    /**
     * A single listener for the menu button, the create button and the privacy text, told apart by
     * view id.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.left_menu_btn) {
                finish();
                overridePendingTransition(R.anim.center, R.anim.bottom_out);

            } else if (v.getId() == R.id.create_account_btn) {
                // The URL carries only the API key; every profile field goes in the JSON body
                // built below.
                String url = "https://api.taxi-backend.example/api/v1/Customer/Post/AppCreateNewProfileWithDeviceId?APIKey=" + Global.apiKey;
                SendRequest(url);
            } else if (v.getId() == R.id.privacy_policy_txt) {
                // Opened on top with a slide-in animation. This screen is not finished, so Back
                // returns to the filled form.
                Intent meIntent = new Intent(ActivityProfileCreate.this, ActivityAbout.class);
                startActivity(meIntent);
                overridePendingTransition(R.anim.bottom_in, R.anim.center);
            }
        }
    };
    private void init() {
        left_menu_btn = (Button) findViewById(R.id.left_menu_btn);
        left_menu_btn.setOnClickListener(onClickListener);

        firstname_txt = (EditText) findViewById(R.id.firstname_txt);
        lastname_txt = (EditText) findViewById(R.id.lastname_txt);
        email_txt = (EditText) findViewById(R.id.email_txt);
        moible_txt = (EditText) findViewById(R.id.moible_txt);
        password_txt = (EditText) findViewById(R.id.password_txt);

        re_password_txt = (EditText) findViewById(R.id.re_password_txt);
        refferal_edittext = (EditText) findViewById(R.id.refferal_edittext);
        privacy_policy_txt = (TextView) findViewById(R.id.privacy_policy_txt);
        privacy_policy_txt.setOnClickListener(onClickListener);
        create_account_btn = (Button) findViewById(R.id.create_account_btn);
        create_account_btn.setOnClickListener(onClickListener);
    }
    /**
     * Posts the sign-up body. The reply must be JSON with IsSuccess, plus CustomerId on success or
     * Message on failure.
     */
    private void SendRequest(String url) {
        Global.dialog.showProgressDialog("");
        StringRequest requests = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // A success reply without CustomerId throws at the next line and is
                            // reported as a bad answer, and no id is stored.
                            if(jobj.getString("IsSuccess").equals("true")) {

                                // This id must be saved before the activation screen starts, since
                                // that screen reads it from AppInfo for both of its requests.
                                String tmp = jobj.getString("CustomerId");
                                AppInfo appInfo = new AppInfo(ActivityProfileCreate.this);
                                appInfo.setCustomerId(tmp);
                                // Finishing after starting activation drops the sign-up form from
                                // the back stack.
                                Intent meIntent = new Intent(ActivityProfileCreate.this, ActivityProfileActivateion.class);
                                startActivity(meIntent);
                                finish();

                            } else  {
                                showMessageDialog d1 = new showMessageDialog(ActivityProfileCreate.this);
                                d1.showDialog(jobj.getString("Message"));
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            // Reached when the reply is not JSON or lacks a field that was read.
                            new showMessageDialog(ActivityProfileCreate.this).showDialog(Global.badAnswer);
                        }

                        Global.dialog.closeProgressDialog();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Closes the shared spinner before showing the no-answer text for timeouts and
                // network errors.
                Global.dialog.closeProgressDialog();
                new showMessageDialog(ActivityProfileCreate.this).showDialog(Global.noAnswer);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Cash credit and discount are always sent as "0", and the device name is always
                // "Android"; the rest comes from the form fields and Global.device_id.
                Map<String, String> params = new HashMap<>();
                params.put("DeviceId", Global.device_id);
                params.put("DeviceName", "Android");
                params.put("CashCredit", "0");
                params.put("Discount", "0");
                params.put("CustomerFirstName", firstname_txt.getText().toString());
                params.put("CustomerLastName", lastname_txt.getText().toString());
                params.put("CustomerEmail", email_txt.getText().toString());
                params.put("CustomerMobile", moible_txt.getText().toString());
                params.put("Password", password_txt.getText().toString());
                params.put("PasswordConfirm", re_password_txt.getText().toString());
                // The ReferralCode key is left out completely when the box is empty, rather than
                // sent as an empty string.
                if(!refferal_edittext.getText().toString().equals(""))
                    params.put("ReferralCode", refferal_edittext.getText().toString());
                return params;
            }
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The map is never null here, so the body is always the UTF-8 JSON form of the
                // params, with every value as a string.
                return getParams() == null ? super.getBody() : new JSONObject(getParams()).toString().getBytes(Charset.forName("UTF-8"));
            }
            @Override
            public String getBodyContentType() {
                return getParams() == null ? super.getBodyContentType() : "application/json; charset=utf-8";
            }
        };
        // 12500 ms timeout, with Volley's default retry count and backoff multiplier.
        requests.setRetryPolicy(
                new DefaultRetryPolicy(12500,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);
    }

}
