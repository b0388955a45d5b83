/*
 * Logs a customer in with email and password, stores the returned profile in Global.profile and
 * sends the user to either the booking screen or the activation screen. onCreate binds
 * Global.dialog and creates a Volley queue before init wires the back button, the login button and
 * the forgot-password link. SendRequest posts the credentials and device id as JSON. When
 * IsSuccess is "true", it copies the nested Profile fields, saves the customer GUID through
 * AppInfo and branches on IsActive. The forgot-password link opens a web view screen.
 * getForgetPassword sends a GET to a given URL and shows the server's Message whether or not the
 * call succeeds.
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
import roadrunner.com.roadrunner.bookingasap.ActivityPickMeUpAsap;
import roadrunner.com.roadrunner.com.dialog.showMessageDialog;
import roadrunner.com.roadrunner.progressDialog.CustomProgressDialog;
import roadrunner.com.roadrunner.service.AppInfo;
import roadrunner.com.roadrunner.service.Global;
import roadrunner.com.roadrunner.service.Profile;

public class ActivityProfile extends Activity {

    Button left_menu_btn;
    EditText email_edittxt;
    EditText password_edittxt;
    Button login_btn;
    TextView forget_password_txt;

    RequestQueue queue;

    /**
     * One listener for three views, chosen by id: back closes the screen, login sends the request,
     * and the forgot-password text opens the web view.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.left_menu_btn){
                finish();
                overridePendingTransition(R.anim.center,R.anim.bottom_out);
            }else if(v.getId() == R.id.login_btn){
                // The API key is sent in the query string; the credentials are built later in
                // getParams.
                String url = "https://api.taxi-service.example/api/v1/Customer/Post/AppLogin?APIKey=" + Global.apiKey;
                SendRequest(url);
            }else if(v.getId() == R.id.forget_password_txt){
                Intent intent = new Intent(ActivityProfile.this, ActivityProfileWebview.class);
                startActivity(intent);
                // This activity is finished, so going back from the web view does not return to
                // the login form.
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_profile);
        // Global.dialog is bound to this activity before either request method can show it.
        Global.dialog = new CustomProgressDialog(ActivityProfile.this);
        queue = Volley.newRequestQueue(ActivityProfile.this);
        init();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.center,R.anim.bottom_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init(){

        left_menu_btn = (Button) findViewById(R.id.left_menu_btn);
        left_menu_btn.setOnClickListener(onClickListener);

        forget_password_txt = (TextView) findViewById(R.id.forget_password_txt);
        forget_password_txt.setOnClickListener(onClickListener);

        login_btn = (Button) findViewById(R.id.login_btn);
        login_btn.setOnClickListener(onClickListener);

        email_edittxt = (EditText) findViewById(R.id.email_edittxt);
        password_edittxt = (EditText) findViewById(R.id.password_edittxt);
    }

    /**
     * The progress dialog opens before the request is queued, and each listener closes it. The
     * email and password are read from the fields when Volley asks for the body, not when the
     * button is pressed.
     */
    private void SendRequest(String url) {
        Global.dialog.showProgressDialog("");

        StringRequest requests = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // Only the exact text "true" counts as success; any other value shows
                            // the server's Message.
                            if(jobj.getString("IsSuccess").equals("true")){

                                // Profile is read with getString and parsed again, which yields
                                // the same object whether the server nests it as an object or
                                // sends it as JSON text.
                                String tmp = jobj.getString("Profile");
                                JSONObject jobj1 = new JSONObject(tmp);

                                Profile p = new Profile();
                                // Each getString throws if its key is missing. That aborts the
                                // whole login before Global.profile is set, with no message to the
                                // user.
                                p.CorporateAccountId = jobj1.getString("CorporateAccountId");
                                p.CashCredit = jobj1.getString("CashCredit");
                                p.Discount = jobj1.getString("Discount");
                                p.RoadMiles = jobj1.getString("RoadMiles");
                                p.CustomerFirstName = jobj1.getString("CustomerFirstName");
                                p.CustomerLastName = jobj1.getString("CustomerLastName");
                                p.CustomerEmail = jobj1.getString("CustomerEmail");
                                p.CustomerMobile = jobj1.getString("CustomerMobile");
                                p.Password = jobj1.getString("Password");
                                p.CustomerGuid = jobj1.getString("CustomerGuid");
                                p.IsBarred = jobj1.getString("IsBarred");
                                p.IsDeleted = jobj1.getString("IsDeleted");
                                p.IsActive = jobj1.getString("IsActive");
                                p.HasPromotions = jobj1.getString("HasPromotions");

                                // Set before navigation so that the next screen can read the
                                // logged-in profile.
                                Global.profile = p;

                                AppInfo info = new AppInfo(ActivityProfile.this);
                                // The GUID is saved before branching, so it is stored on both the
                                // active and the inactive path.
                                info.setGUID(p.CustomerGuid);
                                // Only "true" counts as active. Any other value, "false" included,
                                // goes to the activation screen after the GUID is also stored as
                                // the customer id.
                                if(jobj1.getString("IsActive").equals("true")){
                                    info.setActivate();
                                    Intent intent = new Intent(ActivityProfile.this, ActivityPickMeUpAsap.class);
                                    startActivity(intent);
                                    // Finishing here keeps the login form off the back stack after
                                    // navigating away.
                                    finish();
                                }else{
                                    info.setCustomerId(p.CustomerGuid);
                                    Intent intent = new Intent(ActivityProfile.this, ActivityProfileActivateion.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }else{
                                showMessageDialog d1 = new showMessageDialog(ActivityProfile.this);
                                d1.showDialog(jobj.getString("Message"));
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged; the dialog still closes on the next
                            // line.
                            e.printStackTrace();
                        }
                        Global.dialog.closeProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Global.dialog.closeProgressDialog();
                        // A network failure or timeout is only logged, so the user sees the dialog
                        // close with no message.
                        Log.d("log", volleyError.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Rebuilt on every call, because getBody and getBodyContentType each call
                // getParams. DeviceName is always the fixed text "Android".
                Map<String, String> params = new HashMap<String, String>();
                params.put("CustomerEmail", email_edittxt.getText().toString());
                params.put("Password", password_edittxt.getText().toString());
                params.put("DeviceId", Global.device_id);
                params.put("DeviceName", "Android");

                return params;
            }

            // The parameters are sent as a JSON body
            @Override
            public byte[] getBody() throws AuthFailureError {
                // getParams never returns null here, so the credentials always go as a UTF-8 JSON
                // object rather than form fields.
                return getParams() != null ? new JSONObject(getParams()).toString().getBytes(Charset.forName("UTF-8")) : super.getBody();
            }

            @Override
            public String getBodyContentType() {
                // Must match getBody so that the server reads the body as JSON.
                return getParams() != null ? "application/json; charset=utf-8" : super.getBodyContentType();
            }
        };

        // Uses Volley's default retry count with a 12.5 s timeout, so a login that times out can
        // be sent again.
        requests.setRetryPolicy(new DefaultRetryPolicy(12500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(requests);
    }

    /**
     * Shows the progress dialog, sends a GET to the given URL and reports the server's Message in
     * a dialog; the dialog closes on every outcome.
     */
    private void getForgetPassword(String url) {
        Global.dialog.showProgressDialog("");

        StringRequest requests = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // Both branches show the server's Message the same way, so success and
                            // refusal differ only in the text the server sends.
                            if(jobj.getString("IsSuccess").equals("true")){
                                showMessageDialog d1 = new showMessageDialog(ActivityProfile.this);
                                d1.showDialog(jobj.getString("Message"));
                            }else{
                                showMessageDialog d1 = new showMessageDialog(ActivityProfile.this);
                                d1.showDialog(jobj.getString("Message"));
                            }
                        } catch (JSONException e) {
                            // A reply that cannot be parsed is only logged, and no message
                            // appears.
                            e.printStackTrace();
                        }
                        Global.dialog.closeProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // An error only closes the dialog: nothing is shown and nothing is logged.
                        Global.dialog.closeProgressDialog();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Same fields as the login request, read from the form when getParams is called.
                Map<String, String> params = new HashMap<String, String>();
                params.put("CustomerEmail", email_edittxt.getText().toString());
                params.put("Password", password_edittxt.getText().toString());
                params.put("DeviceId", Global.device_id);
                params.put("DeviceName", "Android");

                return params;
            }

            // The parameters are sent as a JSON body
            @Override
            public byte[] getBody() throws AuthFailureError {
                return getParams() != null ? new JSONObject(getParams()).toString().getBytes(Charset.forName("UTF-8")) : super.getBody();
            }

            @Override
            public String getBodyContentType() {
                return getParams() != null ? "application/json; charset=utf-8" : super.getBodyContentType();
            }

        };

        // The same 12.5 s timeout and default retry count as the login request.
        requests.setRetryPolicy(new DefaultRetryPolicy(12500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(requests);
    }
}
