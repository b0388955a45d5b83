/*
 * Shows the card selected in Global.paymentCardInfo and deletes it on the server once the user
 * enters its CVV. Setup follows the same order as the payment screen: onCreate binds Global.dialog
 * and creates the queue, then init fills the views from the global card. Tapping confirm builds
 * the parameter map (customer GUID, CVV, token) at click time and hands it to delCard, which posts
 * it as JSON. On success, entries with the same token are removed from Global.paymentCardInfoList,
 * so screens that read that list no longer show the card, and this screen closes.
 */
package roadrunner.com.roadrunner.leftmenu.payment;

import android.app.Activity;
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
import roadrunner.com.roadrunner.progressDialog.CustomProgressDialog;
import roadrunner.com.roadrunner.service.AppInfo;
import roadrunner.com.roadrunner.service.Global;

public class Activity_Profile_CardDelet extends Activity {

    ImageView card_img;
    Button left_menu_btn;

    TextView number_txt;
    TextView expire_txt;
    EditText cvv_txt;
    Button confirm_del_btn;

    RequestQueue queue;

    /**
     * Dispatches on view id: the header button closes the screen, and confirm starts the delete.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.left_menu_btn){
                finish();
                overridePendingTransition(R.anim.center,R.anim.bottom_out);
            }else if(v.getId() == R.id.confirm_del_btn){

                // The parameters are captured when confirm is pressed, so the request sends the
                // CVV the field held at that moment, even if the text changes while the request is
                // waiting.
                Map<String, String> params = new HashMap<String, String>();
                AppInfo info = new AppInfo(Activity_Profile_CardDelet.this);
                String guid = info.GetGUID();
                params.put("CustomerGuid", guid);
                params.put("CVV", cvv_txt.getText().toString());
                params.put("Token", Global.paymentCardInfo.Token);

                // The API key goes in the query string; the map above becomes the JSON body.
                String url = "https://api.taxi-service.example/api/v1/Customer/Post/DeleteCustomerCard?APIKey=" + Global.apiKey;
                delCard(url, params);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_profile_card_delet);
        Global.dialog = new CustomProgressDialog(Activity_Profile_CardDelet.this);
        queue = Volley.newRequestQueue(Activity_Profile_CardDelet.this);
        init();
    }

    private void init() {
        left_menu_btn = (Button) findViewById(R.id.left_menu_btn);
        left_menu_btn.setOnClickListener(onClickListener);

        card_img = (ImageView) findViewById(R.id.card_img);
        number_txt = (TextView) findViewById(R.id.number_txt);
        expire_txt = (TextView) findViewById(R.id.expire_txt);
        cvv_txt = (EditText) findViewById(R.id.cvv_txt);

        confirm_del_btn = (Button) findViewById(R.id.confirm_del_btn);
        confirm_del_btn.setOnClickListener(onClickListener);

        Picasso.with(Activity_Profile_CardDelet.this).load(Global.paymentCardInfo.LogoUrl).into(card_img);
        number_txt.setText("Number: \n************" + Global.paymentCardInfo.Last4);
        expire_txt.setText("Expires: " + Global.paymentCardInfo.ExpiryMonth + "/" + Global.paymentCardInfo.ExpiryYear);
    }

    /**
     * p_param is final so the anonymous request can return it from getParams. Global.dialog is
     * rebound to this activity again before it is shown.
     */
    public void delCard(String url, final Map<String, String> p_param){
        Global.dialog = new CustomProgressDialog(Activity_Profile_CardDelet.this);
        Global.dialog.showProgressDialog("");
        StringRequest requests = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            if(jobj.getString("IsSuccess").equals("true")){
                                // The card to remove is matched by its Token string rather than by
                                // object identity with Global.paymentCardInfo.
                                for(int i = 0; i < Global.paymentCardInfoList.size(); i++){
                                    if(Global.paymentCardInfo.Token.equals(Global.paymentCardInfoList.get(i).Token)){
                                        Global.paymentCardInfoList.remove(i);
                                    }
                                }
                                // No other screen is started, so closing returns to whichever
                                // activity opened this one.
                                finish();
                            }else{
                                Global.msgDialog = new showMessageDialog(Activity_Profile_CardDelet.this);
                                Global.msgDialog.showDialog(jobj.getString("Message"));
                            }
                        } catch (JSONException e) {
                            // A JSONException is only logged: no message appears, though the
                            // progress dialog still closes below.
                            e.printStackTrace();
                        }
                        Global.dialog.closeProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Global.dialog.closeProgressDialog();
                        Global.msgDialog = new showMessageDialog(Activity_Profile_CardDelet.this);
                        // Timeouts and network errors show Global.noAnswer; the dialog is kept in
                        // Global.msgDialog.
                        Global.msgDialog.showDialog(Global.noAnswer);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Returns the map built in onClick. getBody and getBodyContentType both depend on
                // it being non-null to take the JSON path.
                return p_param;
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

        // Unlike the payment request, this one keeps Volley's default retry count, so a delete
        // that times out can be sent again.
        requests.setRetryPolicy(new DefaultRetryPolicy(12500,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(requests);
    }
}
