/*
 * Lists the app's notifications. onCreate creates a Volley queue, empties the shared
 * Global.messagingList and binds it to a MessegingListViewAdapter, then getMessage fetches the
 * notifications and fills that same list in place. Because the adapter holds the list object
 * itself, the response handler only needs to refill it and call notifyDataSetChanged. A progress
 * dialog kept in Global.dialog is shown before the request and closed by either callback.
 */
package roadrunner.com.roadrunner.leftmenu.messages;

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
import roadrunner.com.roadrunner.listviewAdapter.MessegingListViewAdapter;
import roadrunner.com.roadrunner.progressDialog.CustomProgressDialog;
import roadrunner.com.roadrunner.service.Global;
import roadrunner.com.roadrunner.service.MyMesseging;

public class ActivityMessage extends Activity {
    Button left_menu_btn;
    ListView messsage_listview;
    RequestQueue queue;
    MessegingListViewAdapter mAdapter;
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.left_menu_btn) {
                ActivityMessage.this.finish();
                overridePendingTransition(R.anim.center, R.anim.bottom_out);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts the dispatch threads that Volley.newRequestQueue started in
        // onCreate for this screen.
        queue.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        queue = Volley.newRequestQueue(this);
        // Clearing before init makes the list start empty, so no rows from an earlier visit show
        // while the request is pending.
        Global.messagingList.clear();
        init();
        getMessage();
    }

    private void init() {
        left_menu_btn = (Button) findViewById(R.id.left_menu_btn);
        left_menu_btn.setOnClickListener(onClickListener);
        messsage_listview = (ListView) findViewById(R.id.messsage_listview);
        mAdapter = new MessegingListViewAdapter(this, this, R.layout.messageslist_item, Global.messagingList);
        messsage_listview.setAdapter(mAdapter);
    }

    // loads the app notifications into the message list
    public void getMessage() {
        Global.dialog = new CustomProgressDialog(this);
        Global.dialog.showProgressDialog("");
        // Only the API key is sent as a query parameter; no customer id is added.
        String url = "https://api.taxi-backend.example/api/v1/Notify/Get/CheckAppNotification?" + "APIKey=" + Global.apiKey;
        StringRequest requests = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log", response);
                try {
                    JSONObject jobj = new JSONObject(response);
                    // IsSuccess is read with getString, which turns a JSON boolean true into the
                    // text "true", so a boolean and a string value both match.
                    if (jobj.getString("IsSuccess").equals("true")) {
                        String tmp = jobj.getString("AppNotifications");

                        JSONArray jarray = new JSONArray(tmp);
                        // The list is cleared again right before refilling, so a repeated call
                        // replaces entries rather than appending.
                        Global.messagingList.clear();
                        for (int i = 0; i < jarray.length(); i++) {
                            jobj = jarray.getJSONObject(i);
                            MyMesseging info = new MyMesseging();
                            // getString throws JSONException for an absent key, which ends the
                            // loop; rows added before the failing entry stay in the list.
                            info.NotificationId = jobj.getString("NotificationId");
                            info.Title = jobj.getString("Title");
                            info.Notification = jobj.getString("Notification");
                            info.PromoCode = jobj.getString("PromoCode");
                            info.MoreInfoWebLink = jobj.getString("MoreInfoWebLink");
                            info.Category = jobj.getString("Category");
                            info.DateCreated = jobj.getString("DateCreated");
                            info.Severity = jobj.getString("Severity");
                            info.Expires = jobj.getString("Expires");
                            info.IsExpired = jobj.getString("IsExpired");
                            info.CreatedBy = jobj.getString("CreatedBy");
                            info.IsPublic = jobj.getString("IsPublic");
                            info.IsCorporate = jobj.getString("IsCorporate");
                            info.CorporateAccountId = jobj.getString("CorporateAccountId");
                            info.IsSendByPush = jobj.getString("IsSendByPush");
                            info.IsCollectByApp = jobj.getString("IsCollectByApp");
                            info.IsSendBySMS = jobj.getString("IsSendBySMS");
                            info.SMSSentDate = jobj.getString("SMSSentDate");
                            info.IsSendByEmail = jobj.getString("IsSendByEmail");
                            info.EmailSentDate = jobj.getString("EmailSentDate");
                            info.PushSentDate = jobj.getString("PushSentDate");
                            Global.messagingList.add(info);
                        }
                    } else {
                        Global.msgDialog = new showMessageDialog(ActivityMessage.this);
                        // On a reported failure the server's Message text is shown, and the list
                        // keeps what it held, which after onCreate is nothing.
                        Global.msgDialog.showDialog(jobj.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // These steps run after the try block, so the list is refreshed and the dialog
                // closed even when parsing threw.
                mAdapter.notifyDataSetChanged();
                Global.dialog.closeProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error or timeout only closes the dialog; no message is shown and the
                // list stays as it was.
                Global.dialog.closeProgressDialog();
            }
        }) {
        };
        // The timeout is 12500 ms with one retry. With the default backoff multiplier of 1, the
        // retry waits 12500 + 12500 × 1 = 25000 ms, so a dead connection takes about 37.5 s before
        // the error listener runs.
        requests.setRetryPolicy(new DefaultRetryPolicy(12500, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);
    }
}
