/*
 * Lets the user pick an address from a list of either their recent ride addresses or company
 * points of interest (trains, airports, hotels), and stores the choice in the shared booking
 * state. onCreate reads the category from the intent, builds the list URL and calls getAddress,
 * which fills Global.pickupAddressList and refreshes AppAdapter. A tap on a row copies that row
 * into the pickup, destination or extra-stop fields of Global.rideBook, depending on
 * Global.current_sel_address. For recent addresses the screen closes at once; for POIs
 * getAddressWihtLocatorId first fetches the full address by locator id, overwrites those fields
 * and then closes the screen.
 */
package roadrunner.com.roadrunner.bookingasap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.progressDialog.CustomProgressDialog;
import roadrunner.com.roadrunner.service.AppInfo;
import roadrunner.com.roadrunner.service.Global;
import roadrunner.com.roadrunner.service.PickupAddress;

/**
 * Both network calls share the one RequestQueue and the static Global.dialog, and they report
 * results only through Global fields, not through an activity result.
 */
public class AsapAddressActivity extends Activity{

    String pio="";
    Button left_menu_btn;
    TextView center_txt;
    ListView address_list;
    AppAdapter mAdapter;
    List<String> address;
    /**
     * Set once in onCreate from the intent. The value "recent" changes the URL, the JSON key read,
     * the row subtitle and the click behaviour; any other value is treated as a POI category.
     */
    String POICategory="";
    /**
     * Only the top-left button is handled; it closes the screen with the slide-back animation,
     * unlike the bottom-out animation used by back and by a completed pick.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.left_menu_btn){
                finish();
                overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);
            }
        }
    };
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.center, R.anim.bottom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        // creating the instance of the request queue; it is stopped in onDestroy.
        queue = Volley.newRequestQueue(this);
        // init has to run before the category branch below, which writes to center_txt, and before
        // getAddress, whose response calls notifyDataSetChanged on mAdapter.
        init();

        /*THE POICategory value placed by the user.
        'recent means not POI address but the recent rides address.
        'else means POI category.
        */
        Intent intent = getIntent();
        // When the key is absent the default "nothing" matches no branch below, so url stays an
        // empty string.
        POICategory=pio = intent.getExtras().getString("POICategory","nothing");

        //Preparation of the url
        String url = "";
        // Recent addresses are looked up by the customer GUID from AppInfo, and at most 20 are
        // requested.
        if (POICategory.equals("recent")){
            center_txt.setText("Recent");
            AppInfo appInfo = new AppInfo(this);
            url= "https://api.booking.example/api/v1/Customer/Get/RecentRideAddresses?APIKey="+Global.apiKey+"&CustomerGuid="+appInfo.GetGUID()+"&HowMany=20";
        }
        else if (POICategory.equals("Trains")){
            center_txt.setText(POICategory);
            url = "https://api.booking.example/api/v1/Company/Get/CompanyPOIs?APIKey="+Global.apiKey+"&POICategory="+POICategory;
        }
        else if (POICategory.equals("Airports")){
            center_txt.setText(POICategory);
            url = "https://api.booking.example/api/v1/Company/Get/CompanyPOIs?APIKey="+Global.apiKey+"&POICategory="+POICategory;
        }
        else if (POICategory.equals("Hotels")){
            center_txt.setText(POICategory);
            url = "https://api.booking.example/api/v1/Company/Get/CompanyPOIs?APIKey="+Global.apiKey+"&POICategory="+POICategory;
        }
        getAddress(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop();
    }

    /**
     * Created in onCreate before init and getAddress run, and stopped in onDestroy; both request
     * methods add to it.
     */
    RequestQueue queue;
    private void init(){
        left_menu_btn = ((Button) findViewById(R.id.left_menu_btn));
        left_menu_btn.setOnClickListener(onClickListener);
        center_txt=((TextView)findViewById(R.id.center_txt));
        address_list = ((ListView)findViewById(R.id.address_list));
        address = new ArrayList<>();
        // The adapter keeps a reference to the static Global.pickupAddressList itself, not a copy,
        // so filling that list in getAddressName and calling notifyDataSetChanged is how rows
        // appear. Clearing it here empties anything left from an earlier screen before the first
        // draw.
        mAdapter = new AppAdapter(this,Global.pickupAddressList);
        address_list.setAdapter(mAdapter);
        //first remove all the pickup listaddress so new list is created.
        Global.pickupAddressList.clear();
    }
    //Volley is used to get the list
    public void getAddress(String url){
        // Global.dialog is static and replaced on each request, so both listeners close whichever
        // dialog it holds when the response arrives.
        Global.dialog = new CustomProgressDialog(AsapAddressActivity.this);
        Global.dialog.showProgressDialog("");

        Log.d("url",url);
        /*
       Volley is used to get the api response
        */
        StringRequest requests = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("log", response);
                        // The shared list must be filled before notifyDataSetChanged, which makes
                        // the ListView read getCount and the rows again.
                        getAddressName(response);
                        mAdapter.notifyDataSetChanged();
                        Global.dialog.closeProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // On failure the list is left as it was, which after init is empty.
                        Global.dialog.closeProgressDialog();
                    }
                }

        ) {

        };
        // The 1 allows one retry, and Volley grows the timeout by timeout times the backoff
        // multiplier, 1. So the first try waits 12.5 s and the retry 25 s, about
        // 37.5 s at worst before the error listener runs.
        requests.setRetryPolicy(new DefaultRetryPolicy(12500,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);
    }

    /**
     * fill the pickup address list from the JSON response
     */
    private ArrayList<String> getAddressName(String result) {
        ArrayList<String> name = new ArrayList<String>();
        // Both shared lists are cleared first, so a response replaces the earlier entries instead
        // of adding to them.
        Global.pickupAddressList.clear();
        Global.destinationAddressList.clear();
        if (result != null) {

            try {
                JSONObject jobj = new JSONObject(result);
                String CompanyPOIs ="";
                //the response is different for the recent rides and the POI Categories.
                if (POICategory.equals("recent"))
                    CompanyPOIs = jobj.getString("CustomerRecentRides");
                else
                    CompanyPOIs = jobj.getString("CompanyPOIs");
                // getString on an array value returns its JSON text, which is parsed again here
                // into a JSONArray.
                JSONArray jarray = new JSONArray(CompanyPOIs);
                for(int k=0;k<jarray.length();k++) {
                    JSONObject jobj1=jarray.getJSONObject(k);
                    PickupAddress pick = new PickupAddress();
                    // org.json's getString turns a JSON null into the text "null", which is why
                    // the recent branch below compares with that string.
                    pick.POIName =jobj1.getString("POIName");
                    if (POICategory.equals("recent")){
                        //if the POIName is "null" the first part of the display address is used instead.
                        pick.POIDisplayAddress =jobj1.getString("DisplayAddress");
                        pick.full_displayName =jobj1.getString("DisplayAddress");
                        // Example: POIName null and DisplayAddress "Station Road, Leeds" gives the
                        // name "Station Road". With no comma, the whole address becomes the name.
                        if (pick.POIName.equals("null"))
                            pick.POIName = pick.POIDisplayAddress.split(",")[0];
                    }else{
                        pick.POIDisplayAddress =jobj1.getString("POIDisplayAddress");
                        pick.full_displayName =jobj1.getString("POIDisplayAddress");
                    }
                    // The locator id is what a later tap puts into the address-details URL.
                    pick.LocatorId =jobj1.getString("LocatorId");
                    // set the flag is_pio true since the address is selected from the list.it correspond to the poi name and poi location
                    pick.is_pio = true;
                    Global.pickupAddressList.add(pick);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return name;
    }


    /**
     * Fetches full details for one locator id and writes them into the Global.rideBook fields
     * chosen by Global.current_sel_address, then closes the screen. It is called only from a row
     * tap on a POI list, after the tap has already filled the same fields from the row.
     */
    public void getAddressWihtLocatorId(String url){
        Global.dialog = new CustomProgressDialog(AsapAddressActivity.this);
        Global.dialog.showProgressDialog("");
        StringRequest requests = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d("log", response);
                            JSONObject jobj = new JSONObject(response);
                            // Success is compared as text; getString also turns a JSON boolean
                            // true into "true", so either form passes.
                            String status = jobj.getString("Success");
                            if (status.equals("true")){
                                String address_details = jobj.getString("AddressDetails");
                                JSONObject jobj1 = new JSONObject(address_details);
                                // At most one of the three branches runs. If current_sel_address
                                // matches none, nothing is written but the screen still closes.
                                if (Global.current_sel_address.equals(Global.Pickup)) {

                                    Global.rideBook.pickupAddress_locator_Id = jobj1.getString("LocatorID");
                                    Global.rideBook.pickupAddressName = jobj1.getString("POI");

                                    // Coordinates are stored only for the pickup; the other two
                                    // branches do not set them.
                                    Global.rideBook.lat = Double.parseDouble(jobj1.getString("Latitude"));
                                    Global.rideBook.lng = Double.parseDouble(jobj1.getString("Longitude"));
                                    // Keeps every comma part after the first and joins them with
                                    // ", ", dropping the single leading space of the second part.
                                    // Example: "Kings Cross, 1 Euston Road" splits to ["Kings
                                    // Cross", " 1 Euston Road"]; kk is ["", "1", "Euston",
                                    // "Road"], so dis is "1 Euston Road" and display_name is "1
                                    // Euston Road". With no comma the loop does not run and the
                                    // result is "".
                                    String[] ss = jobj1.getString("DisplayAddress").split(",");
                                    String display_name = "";
                                    for (int ii=1;ii<ss.length;ii++){
                                        if (ii==1 && ss[ii].startsWith(" ")) {
                                            String[] kk = ss[ii].split(" ");
                                            String dis = "";
                                            for (int j = 1; j < kk.length; j++) {
                                                if (j != kk.length - 1)
                                                    dis += kk[j] + " ";
                                                else
                                                    dis += kk[j];
                                            }
                                            ss[ii] = dis;
                                        }
                                        if (ii!=ss.length-1)
                                            display_name +=ss[ii]+ ", ";
                                        else
                                            display_name +=ss[ii];
                                    }

                                    Global.rideBook.pickupSubAddressName = display_name;
                                    // An empty POI name means the result is a plain street
                                    // address, so the name and subtitle are rebuilt from
                                    // StreetName and "Town, County, Postcode".
                                    if (Global.rideBook.pickupAddressName.length()<1){
                                        Global.rideBook.pickupAddressName = jobj1.getString("StreetName");
                                        Global.rideBook.pickupSubAddressName = jobj1.getString("Town")+", "+jobj1.getString("County")+", "+jobj1.getString("Postcode");
                                    }
                                }else if (Global.current_sel_address.equals(Global.Destination)) {
                                    Global.rideBook.destinationAddress_locator_Id= jobj1.getString("LocatorID");
                                    Global.rideBook.destinationAddressName = jobj1.getString("POI");
                                    // The same trimming as the pickup branch, applied to the
                                    // destination.
                                    String [] ss=jobj1.getString("DisplayAddress").split(",");
                                    String display_name="";
                                    for (int ii=1;ii<ss.length;ii++){
                                        if (ii==1 && ss[ii].startsWith(" ")) {
                                            String[] kk = ss[ii].split(" ");
                                            String dis = "";
                                            for (int j = 1; j < kk.length; j++) {
                                                if (j != kk.length - 1)
                                                    dis += kk[j] + " ";
                                                else
                                                    dis += kk[j];
                                            }
                                            ss[ii] = dis;
                                        }

                                        if (ii!=ss.length-1)
                                            display_name +=ss[ii]+ ", ";
                                        else
                                            display_name +=ss[ii];
                                    }
                                    Global.rideBook.destinationSubAddressName = display_name;
                                    if (Global.rideBook.destinationAddressName.length() < 1) {
                                        Global.rideBook.destinationAddressName = jobj1.getString("StreetName");
                                        Global.rideBook.destinationSubAddressName = jobj1.getString("Town") + ", " + jobj1.getString("County") + ", " + jobj1.getString("Postcode");
                                    }
                                } else if (Global.current_sel_address.equals(Global.Another)) {
                                    Global.rideBook.add_Address_locator_Id= jobj1.getString("LocatorID");
                                    Global.rideBook.addAddressName = jobj1.getString("POI");
                                    Global.rideBook.addAddressSubName = jobj1.getString("DisplayAddress");
                                    // The same trimming again. Its result replaces the untrimmed
                                    // DisplayAddress stored just above.
                                    String [] ss=jobj1.getString("DisplayAddress").split(",");
                                    String display_name="";
                                    for (int ii=1;ii<ss.length;ii++){
                                        if (ii==1 && ss[ii].startsWith(" ")) {
                                            String[] kk = ss[ii].split(" ");
                                            String dis = "";
                                            for (int j = 1; j < kk.length; j++) {
                                                if (j != kk.length - 1)
                                                    dis += kk[j] + " ";
                                                else
                                                    dis += kk[j];
                                            }
                                            ss[ii] = dis;
                                        }

                                        if (ii!=ss.length-1)
                                            display_name +=ss[ii]+ ", ";
                                        else
                                            display_name +=ss[ii];
                                    }
                                    Global.rideBook.addAddressSubName = display_name;

                                    // The same street-address fallback as the pickup branch, for
                                    // the extra stop.
                                    if (Global.rideBook.addAddressName.length() < 1) {
                                        Global.rideBook.addAddressName = jobj1.getString("StreetName");
                                        Global.rideBook.addAddressSubName = jobj1.getString("Town") + ", " + jobj1.getString("County") + ", " + jobj1.getString("Postcode");
                                    }
                                }
                            }
                            // The screen closes whether or not Success was "true", but it stays
                            // open if a JSONException skips this line. The dialog is closed below
                            // in both cases.
                            finish();
                            overridePendingTransition(R.anim.center, R.anim.bottom_out);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Global.dialog.closeProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        Global.dialog.closeProgressDialog();

                    }
                }

        ) {

        };
        // With one retry and a multiplier of 1, the first try waits 25 s and the retry 50 s, so up
        // to about 75 s pass before the error listener runs.
        requests.setRetryPolicy(new DefaultRetryPolicy(25000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(requests);
    }

    /**
     * Serves rows from the list handed to its constructor, here the shared
     * Global.pickupAddressList, so its count follows that list's size.
     */
    class AppAdapter extends BaseAdapter {

        ArrayList<PickupAddress> list;
        LayoutInflater inflater;

        public AppAdapter(Activity act, ArrayList<PickupAddress> plist) {
            list = plist;
            inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public PickupAddress getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across refills of the list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A row view is inflated only when the ListView has none to recycle; the holder stored
            // with setTag saves the three lookups on reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.address_textitem, parent, false);
                holder = new ViewHolder();
                holder.address_rel = ((RelativeLayout) convertView.findViewById(R.id.address_rel));
                holder.address_txt = (TextView) convertView.findViewById(R.id.address_txt);
                holder.sub_address_txt = ((TextView) convertView.findViewById(R.id.sub_address_txt));
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.address_txt.setText(list.get(position).POIName);
            // POI rows show the raw display address. Recent rows overwrite it below with the
            // trimmed form, in which the first comma part is dropped because it often repeats the
            // name.
            holder.sub_address_txt.setText(list.get(position).POIDisplayAddress);
            if (POICategory.equals("recent")){
                String display_name="";
                String[] ss = list.get(position).POIDisplayAddress.split(",");
                for (int ii=1;ii<ss.length;ii++){
                    if (ii==1 && ss[ii].startsWith(" ")) {
                        String[] kk = ss[ii].split(" ");
                        String dis = "";
                        for (int j = 1; j < kk.length; j++) {
                            if (j != kk.length - 1)
                                dis += kk[j] + " ";
                            else
                                dis += kk[j];
                        }
                        ss[ii] = dis;
                    }
                    if (ii!=ss.length-1)
                        display_name +=ss[ii]+ ", ";
                    else
                        display_name +=ss[ii];
                }
                holder.sub_address_txt.setText(display_name);
            }
            // The listener is attached again on every bind, so a recycled row view acts on the
            // position it shows now, not the one it first showed.
            holder.address_rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set for every kind of selection, not only pickups.
                    Global.asapPickUpAddress = list.get(position);
                    // url for the address details of the selected locator id
                    String url = "";
                    // Each branch copies the row's locator id, name and trimmed subtitle into its
                    // own group of rideBook fields and clears that group's building name. Only the
                    // pickup branch also copies is_pio, which getAddressName sets true for each
                    // entry it builds.
                    if (Global.current_sel_address.equals(Global.Pickup)) {
                        Global.rideBook.pickupAddress_locator_Id = Global.asapPickUpAddress.LocatorId;
                        Global.rideBook.pickupAddressName = Global.asapPickUpAddress.POIName;
                        Global.rideBook.is_pio = Global.asapPickUpAddress.is_pio;
                        Global.rideBook.pickupAddressBuildingName = "";
                        String[] ss = Global.asapPickUpAddress.full_displayName.split(",");
                        String display_name = "";
                        for (int ii=1;ii<ss.length;ii++){
                            if (ii==1 && ss[ii].startsWith(" ")) {
                                String[] kk = ss[ii].split(" ");
                                String dis = "";
                                for (int j = 1; j < kk.length; j++) {
                                    if (j != kk.length - 1)
                                        dis += kk[j] + " ";
                                    else
                                        dis += kk[j];
                                }
                                ss[ii] = dis;
                            }

                            if (ii!=ss.length-1)
                                display_name +=ss[ii]+ ", ";
                            else
                                display_name +=ss[ii];
                        }
                        Global.rideBook.pickupSubAddressName = display_name;
                        // The details URL uses the locator id just stored; getAddressWihtLocatorId
                        // sends it when the list is not recent.
                        url = "https://www.geo.example/api/v1/get/address/UK/" + Global.rideBook.pickupAddress_locator_Id + "?APIKey=" + Global.apiKey;
                    } else if (Global.current_sel_address.equals(Global.Destination)) {
                        Global.rideBook.destinationAddress_locator_Id = list.get(position).LocatorId;
                        Global.rideBook.destinationAddressName = list.get(position).POIName;
                        Global.rideBook.destinationAddressBuildingName = "";
                        String[] ss = list.get(position).full_displayName.split(",");
                        String display_name = "";
                        for (int ii=1;ii<ss.length;ii++){
                            if (ii==1 && ss[ii].startsWith(" ")) {
                                String[] kk = ss[ii].split(" ");
                                String dis = "";
                                for (int j = 1; j < kk.length; j++) {
                                    if (j != kk.length - 1)
                                        dis += kk[j] + " ";
                                    else
                                        dis += kk[j];
                                }
                                ss[ii] = dis;
                            }

                            if (ii!=ss.length-1)
                                display_name +=ss[ii]+ ", ";
                            else
                                display_name +=ss[ii];
                        }
                        Global.rideBook.destinationSubAddressName = display_name;
                        url = "https://www.geo.example/api/v1/get/address/UK/" + Global.rideBook.destinationAddress_locator_Id + "?APIKey=" + Global.apiKey;

                    } else if (Global.current_sel_address.equals(Global.Another)) {
                        Global.rideBook.add_Address_locator_Id = list.get(position).LocatorId;
                        Global.rideBook.addAddressName = list.get(position).POIName;
                        Global.rideBook.addAddressBuildingName = "";
                        String[] ss = list.get(position).full_displayName.split(",");
                        String display_name = "";
                        for (int ii=1;ii<ss.length;ii++){
                            if (ii==1 && ss[ii].startsWith(" ")) {
                                String[] kk = ss[ii].split(" ");
                                String dis = "";
                                for (int j = 1; j < kk.length; j++) {
                                    if (j != kk.length - 1)
                                        dis += kk[j] + " ";
                                    else
                                        dis += kk[j];
                                }
                                ss[ii] = dis;
                            }

                            if (ii!=ss.length-1)
                                display_name +=ss[ii]+ ", ";
                            else
                                display_name +=ss[ii];
                        }
                        Global.rideBook.addAddressSubName = display_name;
                        url = "https://www.geo.example/api/v1/get/address/UK/" + Global.rideBook.add_Address_locator_Id + "?APIKey=" + Global.apiKey;
                    }
                    // Recent rows carry a full display address, so the row data is kept as final.
                    // POI rows go through the details request, which overwrites these fields and
                    // closes the screen in its response listener.
                    if (POICategory.equals("recent")){
                        finish();
                        overridePendingTransition(R.anim.center, R.anim.bottom_out);
                    }else{
                        getAddressWihtLocatorId(url);
                    }
                }
            });
            return convertView;
        }


        //a class to hold the item view for the listview.
        class ViewHolder {
            RelativeLayout address_rel;
            TextView address_txt;
            TextView sub_address_txt;
        }

    }
}
