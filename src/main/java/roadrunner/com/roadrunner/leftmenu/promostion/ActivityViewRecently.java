/*
 * Shows the promotions claimed by the customer whose GUID AppInfo holds. onCreate points the
 * Global dialogs at this screen, init empties Global.viewRecentlyPromosList and gives that same
 * list to the adapter, and only when the GUID is non-empty does getActiveCustomerPromotions send
 * the API key and GUID to the server. The Volley response refills the shared list and tells the
 * adapter to redraw; the back button finishes with a slide animation and onDestroy stops the
 * queue.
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
import roadrunner.com.roadrunner.listviewAdapter.ViewRecentlyListViewAdapter;
import roadrunner.com.roadrunner.progressDialog.CustomProgressDialog;
import roadrunner.com.roadrunner.service.AppInfo;
import roadrunner.com.roadrunner.service.Global;
import roadrunner.com.roadrunner.service.ViewRecentlyPromo;

public class ActivityViewRecently extends Activity {

    Button left_menu_btn;

    /**
     * Created in onCreate and stopped in onDestroy; the customer promotions request goes through
     * it.
     */
    RequestQueue queue;

    ListView view_recently_listview;
    ViewRecentlyListViewAdapter mAdapter;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatcher threads that Volley.newRequestQueue started in onCreate.
        queue.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_recently);

        queue = Volley.newRequestQueue(this);

        // The dialogs are shared through Global, so this screen replaces them with ones bound to
        // itself before its callbacks or the GUID check use them.
        Global.dialog = new CustomProgressDialog(this);
        Global.msgDialog = new showMessageDialog(this);
        // init runs before any request so mAdapter exists when onResponse calls it, and the list
        // starts empty even if no request is sent.
        init();

        AppInfo appInfo = new AppInfo(this);
        String guid = appInfo.GetGUID();

        // With an empty GUID no request is sent; the message below is shown and the list stays
        // empty.
        if (guid.equals("") == false)
        {
            // Builds a query of the form APIKey=key&CustomerGuid=guid, which is appended after the
            // question mark of the request URL.
            String query = "APIKey=" + Global.apiKey + "&CustomerGuid=" + guid;
            getActiveCustomerPromotions(query);
        }
        else
        {
            Global.msgDialog.showDialog("you have not customerGuid id");
        }


    }
    private void init()
    {
        // Emptied before the adapter is bound so entries from a previous visit are not shown.
        Global.viewRecentlyPromosList.clear();

        left_menu_btn = (Button)findViewById(R.id.left_menu_btn);
        left_menu_btn.setOnClickListener(onClickListener);

        view_recently_listview = (ListView)findViewById(R.id.view_recently_listview);
        mAdapter = new ViewRecentlyListViewAdapter(this,this,R.layout.viewrecentlylist_item, Global.viewRecentlyPromosList);
        view_recently_listview.setAdapter(mAdapter);
    }


    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.left_menu_btn) {
                finish();
                // Called right after finish so the closing screen uses the back slide animation.
                overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);
            }
        }
    };

    public void getActiveCustomerPromotions(String urlinfo)
    {
        Global.dialog.showProgressDialog("");

        String url = "https://api.dispatch.example/api/v1/Promotion/Get/ActiveCustomerPromotions?" + urlinfo;

        StringRequest requests = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                String temp;
                Log.d("log", response);
                if (response != null) {
                    try {
                        JSONObject jobj = new JSONObject(response);

                        // getString coerces non-string values, so a JSON boolean true is read as
                        // the text true.
                        temp = jobj.getString("IsSuccess");

                        // Unlike the all-promotions screen, an IsSuccess other than true shows no
                        // message here: the list is left as it is and only the spinner is closed.
                        if (temp.equals("true"))
                        {
                            // getString on an array value returns its JSON text, which is parsed
                            // again into a JSONArray below.
                            temp = jobj.getString("Promotions");
                            if (temp != null)
                            {
                                JSONArray jarray = new JSONArray(temp);

                                // Cleared again so each response replaces the list rather than
                                // appending to it.
                                Global.viewRecentlyPromosList.clear();

                                for (int i = 0; i < jarray.length(); i++) {
                                    ViewRecentlyPromo p = new ViewRecentlyPromo();

                                    jobj = jarray.getJSONObject(i);
                                    // Each key is read with getString, so a missing key throws
                                    // JSONException, which skips the remaining items and the
                                    // notify call.
                                    p.CustomerGuid = jobj.getString("CustomerGuid");
                                    p.DateClaimed = jobj.getString("DateClaimed");
                                    p.CustomerPromotionId = jobj.getString("CustomerPromotionId");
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

                                    Global.viewRecentlyPromosList.add(p);
                                }
                            }
                            // Called whenever IsSuccess is true, including for an empty array, so
                            // an empty result redraws an empty list.
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                // Runs after the try block whether parsing succeeded or threw, so the spinner is
                // closed on any non-error response.
                Global.dialog.closeProgressDialog();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error or timeout only closes the spinner; no message is shown.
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
