/*
 * Lists the customer's future bookings. onCreate builds a Volley queue and has init empty the
 * shared Global.myBookingList and bind it to a MyBookingListViewAdapter. It then builds the query
 * from the API key and the customer GUID from AppInfo and passes it to getMyBooking. The response
 * handler refills that same list in place and notifies the adapter, while a progress dialog kept
 * in Global.dialog covers the request. Server-reported failures and network errors are each shown
 * in a message dialog.
 */
package roadrunner.com.roadrunner.leftmenu.mybookings;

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
import roadrunner.com.roadrunner.listviewAdapter.MyBookingListViewAdapter;
import roadrunner.com.roadrunner.progressDialog.CustomProgressDialog;
import roadrunner.com.roadrunner.service.AppInfo;
import roadrunner.com.roadrunner.service.Global;
import roadrunner.com.roadrunner.service.MyBooking;

public class ActivityMyBooking extends Activity {
    Button left_menu_btn;
    RequestQueue queue;
    ListView booking_listview;
    MyBookingListViewAdapter mAdapter;
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.left_menu_btn) {
                ActivityMyBooking.this.finish();
                overridePendingTransition(R.anim.center, R.anim.bottom_out);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts the dispatch threads that this screen's own queue started.
        queue.stop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_booking);
        queue = Volley.newRequestQueue(this);
        init();
        AppInfo info = new AppInfo(this);
        // The GUID is sent as CustomerGuid, the only customer-specific part of the request.
        String guid = info.GetGUID();
        // Example: with key K and GUID G the query is "APIKey=K&CustomerGuid=G", which
        // getMyBooking appends after the "?" of the endpoint.
        String query = "APIKey=" + Global.apiKey + "&CustomerGuid=" + guid;
        getMyBooking(query);
    }

    private void init() {
        // Clearing before the adapter is built means the list starts empty while the request is in
        // flight.
        Global.myBookingList.clear();
        left_menu_btn = (Button) findViewById(R.id.left_menu_btn);
        left_menu_btn.setOnClickListener(onClickListener);
        booking_listview = (ListView) findViewById(R.id.booking_listview);
        mAdapter = new MyBookingListViewAdapter(this, this, R.layout.mybooking_listvieitem, Global.myBookingList);
        booking_listview.setAdapter(mAdapter);
    }

    public void getMyBooking(final String query) {
        Global.dialog = new CustomProgressDialog(this);
        Global.dialog.showProgressDialog("");
        String url = "https://api.taxi-backend.example/api/v1/Customer/Get/CustomerFutureBookings?" + query;
        StringRequest requests = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("log", response);
                // Clearing at the top of the handler means a failed or empty reply leaves no stale
                // rows.
                Global.myBookingList.clear();
                try {
                    JSONObject jobj = new JSONObject(response);
                    if (jobj.getString("IsSuccess").equals("true")) {
                        String tmp = jobj.getString("AppBookingSummaryList");
                        // getString renders a JSON null as the text "null", so this check skips
                        // parsing when the server sends no list, and the list stays empty.
                        if (!tmp.equals("null")) {
                            JSONArray jarray = new JSONArray(tmp);
                            Global.myBookingList.clear();
                            for (int i = 0; i < jarray.length(); i++) {
                                jobj = jarray.getJSONObject(i);
                                MyBooking info = new MyBooking();
                                // Each field is read with getString; a missing key throws
                                // JSONException, which ends the loop with only the earlier
                                // bookings kept.
                                info.BookingGuid = jobj.getString("BookingGuid");
                                info.BookingStatus = jobj.getString("BookingStatus");
                                info.BookingReference = jobj.getString("BookingReference");
                                info.PickupDateTime = jobj.getString("PickupDateTime");
                                info.PickupDisplayAddress = jobj.getString("PickupDisplayAddress");
                                info.DestinationDisplayAddress = jobj.getString("DestinationDisplayAddress");
                                info.WayPointsDisplayAddressesArray = jobj.getString("WayPointsDisplayAddressesArray");
                                info.VehicleName = jobj.getString("VehicleName");
                                info.FareTotalInclusive = jobj.getString("FareTotalInclusive");
                                info.PaymentType = jobj.getString("PaymentType");
                                info.PaymentStatus = jobj.getString("PaymentStatus");
                                info.ShowTrackingLink = jobj.getString("ShowTrackingLink");
                                info.TrackingLink = jobj.getString("TrackingLink");
                                info.CustomerName = jobj.getString("CustomerName");
                                Global.myBookingList.add(info);
                            }
                        }
                    } else {
                        Global.msgDialog = new showMessageDialog(ActivityMyBooking.this);
                        // When IsSuccess is anything other than "true", the server's Message text
                        // is shown over an empty list.
                        Global.msgDialog.showDialog(jobj.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so the list is refreshed and the dialog closed even if
                // parsing threw.
                mAdapter.notifyDataSetChanged();
                Global.dialog.closeProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error or timeout closes the dialog and says so; the list stays as
                // cleared in init.
                Global.dialog.closeProgressDialog();
                new showMessageDialog(ActivityMyBooking.this).showDialog(Global.noAnswer);
            }
        }) {
        };
        // The timeout is 12500 ms with one retry. With the default multiplier of 1 the retry's
        // timeout becomes 25000 ms, about 37.5 s in all before the error listener shows
        // Global.noAnswer.
        requests.setRetryPolicy(new DefaultRetryPolicy(12500, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);
    }

}
