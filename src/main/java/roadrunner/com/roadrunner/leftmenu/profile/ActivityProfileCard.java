/*
 * Lets the user top up cash credit by card: a header row picks the amount, a list in the middle
 * shows saved cards, and a footer form takes a new card's details. The header, the saved-card
 * adapter and the footer are all placed into one ListView in init. Clicks on the radio buttons and
 * the checkbox update the credit_amount and is_Travl_point fields. On submit, sendSubmit posts a
 * JSON body built from those fields and the footer inputs at send time. One progress dialog is
 * stored in the shared Global.dialog in onCreate and reused by every submit.
 */
package roadrunner.com.roadrunner.leftmenu.profile;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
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
import roadrunner.com.roadrunner.listviewAdapter.ChoooseCardListViewAdapter;
import roadrunner.com.roadrunner.progressDialog.CustomProgressDialog;
import roadrunner.com.roadrunner.service.AppInfo;
import roadrunner.com.roadrunner.service.Global;

public class ActivityProfileCard extends Activity {
    Button left_menu_btn, submit_payment_btn;
    ListView card_listview;
    View header, footer;
    TextView add_credit_txt;
    /**
     * These sit in an inflated header view, not directly in the layout, so the click handler keeps
     * exactly one of them checked by hand.
     */
    RadioButton ten_pound_radio, twoten_pound_radio, fourten_pound_radio, sixten_pound_radio;

    /**
     * Footer inputs; their text is read only when the request body is built, not when the button
     * is tapped.
     */
    EditText cardnumber_txt, expire_month_txt, expire_year_txt, cvv_txt, issue_txt;
    CheckBox check_btn;
    ChoooseCardListViewAdapter adapter;
    /**
     * Kept in step with the checked radio button and sent as the Amount value; the default "10"
     * matches ten_pound_radio, which init checks.
     */
    public String credit_amount = "10";
    /**
     * Toggled together with check_btn so that the flag and the box always agree.
     */
    public boolean is_Travl_point = false;
    RequestQueue queue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_profile_card);
        // Created once here, then shown and closed by each sendSubmit call, so repeated submits
        // reuse the same dialog.
        Global.dialog = new CustomProgressDialog(this);
        queue = Volley.newRequestQueue(this);
        init();
        // Runs after init, because it needs add_credit_txt, which init finds in the header.
        showTheText();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the saved-card rows from Global.paymentCardInfoList in case the shared list
        // changed while this screen was in the background.
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onBackPressed() {
        // The superclass call already closes the screen; the lines after it add the same slide-out
        // animation the menu button uses.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.center, R.anim.bottom_out);
    }
    public void showTheText() {
        // Runs after init, so its text replaces the one init set. When cards exist, the view keeps
        // the GONE visibility that init gave it, so the blue text is set but not shown.
        if(Global.paymentCardInfoList.size() > 0) {
            add_credit_txt.setText("ADD CREDIT USING A SAVED CARD");
            add_credit_txt.setTextColor(Color.rgb(0, 120, 255));
        }
        else {
            add_credit_txt.setTextColor(Color.BLACK);
            add_credit_txt.setText("You haven't saved any payment cards yet. Save your cards for easier, faster bookings.");
        }
    }
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.left_menu_btn) {
                finish();
                overridePendingTransition(R.anim.center, R.anim.bottom_out);
            }
            else if (v.getId() == R.id.ten_pound_radio) {
                credit_amount = "10";
                ten_pound_radio.setChecked(true);
                twoten_pound_radio.setChecked(false);
                fourten_pound_radio.setChecked(false);
                sixten_pound_radio.setChecked(false);
            }
            else if (v.getId() == R.id.twoten_pound_radio) {
                credit_amount = "20";
                ten_pound_radio.setChecked(false);
                twoten_pound_radio.setChecked(true);
                fourten_pound_radio.setChecked(false);
                sixten_pound_radio.setChecked(false);
            }
            else if (v.getId() == R.id.fourten_pound_radio) {
                credit_amount = "40";
                ten_pound_radio.setChecked(false);
                twoten_pound_radio.setChecked(false);
                fourten_pound_radio.setChecked(true);
                sixten_pound_radio.setChecked(false);
            }
            else if(v.getId() == R.id.sixten_pound_radio) {
                credit_amount = "60";
                ten_pound_radio.setChecked(false);
                twoten_pound_radio.setChecked(false);
                fourten_pound_radio.setChecked(false);
                sixten_pound_radio.setChecked(true);
            }
            else if (v.getId() == R.id.check_btn) {
                if(is_Travl_point) {
                    check_btn.setChecked(false);
                    is_Travl_point = false;
                }
                else {
                    check_btn.setChecked(true);
                    is_Travl_point = true;
                }
            }
            else if (v.getId() == R.id.submit_payment_btn) {
                // The card data does not go in the URL; it is in the JSON body built by the
                // request's getParams.
                String url = "https://api.taxi-backend.example/api/v1/Customer/Post/AddCashCreditWithCard?APIKey=" + Global.apiKey;
                sendSubmit(url);
            }
        }
    };
    /**
     * Header and footer must be inflated and wired before addHeaderView and addFooterView at the
     * end, and those calls come before setAdapter.
     */
    private void init() {
        left_menu_btn = (Button)findViewById(R.id.left_menu_btn);
        left_menu_btn.setOnClickListener(onClickListener);
        // Inflated with a null parent, because the ListView attaches it later as a header row.
        header = getLayoutInflater().inflate(R.layout.activity_menu_profile_card_listview_header, null);
        ten_pound_radio = (RadioButton) header.findViewById(R.id.ten_pound_radio);
        twoten_pound_radio = (RadioButton) header.findViewById(R.id.twoten_pound_radio);
        fourten_pound_radio = (RadioButton) header.findViewById(R.id.fourten_pound_radio);
        sixten_pound_radio = (RadioButton) header.findViewById(R.id.sixten_pound_radio);

        ten_pound_radio.setOnClickListener(onClickListener);
        twoten_pound_radio.setOnClickListener(onClickListener);
        fourten_pound_radio.setOnClickListener(onClickListener);
        sixten_pound_radio.setOnClickListener(onClickListener);
        ten_pound_radio.setChecked(true);

        add_credit_txt = (TextView) header.findViewById(R.id.add_credit_txt);

        // Checks the shared saved-card list once at build time; showTheText looks at the same size
        // test again afterward.
        if(Global.paymentCardInfoList.size() > 0)
            add_credit_txt.setVisibility(View.GONE);
        else
            add_credit_txt.setText("You haven’t saved any payment cards yet. You’re missing out on faster booking/payments and we’ll give you 25 Travel Points for saving your card!");
        // The footer holds the new-card form and the submit button, so they scroll below the
        // saved-card rows.
        footer = getLayoutInflater().inflate(R.layout.activity_menu_profile_card_listview_footer, null);
        cardnumber_txt = (EditText) footer.findViewById(R.id.cardnumber_txt);
        expire_month_txt = (EditText) footer.findViewById(R.id.expire_month_txt);
        expire_year_txt  = (EditText) footer.findViewById(R.id.expire_year_txt);
        cvv_txt = (EditText) footer.findViewById(R.id.cvv_txt);
        issue_txt = (EditText)footer.findViewById(R.id.issue_txt);
        check_btn = (CheckBox) footer.findViewById(R.id.check_btn);
        check_btn.setOnClickListener(onClickListener);
        submit_payment_btn = (Button) footer.findViewById(R.id.submit_payment_btn);
        submit_payment_btn.setOnClickListener(onClickListener);

        card_listview = (ListView)findViewById(R.id.card_listview);
        adapter = new ChoooseCardListViewAdapter(this, this, Global.paymentCardInfoList);
        // The header goes above the adapter's rows and the footer below them, giving amount, saved
        // cards and new card in that order.
        card_listview.addHeaderView(header);
        card_listview.addFooterView(footer);
        card_listview.setAdapter(adapter);

    }
    private void sendSubmit(String url) {
        // Reuses the dialog made in onCreate instead of making a new one for each request.
        Global.dialog.showProgressDialog("");
        StringRequest requests = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // On success the screen closes with no message. A false result shows
                            // the server's Message, and a missing field goes to the catch.
                            if(jobj.getString("IsSuccess").equals("true")) {
                                finish();
                                overridePendingTransition(R.anim.center, R.anim.bottom_out);
                            }
                            else {
                                showMessageDialog d1 = new showMessageDialog(ActivityProfileCard.this);
                                d1.showDialog(jobj.getString("Message"));
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            // Parse failures and network errors both show the same credit-unknown
                            // text.
                            new showMessageDialog(ActivityProfileCard.this).showDialog(Global.creditUnknown);
                        }

                        // Closed after either branch or the catch, so the spinner is cleared even
                        // after finish() has run.
                        Global.dialog.closeProgressDialog();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Global.dialog.closeProgressDialog();
                new showMessageDialog(ActivityProfileCard.this).showDialog(Global.creditUnknown);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                AppInfo appInfo = new AppInfo(ActivityProfileCard.this);
                String guid = appInfo.GetGUID();
                params.put("Amount", credit_amount);
                params.put("CustomerGuid", guid);
                params.put("CardNumber", cardnumber_txt.getText().toString());
                params.put("CVV", cvv_txt.getText().toString());
                // Always sent as the string "true"; the checkbox state is not part of the body.
                params.put("RequestSave", "true");
                params.put("ExpiryMonth", expire_month_txt.getText().toString());
                params.put("ExpiryYear", expire_year_txt.getText().toString());
                params.put("IssueNumber", issue_txt.getText().toString());

                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // getParams here always returns a map, so the body is always its JSON form, for
                // example {"Amount":"20","CardNumber":"...",...}, with every value as a JSON
                // string, encoded as UTF-8.
                return getParams() == null ? super.getBody() : new JSONObject(getParams()).toString().getBytes(Charset.forName("UTF-8"));
            }

            @Override
            public String getBodyContentType() {
                // Matches the JSON body above, so the server is told the body is JSON rather than
                // form-encoded.
                return getParams() == null ? super.getBodyContentType() : "application/json; charset=utf-8";
            }
                };

            // The timeout stays at 12500 ms, as on the other screens, and only the retry count
            // changes.
            requests.setRetryPolicy(
                // no retry: a resent POST could take the payment twice
                new DefaultRetryPolicy(12500,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);
    }
}
