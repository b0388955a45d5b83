/*
 * Shows and edits the signed-in customer's profile through a remote dispatch API, using Volley for
 * every call. onCreate builds a single request queue and binds the views through init. onResume
 * then fetches the profile by the stored customer GUID and device id, fills the totals and
 * editable fields, and stores the parsed Profile in Global.profile. One shared click listener
 * routes taps to one of five actions: closing, loading payment cards before opening the card
 * screen, updating the account after a password prompt, logging out, or emailing the referral
 * code. Each request shows the shared Global.dialog spinner and closes it in both its success and
 * error callbacks.
 */
package roadrunner.com.roadrunner.leftmenu.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import roadrunner.com.roadrunner.ActivityLogin;
import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.com.dialog.showMessageDialog;
import roadrunner.com.roadrunner.progressDialog.CustomProgressDialog;
import roadrunner.com.roadrunner.service.AppInfo;
import roadrunner.com.roadrunner.service.Global;
import roadrunner.com.roadrunner.service.PaymentCard;
import roadrunner.com.roadrunner.service.Profile;

public class ActivityProfileInfo extends Activity {
    Button left_menu_btn;
    LinearLayout cash_credit_rel, referral_linear;
    TextView load_miles_txt, cash_credit_txt, user_name_txt, tap_txt, personal_referral_code_txt;
    EditText firstname_txt, lastname_txt, email_txt, moible_txt;
    Button update_account_btn, logout_btn, share_icon_btn;
    /**
     * Created once in onCreate and stopped in onDestroy; all three request methods add to this
     * same queue.
     */
    RequestQueue queue;
    LinearLayout load_mile_rel;
    RelativeLayout share_rel;
    /**
     * Starts empty and is filled from the profile response; a non-empty value reveals the referral
     * section and is inserted into the share email.
     */
    String ReferralCode = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_profile_info);
        // The queue must exist before onResume runs, because onResume immediately enqueues the
        // profile request.
        queue = Volley.newRequestQueue(this);
        // Global.dialog is shared state; SendRequest relies on whichever instance was last
        // assigned here or by the other request methods.
        Global.dialog = new CustomProgressDialog(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads so queued requests are not sent after the screen is
        // gone.
        queue.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile is re-fetched on every resume, so returning from the card screen or another
        // activity refreshes the displayed values.
        AppInfo info = new AppInfo(this);
        String url = "https://api.dispatch.example/api/v1/Customer/Get/AppProfileByGUIDandDeviceId?APIKey="
                + Global.apiKey + "&CustomerGuid=" + info.GetGUID() + "&DeviceId=" + Global.device_id;
        GetProfile(url);
    }

    String firstName = "";
    private void init(){
        referral_linear = (LinearLayout) findViewById(R.id.referral_linear);
        // The referral section stays hidden until GetProfile receives a non-empty referral code.
        referral_linear.setVisibility(View.GONE);
        cash_credit_rel = (LinearLayout) findViewById(R.id.cash_credit_rel);
        cash_credit_rel.setOnClickListener(onClickListener);
        left_menu_btn = (Button) findViewById(R.id.left_menu_btn);
        left_menu_btn.setOnClickListener(onClickListener);
        load_miles_txt = (TextView)findViewById(R.id.load_miles_txt);
        cash_credit_txt = (TextView)findViewById(R.id.cash_credit_txt);
        user_name_txt = (TextView)findViewById(R.id.user_name_txt);
        firstname_txt = (EditText)findViewById(R.id.firstname_txt);
        lastname_txt = (EditText)findViewById(R.id.lastname_txt);
        email_txt = (EditText)findViewById(R.id.email_txt);
        moible_txt = (EditText)findViewById(R.id.moible_txt);
        tap_txt = (TextView) findViewById(R.id.tap_txt);
        tap_txt.setText("Tap, share & earn Travel Points if someone signs up with this code.");
        share_rel = (RelativeLayout)findViewById(R.id.share_rel);
        share_rel.setOnClickListener(onClickListener);
        personal_referral_code_txt = (TextView)findViewById(R.id.personal_referral_code_txt);
        share_icon_btn = (Button) findViewById(R.id.share_icon_btn);
        share_icon_btn.setOnClickListener(onClickListener);
        update_account_btn = (Button) findViewById(R.id.update_account_btn);
        logout_btn = (Button) findViewById(R.id.logout_btn);
        logout_btn.setOnClickListener(onClickListener);
        update_account_btn.setOnClickListener(onClickListener);
    }

    /**
     * A single listener serves all clickable views and dispatches on the view id; a view id not
     * matched by any branch does nothing.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.left_menu_btn){
                finish();
                // Plays the custom exit animation after finish so this screen slides out to the
                // bottom.
                overridePendingTransition(R.anim.center, R.anim.bottom_out);
            }else if(v.getId() == R.id.cash_credit_rel){
                AppInfo info = new AppInfo(ActivityProfileInfo.this);
                String guid = info.GetGUID();
                String url = "https://api.dispatch.example/api/v1/Customer/Get/CustomerCards?APIKEY="
                        + Global.apiKey + "&CustomerGuid=" + guid;
                // The card screen is opened only from inside the response callback, after the card
                // list has been loaded.
                getPaymentCardList(url);
            }else if(v.getId() == R.id.update_account_btn){
                showPasswordDialog(ActivityProfileInfo.this, ActivityProfileInfo.this);
            } else if(v.getId() == R.id.logout_btn){
                AppInfo info = new AppInfo(ActivityProfileInfo.this);
                // Clearing the stored GUID means later requests carry an empty customer id until
                // the user logs in again.
                info.setGUID("");
                Intent intent = new Intent(ActivityProfileInfo.this,ActivityLogin.class);
                startActivity(intent);
                // Finishing here removes the profile screen from the back stack, so pressing back
                // on the login screen does not return to it.
                finish();
            }else if(v.getId() == R.id.share_rel || v.getId() == R.id.share_icon_btn){
                Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
                // The mailto scheme limits the chooser to email apps.
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Download the Swiftcab taxi app and earn free rides!");
                intent.putExtra(Intent.EXTRA_TEXT, "Download the Swiftcab taxi app, register with my code ‘" + ReferralCode + "’ and we can both earn free rides!  \n\nMore info at http://app.swiftcab.example\n\n(Don’t forget to enter my code ‘" + ReferralCode + "’)");
                // Without this check, startActivity would throw ActivityNotFoundException on a
                // device with no email app; in that case the tap is ignored.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }

            }
        }
    };
    String number = "";
    /**
     * Builds a titleless dialog whose OK button sends the profile update, passing the text of
     * building_number_edit as the password; the context and act parameters both receive this
     * activity at the call site.
     */
    public void showPasswordDialog(Context context, Activity act){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_updateprofile);
        Button dialog_ok_btn = (Button)dialog.findViewById(R.id.dialog_ok_btn);
        Button dialog_cancel_btn = (Button)dialog.findViewById(R.id.dialog_cancel_btn);
        final EditText building_number_edit = (EditText)dialog.findViewById(R.id.building_number_edit);
        dialog_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendRequest("https://api.dispatch.example/api/v1/Customer/Post/AppUpdateProfileWithDeviceId?APIKey="
                        + Global.apiKey, building_number_edit.getText().toString());
                // The dialog is dismissed right after the request is queued; the outcome is
                // reported later by the response callbacks.
                dialog.dismiss();
            }
        });
        dialog_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Posts the edited profile as JSON. On success it shows the server message in both a dialog
     * and a toast and replaces Global.profile with the returned profile; otherwise it shows the
     * server message.
     */
    private void SendRequest(String url, final String password){
        Global.dialog.showProgressDialog("");
        StringRequest requests = new StringRequest( Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                // response
                try {
                    JSONObject jobj = new JSONObject(response);

                    // getString returns a boolean field as its text form, so a JSON true compares
                    // equal to "true".
                    if(jobj.getString("IsSuccess").equals("true")){
                        showMessageDialog ds = new showMessageDialog(ActivityProfileInfo.this);
                        ds.showDialog(jobj.getString("Message"));
                        Toast.makeText(ActivityProfileInfo.this, jobj.getString("Message"), Toast.LENGTH_LONG ).show();
                        // The nested profile is read as a string and parsed again, which works
                        // whether the server sends an object or a JSON-encoded string.
                        String tmp = jobj.getString("Profile");
                        JSONObject jobj1 = new JSONObject(tmp);
                        Profile p = new Profile();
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
                        Global.profile = p;
                    }else{
                        showMessageDialog d1 = new showMessageDialog(ActivityProfileInfo.this);
                        d1.showDialog(jobj.getString("Message"));
                    }
                } catch (JSONException e) {
                    // On a parse failure no message is shown, but the spinner below still closes
                    // because closeProgressDialog runs after the try/catch.
                    e.printStackTrace();
                }
                Global.dialog.closeProgressDialog();
            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Global.dialog.closeProgressDialog();
                        new showMessageDialog(ActivityProfileInfo.this).showDialog(Global.noAnswer);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                AppInfo info = new AppInfo(ActivityProfileInfo.this);
                params.put("DeviceId", Global.device_id);
                params.put("CustomerGuid", info.GetGUID());
                params.put("CustomerFirstName", firstname_txt.getText().toString());
                params.put("CustomerLastName", lastname_txt.getText().toString());
                params.put("CustomerEmail", email_txt.getText().toString());
                params.put("CustomerMobile", moible_txt.getText().toString());
                params.put("Password", password);
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Serializes the parameter map as a JSON object rather than form fields; because
                // getParams here always returns a map, the super branch is not reached.
                return getParams() != null ? new JSONObject(getParams()).toString().getBytes(Charset.forName("UTF-8")) : super.getBody();
            }

            @Override
            public String getBodyContentType() {
                // The content type must match the JSON body built by getBody, or the server would
                // try to parse the body as form data.
                return getParams() != null ? "application/json; charset=utf-8" : super.getBodyContentType();
            }

        };
        // Uses a 25 s initial timeout and one retry; with the default backoff multiplier of 1, the
        // retry timeout becomes 25000 + 25000 × 1 = 50000 ms.
        requests.setRetryPolicy(new DefaultRetryPolicy(25000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);
    }


    /**
     * Loads the profile into the views and Global.profile; any parse or number failure is printed
     * and leaves whatever fields were already set.
     */
    private void GetProfile(String url) {
        // Replaces the shared spinner on each call, so the later closeProgressDialog calls act on
        // this new instance.
        Global.dialog = new CustomProgressDialog(this);
        Global.dialog.showProgressDialog("");
        StringRequest requests = new StringRequest( Request.Method.GET, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                // response
                try {
                    JSONObject jobj = new JSONObject(response);

                    if(jobj.getString("IsSuccess").equals("true")){
                        String tmp = jobj.getString("Profile");
                        JSONObject jobj1 = new JSONObject(tmp);
                        Profile p = new Profile();
                        p.CorporateAccountId = jobj1.getString("CorporateAccountId");
                        p.CashCredit = jobj1.getString("CashCredit");
                        p.Discount = jobj1.getString("Discount");
                        p.RoadMiles = jobj1.getString("RoadMiles");
                        // The chained assignment stores the first name both in the Profile and in
                        // the activity field.
                        firstName = p.CustomerFirstName = jobj1.getString("CustomerFirstName");
                        p.CustomerLastName = jobj1.getString("CustomerLastName");
                        p.CustomerEmail = jobj1.getString("CustomerEmail");
                        p.CustomerMobile = jobj1.getString("CustomerMobile");
                        p.Password = jobj1.getString("Password");
                        p.CustomerGuid = jobj1.getString("CustomerGuid");
                        p.IsBarred = jobj1.getString("IsBarred");
                        p.IsDeleted = jobj1.getString("IsDeleted");
                        p.IsActive = jobj1.getString("IsActive");
                        p.HasPromotions = jobj1.getString("HasPromotions");
                        ReferralCode = jobj1.getString("ReferralCode");
                        // Only a non-empty code reveals the section; the section is never hidden
                        // again here, because init already hid it at creation.
                        if(!ReferralCode.equals("")){
                            referral_linear.setVisibility(View.VISIBLE);
                        }
                        // Global.profile is set before the view updates, so a later
                        // NumberFormatException still leaves the new profile stored.
                        Global.profile = p;
                        load_miles_txt.setText(p.RoadMiles);
                        String cashCredit = p.CashCredit;
                        Float cashCreditValue = Float.parseFloat(cashCredit);
                        // Example: CashCredit "12.5" parses to 12.5f and formats as "12.50", shown
                        // with the currency prefix; the decimal separator follows the default
                        // locale.
                        cashCredit    = String.format("%.02f",cashCreditValue);
                        cash_credit_txt.setText("£" + cashCredit);
                        String name = p.CustomerFirstName + " " + p.CustomerLastName;
                        user_name_txt.setText(name.toUpperCase());
                        firstname_txt.setText(p.CustomerFirstName);
                        lastname_txt.setText(p.CustomerLastName);
                        email_txt.setText(p.CustomerEmail);
                        moible_txt.setText(p.CustomerMobile);
                        personal_referral_code_txt.setText(ReferralCode);
                    }else{
                        showMessageDialog ds = new showMessageDialog(ActivityProfileInfo.this);
                        ds.showDialog(jobj.getString("Message"));
                    }

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
                Global.dialog.closeProgressDialog();
            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Global.dialog.closeProgressDialog();
                    }
                }
        ) {

        };
        // Same retry policy as the update request: 25 s, then 50 s on the single retry.
        requests.setRetryPolicy(new DefaultRetryPolicy(25000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);
    }

    /**
     * Rebuilds Global.paymentCardInfoList from the server and then opens the card screen.
     */
    public void getPaymentCardList(String url){
        Global.dialog = new CustomProgressDialog(this);
        Global.dialog.showProgressDialog("");
        StringRequest requests = new StringRequest( Request.Method.GET, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                // response
                Global.paymentCardInfoList.clear();
                try {
                    JSONObject jobj = new JSONObject(response);
                    if(jobj.getString("IsSuccess").equals("true")){
                        String tmp = jobj.getString("CustomerCards");
                        // A JSON null field comes back from getString as the text "null", so this
                        // check skips the array parse when the customer has no cards.
                        if(!tmp.equals("null")){
                            JSONArray jarray = new JSONArray(tmp);
                            for(int i = 0; i < jarray.length(); i++) {
                                PaymentCard card = new PaymentCard();
                                // Reuses jobj for each array element; the outer response object is
                                // not needed after this point.
                                jobj = jarray.getJSONObject(i);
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
                        }
                    }
                    // The card screen opens even when IsSuccess is not "true", and in that case it
                    // shows an empty list; it does not open if a JSONException is thrown above.
                    Intent intent = new Intent(ActivityProfileInfo.this, ActivityProfileCard.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.bottom_in, R.anim.center);
                    // Sets a shared mode flag in Global right after the card screen is started.
                    Global.Which_address_edit = 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Global.dialog.closeProgressDialog();
            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Global.dialog.closeProgressDialog();
                    }
                }
        ) {

        };
        requests.setRetryPolicy(new DefaultRetryPolicy(25000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);
    }

}
