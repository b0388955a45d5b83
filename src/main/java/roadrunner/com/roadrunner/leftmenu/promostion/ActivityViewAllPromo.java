/*
 * Shows the list of current promotions. onCreate points the progress and message dialogs held in
 * Global at this screen, init empties Global.promotionList and hands that same list object to the
 * adapter, and getCurrentPromotions then fetches the promotions with Volley and refills the list
 * in the response callback, so notifyDataSetChanged is enough to redraw. The back button finishes
 * the screen with a slide animation, and onDestroy stops the request queue created in onCreate.
 */
package roadrunner.com.roadrunner.leftmenu.promostion;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.com.dialog.showMessageDialog;
import roadrunner.com.roadrunner.listviewAdapter.ViewAllPromoListViewAdapter;
import roadrunner.com.roadrunner.progressDialog.CustomProgressDialog;
import roadrunner.com.roadrunner.service.Global;
import roadrunner.com.roadrunner.service.Promotions;

public class ActivityViewAllPromo extends Activity{

    Button left_menu_btn;
    ListView listview;
    ViewAllPromoListViewAdapter mAdapter;

    /**
     * Created in onCreate and stopped in onDestroy; the promotions request of this screen goes
     * through it.
     */
    RequestQueue queue;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads that Volley.newRequestQueue started in onCreate.
        queue.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_promo);
        queue = Volley.newRequestQueue(this);

        // The dialogs are shared through Global, so this screen replaces them with ones bound to
        // itself before the request callbacks use them.
        Global.dialog = new CustomProgressDialog(this);
        Global.msgDialog = new showMessageDialog(this);
        // init must run before the request is sent, because onResponse calls notifyDataSetChanged
        // on mAdapter.
        init();


        String query = "APIKey=" + Global.apiKey;
        getCurrentPromotions(query);
    }

    private void init()
    {

        left_menu_btn = (Button)findViewById(R.id.left_menu_btn);
        left_menu_btn.setOnClickListener(onClickListener);


        // Clearing before binding keeps promotions loaded on an earlier visit off the screen; the
        // adapter holds this same list object, so later adds are what it draws.
        Global.promotionList.clear();
        listview = (ListView)findViewById(R.id.listview);
        mAdapter = new ViewAllPromoListViewAdapter(this,this,R.layout.viewallpromo_listviewitem, Global.promotionList);
        listview.setAdapter(mAdapter);
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.left_menu_btn)
            {
                finish();

                // Called right after finish so the closing screen uses the back slide animation.
                overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);
            }
        }
    };

    /**
     * urlinfo is an already built query string, such as APIKey followed by the key, appended after
     * the question mark of the endpoint URL.
     */
    public void getCurrentPromotions(String urlinfo)
    {
        Global.dialog.showProgressDialog("");

        String url = "https://api.dispatch.example/api/v1/Promotion/Get/CurrentPromotions?" + urlinfo;

        StringRequest requests = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("log", response);

                String temp, temp1;

                try {
                    JSONObject jobj = new JSONObject(response);
                    // getString coerces non-string values, so a JSON boolean true arrives as the
                    // text true and is compared as a string.
                    temp = jobj.getString("IsSuccess");

                    if (temp.equals("true"))
                    {
                        // getString on an array value returns its JSON text, which is parsed again
                        // into a JSONArray here.
                        temp1 = jobj.getString("Promotions");
                        JSONArray jarray = new JSONArray(temp1);

                        // Cleared again so a response replaces the list rather than appending to
                        // it.
                        Global.promotionList.clear();

                        for (int i = 0; i < jarray.length(); i++)
                        {
                            jobj = jarray.getJSONObject(i);

                            Promotions p = new Promotions();
                            // Each key is read with getString, so a missing key throws
                            // JSONException, which skips the remaining items and the notify call
                            // below.
                            p.PromotionId = jobj.getString("PromotionId");
                            p.Title = jobj.getString("Title");
                            p.Promotion = jobj.getString("Promotion");
                            p.PromoCode = jobj.getString("PromoCode");
                            p.MoreInfoWebLink = jobj.getString("MoreInfoWebLink");
                            p.PromoImageWebLink = jobj.getString("PromoImageWebLink");
                            p.Category = jobj.getString("Category");
                            p.DateCreated = jobj.getString("DateCreated");
                            p.Type = jobj.getString("Type");
                            p.Value = jobj.getString("Value");
                            p.Starts = jobj.getString("Starts");
                            p.Expires = jobj.getString("Expires");
                            p.IsExpired = jobj.getString("IsExpired");
                            p.CreatedBy = jobj.getString("CreatedBy");
                            p.IsPublic = jobj.getString("IsPublic");
                            p.IsCorporate = jobj.getString("IsCorporate");
                            p.AllowMultiple = jobj.getString("AllowMultiple");
                            p.LimitForPromotion = jobj.getString("LimitForPromotion");
                            p.LimitForCustomer = jobj.getString("LimitForCustomer");
                            p.TriggerEmail = jobj.getString("TriggerEmail");
                            p.EmailContent = jobj.getString("EmailContent");
                            p.EmailAttachmentLink = jobj.getString("EmailAttachmentLink");

                            Global.promotionList.add(p);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        // Shows the IsSuccess value itself, for example false, in the message
                        // dialog.
                        Global.msgDialog.showDialog(temp);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // Runs after the try block whether parsing succeeded or threw, so the spinner is
                // closed on a response even when parsing fails.
                Global.dialog.closeProgressDialog();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error or timeout only closes the spinner; no message is shown and the
                // list keeps what it had.
                Global.dialog.closeProgressDialog();
            }
        }) {
        };

        // Each attempt waits five times Volley's default timeout of 2500 ms, so 12500 ms, with the
        // default retry count and backoff.
        requests.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS*5,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(requests);
    }
}
