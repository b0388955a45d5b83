/*
 * Runs the account activation screen, where the user types a four-digit code into four separate
 * boxes and either submits it or asks for a new one. Both buttons share one click listener, which
 * reads the customer id saved by AppInfo and builds a request URL. SendRequest sends the code; on
 * success it marks the app activated and moves on to ActivityProfile. SendCodeRequest only shows
 * the server's message. Each request replaces the shared Global.dialog with a new progress dialog
 * and closes it when the Volley response or error comes back on the main thread.
 */
package roadrunner.com.roadrunner.leftmenu.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.com.dialog.showMessageDialog;
import roadrunner.com.roadrunner.progressDialog.CustomProgressDialog;
import roadrunner.com.roadrunner.service.AppInfo;
import roadrunner.com.roadrunner.service.Global;

public class ActivityProfileActivateion extends Activity {
    Button activate_btn, send_new_code_btn;
    /**
     * One box per digit; the text watchers in init move focus forward, and the click handler joins
     * the four boxes in order to form the code.
     */
    EditText first_edit, second_edit, three_edit, four_edit;
    /**
     * Created in onCreate and stopped in onDestroy, so it belongs to this one screen.
     */
    RequestQueue queue;
    /**
     * Dispatches on view id, so both buttons can share this one listener instance.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.activate_btn) {
                // The digits are joined in box order; boxes holding 1, 2, 3 and 4 give "1234". An
                // empty box simply drops out, so a partly filled form sends a shorter code such as
                // "123".
                String code = first_edit.getText().toString() + second_edit.getText().toString() + three_edit.getText().toString() + four_edit.getText().toString();
                AppInfo appInfo = new AppInfo(ActivityProfileActivateion.this);
                String customerId = appInfo.getCustomerId();
                // The code is passed through Uri.encode, so any character typed into a box is
                // percent-escaped in the query string. The customer id read from AppInfo is
                // appended as it is.
                String url = "https://api.taxi-backend.example/api/v1/Customer/Post/AppActivate?APIKey=" + Global.apiKey +"&ActivationCode=" + Uri.encode(code) +"&CustomerId=" + customerId;
                SendRequest(url);
            }
            else if (v.getId() == R.id.send_new_code_btn) {
                AppInfo appInfo = new AppInfo(ActivityProfileActivateion.this);
                String customerId = appInfo.getCustomerId();
                // Needs only the stored customer id; the server is asked to issue a fresh code,
                // and no digit box is read.
                String url = "https://api.taxi-backend.example/api/v1/Customer/GET/RequestActivationCode?APIKey=" + Global.apiKey +"&CustomerId=" +customerId;
                SendCodeRequest(url);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_activateion);
        // newRequestQueue also starts the queue, so requests added later in SendRequest and
        // SendCodeRequest are processed at once.
        queue = Volley.newRequestQueue(this);
        init();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the screen is destroyed.
        queue.stop();
    }
    private void init() {
        first_edit = (EditText) findViewById(R.id.first_edit);
        second_edit = (EditText) findViewById(R.id.second_edit);
        three_edit = (EditText) findViewById(R.id.three_edit);
        four_edit = (EditText) findViewById(R.id.four_edit);
        activate_btn = (Button) findViewById(R.id.activate_btn);
        send_new_code_btn = (Button) findViewById(R.id.send_new_code_btn);

        activate_btn.setOnClickListener(onClickListener);
        send_new_code_btn.setOnClickListener(onClickListener);
        // move focus to the next digit box once the current one is filled
        first_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs after each edit; once this box holds exactly one character, focus jumps to
                // the next box. Clearing the box (length 0) or a second character (length 2)
                // leaves focus where it is.
                if(first_edit.getText().toString().length() == 1)
                    second_edit.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        second_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule, handing focus from the second box to the third.
                if(second_edit.getText().toString().length() == 1)
                    three_edit.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        three_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The third box hands focus to the fourth; the fourth box has no watcher, so focus
                // stays there.
                if(three_edit.getText().toString().length() == 1)
                    four_edit.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Posts the activation URL with no body, since every value is in the query string. The
     * response must be JSON with an IsSuccess field, plus Message when it fails.
     */
    private void SendRequest(String url) {
        // A new dialog is stored in the shared static field, and both callbacks below close
        // whatever Global.dialog holds when they run.
        Global.dialog = new CustomProgressDialog(this);
        Global.dialog.showProgressDialog("");
        StringRequest requests = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // getString returns a JSON boolean true as the text "true", so either
                            // form counts as success. If the key is missing, it throws and lands
                            // in the catch below.
                            if (jobj.getString("IsSuccess").equals("true")) {
                                AppInfo appInfo = new AppInfo(ActivityProfileActivateion.this);
                                appInfo.setActivate();
                                Intent meIntent = new Intent(ActivityProfileActivateion.this, ActivityProfile.class);
                                startActivity(meIntent);
                                // Finishing removes this screen from the back stack, so Back from
                                // ActivityProfile does not return to code entry.
                                finish();
                            } else {
                                showMessageDialog d1 = new showMessageDialog(ActivityProfileActivateion.this);
                                d1.showDialog(jobj.getString("Message"));
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            // Any malformed reply, or a reply missing IsSuccess or Message, ends
                            // here with the shared bad-answer text.
                            new showMessageDialog(ActivityProfileActivateion.this).showDialog(Global.badAnswer);
                        }
                        // Reached on every parsed or unparsed reply, so the spinner never stays up
                        // after a response, even when finish() ran just before.
                        Global.dialog.closeProgressDialog();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts close the spinner first, then show the shared
                // no-answer text.
                Global.dialog.closeProgressDialog();
                Log.d("log", error.toString());
                new showMessageDialog(ActivityProfileActivateion.this).showDialog(Global.noAnswer);
            }
        }) {
        };
        // Waits 12500 ms before timing out and otherwise keeps Volley's default retry count and
        // backoff multiplier.
        requests.setRetryPolicy(new DefaultRetryPolicy(12500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);
    }

    /**
     * Asks for a new activation code. Success and failure both just show the server's Message, and
     * nothing is stored or navigated.
     */
    private void SendCodeRequest(String url) {
        Global.dialog = new CustomProgressDialog(this);
        Global.dialog.showProgressDialog("");
        StringRequest requests = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // Both branches show the same dialog, so IsSuccess only has to exist;
                            // a missing key still goes to the catch.
                            if (jobj.getString("IsSuccess").equals("true")) {
                                showMessageDialog d1 = new showMessageDialog(ActivityProfileActivateion.this);
                                d1.showDialog(jobj.getString("Message"));
                            } else {
                                showMessageDialog d1 = new showMessageDialog(ActivityProfileActivateion.this);
                                d1.showDialog(jobj.getString("Message"));
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            new showMessageDialog(ActivityProfileActivateion.this).showDialog(Global.badAnswer);
                        }
                        Global.dialog.closeProgressDialog();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Global.dialog.closeProgressDialog();
                Log.d("log", error.toString());
                new showMessageDialog(ActivityProfileActivateion.this).showDialog(Global.noAnswer);
            }
        }) {
        };
        requests.setRetryPolicy(new DefaultRetryPolicy(12500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);
    }

}
