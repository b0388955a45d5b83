/*
 * Lets the user pick an address for a ride booking, either by search or by choosing a category of
 * places. Typing more than three characters sends a suggestion request, and the find button sends
 * a full search; both replies are parsed into the shared Global.pickupAddressList, which
 * AppAdapter displays. Tapping a row copies that entry into the Global.rideBook fields for the
 * slot named by Global.current_sel_address (pickup, destination or another stop). For "asap"
 * bookings the screen then closes; otherwise a building-number dialog appears, and a lookup by
 * locator id rewrites the same fields before the screen closes. The static act and queue let the
 * static dialog and lookup methods reach the current screen, and is_search_button keeps late
 * suggestion replies from overwriting search results.
 */
package roadrunner.com.roadrunner.bookingasap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.com.dialog.showMessageDialog;
import roadrunner.com.roadrunner.progressDialog.CustomProgressDialog;
import roadrunner.com.roadrunner.service.Global;
import roadrunner.com.roadrunner.service.PickupAddress;
import roadrunner.com.roadrunner.verifynetwork.Reachability;

public class ActivityChooseAddress extends Activity{
	/**
	 * Static so the static methods showBuildingNumberDig and getAddressWihtLocatorId can show
	 * dialogs on, and finish, the current screen; it is only valid after onCreate has run.
	 */
	static Activity act;
	Button left_menu_btn; 
	RelativeLayout search_address_rel;
	Button find_address_btn;
	EditText address_edit;
	
	RelativeLayout recent_address_rel;
	RelativeLayout local_train_station_rel;
	RelativeLayout airport_rel;
	RelativeLayout local_hotel_rel;
	
	
	/**
	 * Set true by the find button and reset to false on every text change; while it is true,
	 * suggestion replies are discarded so a slow reply cannot replace the full search results.
	 */
	boolean is_search_button=false;
 
	
	ListView search_address_listview;
	AppAdapter mAdapter;
	boolean is_search_click=false;
	static RequestQueue queue;
	ImageView del_img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookingasap_chooseaddress);
	   	// Static because getAddressWihtLocatorId is static and adds its request to this queue.
	   	// An earlier visit's queue is stopped as it is replaced, so its threads end.
	   	if (queue != null)
	   		queue.stop();
	   	queue = Volley.newRequestQueue(this);
	   	act=this;
	   	// Checks isReceiving first so the reachability receiver is registered only once, even when
	   	// this screen is opened again.
	   	if(!Reachability.reachability.isReceiving)
		{ Reachability.registerReachability(this);
		}
	   	// The list is shared and outlives this screen, so it is emptied before the adapter wraps
	   	// it; otherwise the last visit's results would show.
	   	Global.pickupAddressList.clear();
		init();
	}
	
	
	private void init()
	{
		left_menu_btn=(Button)findViewById(R.id.left_menu_btn);
		left_menu_btn.setOnClickListener(onClickListener);
		
		
		search_address_rel=(RelativeLayout)findViewById(R.id.search_address_rel);
		search_address_rel.setOnClickListener(onClickListener);
		
		find_address_btn=(Button)findViewById(R.id.find_address_btn);
		find_address_btn.setOnClickListener(onClickListener);
		// Gray marks text too short to search; afterTextChanged turns it black once the text is
		// longer than three characters.
		find_address_btn.setBackgroundColor(Color.GRAY);
		
		address_edit=(EditText)findViewById(R.id.address_edit);
		
		
		
		search_address_listview=(ListView)findViewById(R.id.search_address_listview);
		// The adapter keeps a reference to Global.pickupAddressList itself, so every later clear
		// or add on that list shows up after notifyDataSetChanged.
		mAdapter=new AppAdapter(this,Global.pickupAddressList);
		search_address_listview.setAdapter(mAdapter);
		
		del_img=(ImageView)findViewById(R.id.del_img);
		del_img.setOnClickListener(onClickListener);
		// Hidden until the query is long enough to search; it becomes visible in afterTextChanged
		// and is hidden again when the text gets short.
		del_img.setVisibility(View.GONE);
		
		
		
		recent_address_rel=(RelativeLayout)findViewById(R.id.recent_address_rel);
		local_train_station_rel=(RelativeLayout)findViewById(R.id.local_train_station_rel);
		airport_rel=(RelativeLayout)findViewById(R.id.airport_rel);
		local_hotel_rel=(RelativeLayout)findViewById(R.id.local_hotel_rel);
		
		recent_address_rel.setOnClickListener(onClickListener);
		local_train_station_rel.setOnClickListener(onClickListener);
		airport_rel.setOnClickListener(onClickListener);
		local_hotel_rel.setOnClickListener(onClickListener);
		
	
		
		address_edit.addTextChangedListener(new TextWatcher(){
			   
			
            // Runs after every edit, including the setText("") done by the delete icon. With no
            // connection it only shows the alert and leaves the list, button and icon as they are.
            public void afterTextChanged(Editable s) {
            	 ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
       		     NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
       		     if (activeNetwork != null && activeNetwork.isConnected()) 
	    		 {
            		 // Any new typing re-enables suggestion results that an earlier find-button
            		 // search had blocked.
            		 is_search_button=false;
		 			 String ss=address_edit.getText().toString();
		 			 
		 			// Only four or more characters send a request: "Mill" does, while "Mil" clears
		 			// the list and greys the button.
		 			if(ss.length()>3)
		 			{ 
		 				try 
		 				{
		 					find_address_btn.setBackgroundColor(Color.BLACK);
		 					del_img.setVisibility(View.VISIBLE);
		 					// Encoding keeps spaces and symbols valid in the query string, so "10
		 					// Mill Lane" is sent as "10+Mill+Lane".
		 					ss=URLEncoder.encode(ss, "UTF-8");
		 					Log.d("utf8", ss);
		 					// The suggestion request passes 20 as the count and the current
		 					// Global.lat and Global.lnt so results can be biased near the user.
		 					String url="https://www.mapapis.com/api/v1/suggest/addresses/UK/?howmay=20&useboundary=0&usebias=1&query="+ss+"&latitude="+Double.toString(Global.lat)+"&longitude="+Double.toString(Global.lnt)+"&APIKey="+Global.apiKey;
		 					getAddress(url);
		 				}
		 				catch (UnsupportedEncodingException e) 
		 				{
		 					e.printStackTrace();
		 				}
		 				
		 			}
		 			else 
		 			{
		 				// Short or emptied text resets the screen to its idle state: gray button,
		 				// empty list, no delete icon.
		 				find_address_btn.setBackgroundColor(Color.GRAY);
		 				Global.pickupAddressList.clear();
		 				mAdapter.notifyDataSetChanged();
		 				del_img.setVisibility(View.GONE);
		 			}
		 		}
		 		else
		 		{
		 			showCustomAlertDialog(ActivityChooseAddress.this,"Alert","This application requires an Internet connection. Please ensure you are connected to the Internet and that you have enabled Location Services",false);	
		 		}
            }
  		   		
  			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
  			}
  				
  			public void onTextChanged(CharSequence s, int start, int before,int count) {
  			
  			}	   		   		
  		});
		
	}
		/**
		 * Sends a suggestion GET for each qualifying keystroke. The progress dialog is created but
		 * never shown, so typing is not interrupted. A reply replaces the list only while
		 * is_search_button is false, and errors are only logged, so the list keeps its previous
		 * entries.
		 */
		public void getAddress(String url)
		 {
			 Global.dialog=new CustomProgressDialog(this);
			  Log.d("url", url);
		    StringRequest requests = new StringRequest(Method.GET, url, 
		    new Response.Listener<String>() 
		    {
		        @Override
		        public void  onResponse(String response) 
		        {
		            Log.d("log", response);
		           // The flag is read when the reply arrives, not when it is sent, so a suggestion
		           // sent before the find button was pressed is dropped.
		           if(!is_search_button)
		           {
			        Global.pickupAddressList.clear();
		            getAddressName(response);
		            mAdapter.notifyDataSetChanged();
		            }
		            
		        }
		    }, 
		    new Response.ErrorListener() 
		    {
		        @Override
		        public void onErrorResponse(VolleyError volleyError) 
		        {
		            Log.d("log", volleyError.toString());
		        }
		    }){

	      };
	      // Each attempt waits up to 25000 ms, with Volley's default retry count and backoff
	      // multiplier.
	      requests.setRetryPolicy(new DefaultRetryPolicy(
				  25000,
		            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
		           DefaultRetryPolicy. DEFAULT_BACKOFF_MULT));	 
		    queue.add(requests);
		 }
		 
		 
		 /**
		  * Sends the full search started by the find button. Unlike getAddress it shows the
		  * progress dialog, and both the success and the error listener close it, so the dialog
		  * does not stay on screen after a failed request.
		  */
		 public void getSerachAddress(String url)
		 {
			 Global.dialog=new CustomProgressDialog(this);
			 Global.dialog.showProgressDialog("");
			  Log.d("url", url);
		    StringRequest requests = new StringRequest(Method.GET, url, 
		    new Response.Listener<String>() 
		    {
		        @Override
		        public void  onResponse(String response) 
		        {
		            Log.d("log", response);
		           
			        // Clearing before parsing makes the reply replace, not add to, whatever is in
			        // the list.
			        Global.pickupAddressList.clear();
		            getSearchAddressName(response);
		            mAdapter.notifyDataSetChanged();
		            Global.dialog.closeProgressDialog();
		        }
		    }, 
		    new Response.ErrorListener() 
		    {
		        @Override
		        public void onErrorResponse(VolleyError volleyError) 
		        {
		            Log.d("log", volleyError.toString());
		            Global.dialog.closeProgressDialog();
		        }
		    }){

	      };
	      requests.setRetryPolicy(new DefaultRetryPolicy(
				  25000,
		            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
		           DefaultRetryPolicy. DEFAULT_BACKOFF_MULT));	 
		    queue.add(requests);
		 }
		 
	

		 /**
		  * Parses a suggestion reply, which is a bare JSON array, appending one PickupAddress per
		  * element to Global.pickupAddressList; the returned list itself gets no entries. An empty
		  * array clears the list and refreshes the view. If a JSONException occurs partway
		  * through, the entries parsed before it stay in the list.
		  */
		 private ArrayList<String> getAddressName(String result) {
		        ArrayList<String> items = new ArrayList<String>();
		        if (result != null) {
		            try {
		                JSONArray jarray = new JSONArray(result);
		                if (jarray.length() > 0) {

		                    for (int i = 0; i < jarray.length(); i++) {

		                        JSONObject jobj = jarray.getJSONObject(i);
		                        PickupAddress pick=new PickupAddress();
		                        // DisplayAddress is split on commas: the first part becomes
		                        // POIName and the rest are rejoined with ", ". For "Mill Lane,
		                        // Ashford, Kent" that gives POIName "Mill Lane" and display "
		                        // Ashford,  Kent", because each part keeps its own leading space.
		                        String[] ss=jobj.getString("DisplayAddress").split(",");
		                        pick.POIName=ss[0];
		                      
		                        String display_name="";
		                        for(int ii=1;ii<ss.length;ii++)
		                        {
		                        	if(ii!=(ss.length-1))
		                        		display_name=display_name+ss[ii]+", ";
		                        	else
		                        		display_name=display_name+ss[ii];
		                        }
		                        pick.POIDisplayAddress=display_name;
		                        pick.LocatorId=jobj.getString("LocatorID");
		                        pick.is_pio=false;
		                        // Coordinates arrive as strings and are parsed here; only
		                        // JSONException is caught around this loop.
		                        pick.lat=Double.parseDouble(jobj.getString("Latitude"));
		                        pick.lng=Double.parseDouble(jobj.getString("Longitude"));
		                        Global.pickupAddressList.add(pick);
		                        
		                       
		                                           }
		                } else {
		                 	Global.pickupAddressList.clear();
		    		        mAdapter.notifyDataSetChanged();  
		                	
		                }
		            } catch (JSONException e) {
		                e.printStackTrace();
		            }
		        }
		        return items;
		    }
		 
		 
		 
		 /**
		  * Parses a full-search reply, which is a JSON object with a Success flag compared as the
		  * string "true". On success, Addresses holds an array, or the string "null" when nothing
		  * matched, in which case the list stays empty because the caller cleared it. On failure
		  * the list is cleared and ErrMessage is shown in a message dialog.
		  */
		 private ArrayList<String> getSearchAddressName(String result) {
		        ArrayList<String> items = new ArrayList<String>();
		        if (result != null) {
		            try {
		            	JSONObject jobj = new JSONObject(result);
		            	if (jobj.getString("Success").equals("true")) 
		                {
		            		String tmp=jobj.getString("Addresses");
		            		if(!tmp.equals("null"))
		            		{
		            			JSONArray jarray = new JSONArray(tmp);
			                    for (int i = 0; i < jarray.length(); i++) {

			                        JSONObject jobj1 = jarray.getJSONObject(i);
			                        PickupAddress pick=new PickupAddress();
			                        // Same comma split as getAddressName: the first part is the
			                        // name, and the remaining parts form the display address.
			                        String[] ss=jobj1.getString("DisplayAddress").split(",");
			                        pick.POIName=ss[0];
			                      
			                        String display_name="";
			                        for(int ii=1;ii<ss.length;ii++)
			                        {
			                        	if(ii!=(ss.length-1))
			                        		display_name=display_name+ss[ii]+", ";
			                        	else
			                        		display_name=display_name+ss[ii];
			                        }
			                        pick.POIDisplayAddress=display_name;
			                        pick.LocatorId=jobj1.getString("LocatorID");
			                        pick.is_pio=false;
			                        pick.lat=Double.parseDouble(jobj1.getString("Latitude"));
			                        pick.lng=Double.parseDouble(jobj1.getString("Longitude"));
			                        Global.pickupAddressList.add(pick);
			                        
			                       
			                                           }
		            		}
		            		
		                } else {
		                   Global.pickupAddressList.clear();
		                   mAdapter.notifyDataSetChanged();
		                   
		                   String err=jobj.getString("ErrMessage");
		                   Global.msgDialog=new showMessageDialog(this);
		            	   Global.msgDialog.showDialog(err);
		                }
		                
		            	
		                
		            } catch (JSONException e) {
		                e.printStackTrace();
		            }
		        }
		        return items;
		    }
		 
		 /**
		  * Asks for a building number after a row is tapped on a non-"asap" booking. OK stores the
		  * text in the building-name field of the slot named by Global.current_sel_address, then
		  * fetches that slot's full details by the locator id the row tap stored. If no slot
		  * matches, OK only closes the dialog. Cancel closes it without changes, leaving the row's
		  * values in rideBook and this screen open.
		  */
		 public static void showBuildingNumberDig( Context context,final Activity act)
			{
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_buildingnumber);
				
				final Button dialog_ok_btn=(Button)dialog.findViewById(R.id.dialog_ok_btn);
				Button dialog_cancel_btn=(Button)dialog.findViewById(R.id.dialog_cancel_btn);
				final EditText building_number_edit=(EditText)dialog.findViewById(R.id.building_number_edit);
				
				dialog_ok_btn.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						String s=building_number_edit.getText().toString();
						// The building name is stored before the lookup, and the lookup does not
						// touch it, so it survives the fields the reply rewrites.
						if(Global.current_sel_address.equals(Global.Pickup))
						{
							Global.rideBook.pickupAddressBuildingName=s;
							String url="https://www.mapapis.com/api/v1/get/address/UK/"+
							   Global.rideBook.pickupAddress_locator_Id+"?APIKey="+Global.apiKey;
					   getAddressWihtLocatorId(url);
						}
						else if(Global.current_sel_address.equals(Global.Destination))
						{
							Global.rideBook.destinationAddressBuildingName=s;
							String url="https://www.mapapis.com/api/v1/get/address/UK/"+
									   Global.rideBook.destinationAddress_locator_Id+"?APIKey="+Global.apiKey;
							   getAddressWihtLocatorId(url);
				   
							
						}
						else if(Global.current_sel_address.equals(Global.Another))
						{
							Global.rideBook.addAddressBuildingName=s;
							String url="https://www.mapapis.com/api/v1/get/address/UK/"+
									   Global.rideBook.add_Address_locator_Id+"?APIKey="+Global.apiKey;
							   getAddressWihtLocatorId(url);
						}
						dialog.dismiss();					
					}
				});
				
				dialog_cancel_btn.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		 
		 
		 /**
		  * Fetches full address details by locator id and writes them into the rideBook fields for
		  * the current slot. It uses the static act for the progress dialog and for finishing, so
		  * it needs onCreate to have run. Once the reply parses as JSON, act is finished whether
		  * or not Success is "true". A JSON error leaves the screen open, and in every case the
		  * dialog is closed.
		  */
		 public static void getAddressWihtLocatorId(String url)
		 {
			 Global.dialog=new CustomProgressDialog(act);
			 Global.dialog.showProgressDialog("");
			 StringRequest requests = new StringRequest(Method.GET, url, 
			 new Response.Listener<String>() 
			 {
			        @Override
			        public void  onResponse(String response) 
			        {
			            Log.d("log", response);
			            try 
			            {
			            	JSONObject jobj = new JSONObject(response);
	                		 if (jobj.getString("Success").equals("true")) 
				                {
	                			 // AddressDetails is read as a string and parsed again; getString
	                			 // returns an object's JSON text, so this works when the value is
	                			 // a nested object.
	                			 String tmp=jobj.getString("AddressDetails");
				            	   JSONObject jobj1 = new JSONObject(tmp);
				            	   if(Global.current_sel_address.equals(Global.Pickup) )
				            	   {
				            			Global.rideBook.pickupAddress_locator_Id=jobj1.getString("LocatorID");
						            	 // POI becomes the headline name; the block below builds
						            	 // the sub-address from DisplayAddress, and an empty POI
						            	 // switches to street-based fields.
						            	 Global.rideBook.pickupAddressName=jobj1.getString("POI");  
						            	 
						            	 
						            	 
						            	 // Unlike the list parsers, part 0 of DisplayAddress is
						            	 // dropped here, because POI already supplies the name.
						            	 String[] ss=jobj1.getString("DisplayAddress").split(",");
						          
						                String display_name="";
						                for(int ii=1;ii<ss.length;ii++)
						                {
						                	if(ii==1)
						                	{
						                		// This removes only the one leading space of the
						                		// first part. " 12 High Street" splits on
						                		// spaces into ["", "12", "High", "Street"], and
						                		// rejoining from index 1 gives "12 High Street".
						                		// Trailing spaces are dropped too, because split
						                		// discards trailing empty strings.
						                		if(ss[ii].startsWith(" "))
						                		{
						                			String[] kk=ss[ii].split(" ");
						                			String s="";
						                			for(int j=1;j<kk.length;j++)
						                			{
						                				if(j!=(kk.length-1))
						                					s=s+kk[j]+" ";
						                				else
						                					s=s+kk[j];	
						                			
						                			}
						                			ss[ii]=s;
						                			
						                		}
						                		
						                	}
						                	if(ii!=(ss.length-1))
						                		display_name=display_name+ss[ii]+", ";
						                	else
						                		display_name=display_name+ss[ii];
						                }
						                Global.rideBook.pickupSubAddressName=display_name;
						            	 // Only the pickup branch updates rideBook.lat and
						            	 // rideBook.lng; the destination and another-stop branches
						            	 // leave the coordinates alone.
						            	 Global.rideBook.lat=Double.parseDouble(jobj1.getString("Latitude"));
						            	 Global.rideBook.lng=Double.parseDouble(jobj1.getString("Longitude"));	
				            		 
						             // With no POI the name falls back to StreetName and the
						             // sub-address to "Town, County, Postcode", e.g. "Mill Lane"
						             // with "Ashford, Kent, <postcode>". Only this pickup branch
						             // also sets is_pio to true.
						             if(Global.rideBook.pickupAddressName.length()<1)
						             {
						            	 Global.rideBook.pickupAddressName=jobj1.getString("StreetName");
						            	 Global.rideBook.pickupSubAddressName=jobj1.getString("Town")+", "+jobj1.getString("County")+", "+jobj1.getString("Postcode");
						            	 Global.rideBook.is_pio=true;
						            }
						            
						         }
				            	   else if(Global.current_sel_address.equals(Global.Destination))
				            	   {
				            			Global.rideBook.destinationAddress_locator_Id=jobj1.getString("LocatorID");
						            	 Global.rideBook.destinationAddressName=jobj1.getString("POI");
						            	String[] ss=jobj1.getString("DisplayAddress").split(",");
						          
						                String display_name="";
						                for(int ii=1;ii<ss.length;ii++)
						                {
						                	if(ii==1)
						                	{
						                		if(ss[ii].startsWith(" "))
						                		{
						                			String[] kk=ss[ii].split(" ");
						                			String s="";
						                			for(int j=1;j<kk.length;j++)
						                			{
						                				if(j!=(kk.length-1))
						                					s=s+kk[j]+" ";
						                				else
						                					s=s+kk[j];	
						                			
						                			}
						                			ss[ii]=s;
						                			
						                		}
						                		
						                	}
						                	if(ii!=(ss.length-1))
						                		display_name=display_name+ss[ii]+", ";
						                	else
						                		display_name=display_name+ss[ii];
						                }
						                Global.rideBook.destinationSubAddressName=display_name;
						                
						                // Same fallback as the pickup branch, without changing
						                // is_pio.
						                if(Global.rideBook.destinationAddressName.length()<1)
							             {
							            	 Global.rideBook.destinationAddressName=jobj1.getString("StreetName");
							            	 Global.rideBook.destinationSubAddressName=jobj1.getString("Town")+", "+jobj1.getString("County")+", "+jobj1.getString("Postcode");
							             }
				            		 
				            	 }
						         else  if(Global.current_sel_address.equals(Global.Another))
						         {
								            Global.rideBook.add_Address_locator_Id=jobj1.getString("LocatorID");
							            	 Global.rideBook.addAddressName=jobj1.getString("POI");
							            	 String[] ss=jobj1.getString("DisplayAddress").split(",");
							          
							                String display_name="";
							                for(int ii=1;ii<ss.length;ii++)
							                {
							                	if(ii==1)
							                	{
							                		if(ss[ii].startsWith(" "))
							                		{
							                			String[] kk=ss[ii].split(" ");
							                			String s="";
							                			for(int j=1;j<kk.length;j++)
							                			{
							                				if(j!=(kk.length-1))
							                					s=s+kk[j]+" ";
							                				else
							                					s=s+kk[j];	
							                			
							                			}
							                			ss[ii]=s;
							                			
							                		}
							                		
							                	}
							                	if(ii!=(ss.length-1))
							                		display_name=display_name+ss[ii]+", ";
							                	else
							                		display_name=display_name+ss[ii];
							                }
							                Global.rideBook.addAddressSubName=display_name;
							            	 
							                // Same fallback for the extra stop, again leaving
							                // is_pio unchanged.
							                if(Global.rideBook.addAddressName.length()<1)
								             {
								            	 Global.rideBook.addAddressName=jobj1.getString("StreetName");
								            	 Global.rideBook.addAddressSubName=jobj1.getString("Town")+", "+jobj1.getString("County")+", "+jobj1.getString("Postcode");
								             }
						         }
				            	   
				                   		                   
				                }
	                			 
	                			 // Closes whatever screen act holds, with the same exit animation
	                			 // the adapter uses for "asap" bookings.
	                			 act.finish();
						 		 act.overridePendingTransition(R.anim.center, R.anim.bottom_out);
	                		 }
                             catch (JSONException e) 
                		     {
								e.printStackTrace();
                		    }
	            	

			            Global.dialog.closeProgressDialog();
			        }
			    }, 
			    new Response.ErrorListener() 
			    {
			        @Override
			        public void onErrorResponse(VolleyError volleyError) 
			        {
			            
			            Global.dialog.closeProgressDialog();
			        }
			    }){
	
		      };
		      // The locator lookup waits 12500 ms per attempt, half the timeout of the two list
		      // requests.
		      requests.setRetryPolicy(new DefaultRetryPolicy(
					  12500,
			            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
			           DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));	 
			    queue.add(requests);
		 }
		 
		 
		 
		 
		 
		 /**
		  * Builds a one-button alert. is_gps picks both the label ("Enable" or "OK") and the
		  * action: opening the system location settings before closing, or just closing. Every
		  * call in this screen passes false.
		  */
		 public static void showCustomAlertDialog(final Context context,String title,String explain,final boolean is_gps)
			{
				final Dialog dialog = new Dialog(context);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog);
				
				final Button dialog_ok_btn=(Button)dialog.findViewById(R.id.dialog_ok_btn);
				
				TextView titlet=(TextView) dialog.findViewById(R.id.txt_one);
			    TextView explaint=(TextView) dialog.findViewById(R.id.txt_two);
			    
			    titlet.setText(title);
			    explaint.setText(explain);
			    
			    if(!is_gps)
			    dialog_ok_btn.setText("OK");
			    else
			    dialog_ok_btn.setText("Enable");
			    
				dialog_ok_btn.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						if(is_gps)
						{
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							context.startActivity(intent);
							dialog.dismiss();
						}
						else
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
		 
		 
		 /**
		  * One listener serves every clickable view here and chooses its branch by view id.
		  */
		 public OnClickListener onClickListener=new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if(v.getId()==R.id.left_menu_btn)
					{
						finish();
					    overridePendingTransition(R.anim.back_left_out, R.anim.back_right_in);
					}
					else if(v.getId()==R.id.del_img)
					{
					   // setText("") fires afterTextChanged, which, when online, also hides the
					   // delete icon; the list is cleared here too, so it empties even when
					   // offline.
					   address_edit.setText("");
					   find_address_btn.setBackgroundColor(Color.GRAY);
					   Global.pickupAddressList.clear();
		 				mAdapter.notifyDataSetChanged();
					}
					else if(v.getId()==R.id.find_address_btn)
					{
						 ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						 NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
						 if (activeNetwork != null && activeNetwork.isConnected()) 
						 {
							 // The flag is set before the request so that any suggestion reply
							 // still in flight is ignored when it arrives.
							 is_search_button=true;
							 Global.pickupAddressList.clear();
				 			 mAdapter.notifyDataSetChanged();
							 // The list is cleared and refreshed before the length check, so a
							 // short query leaves an empty list and sends nothing.
							 queue.cancelAll(this);
					  	     String ss=address_edit.getText().toString();
				 			
					  	     // Same four-character minimum as typing; "Mil" sends no search.
					  	     if(ss.length()>3)
					  	     { 
					  	    	try 
					  	    	{
					  	    		ss=URLEncoder.encode(ss, "utf-8");
					  	    		// The full search sends 20 as the count, the current
					  	    		// Global.lat and Global.lnt, and biasResults=true.
					  	    		String url="https://mapapis.com/api/v1/search/address/UK?APIKey="+Global.apiKey+"&addressSearchString="+ss+"&howMany=20&latitude="+Double.toString(Global.lat)+"&longitude="+Double.toString(Global.lnt)+"&biasResults=true";
					  	    		getSerachAddress(url);
					  	    	
					  	    	} 
					  	    	catch (UnsupportedEncodingException e) {
					  				e.printStackTrace();
					  			}
					 		}
						 }
					 		else
					 		{
					 			showCustomAlertDialog(ActivityChooseAddress.this,"Alert","This application requires an Internet connection. Please ensure you are connected to the Internet and that you have enabled Location Services",false);	
					 		}

					 						 						
					}
					else if(v.getId()==R.id.recent_address_rel)
					{
						// Each category row checks the connection, then opens AsapAddressActivity
						// with a POICategory extra ("recent", "Trains", "Airports" or "Hotels").
						// It finishes this screen, so Back from the category list does not return
						// here.
						ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
						if (activeNetwork != null && activeNetwork.isConnected()) 
						{
						   Intent intent = new Intent();
	 					   intent.setClass(ActivityChooseAddress.this, AsapAddressActivity.class);
	 					   intent.putExtra("POICategory","recent");
	 					   startActivity(intent);
						   overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);  
						   finish();
						}
						else
				 		{
				 			showCustomAlertDialog(ActivityChooseAddress.this,"Alert","This application requires an Internet connection. Please ensure you are connected to the Internet and that you have enabled Location Services",false);	
				 		}
					}
					else if(v.getId()==R.id.local_train_station_rel)
					{
						ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
						if (activeNetwork != null && activeNetwork.isConnected()) 
						{
							Intent intent = new Intent();
	 					   intent.setClass(ActivityChooseAddress.this, AsapAddressActivity.class);
	 					   intent.putExtra("POICategory","Trains");
	 					   startActivity(intent);	
	 					  overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out); 
	 					   finish();
						}
						else
				 		{
				 			showCustomAlertDialog(ActivityChooseAddress.this,"Alert","This application requires an Internet connection. Please ensure you are connected to the Internet and that you have enabled Location Services",false);	
				 		}
						
					}
					else if(v.getId()==R.id.airport_rel)
					{
						ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						 NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
						 if (activeNetwork != null && activeNetwork.isConnected()) 
						 {
							 Intent intent = new Intent();
	 					     intent.setClass(ActivityChooseAddress.this, AsapAddressActivity.class);
	 					     intent.putExtra("POICategory","Airports");
	 					     startActivity(intent);
	 					     overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out); 
	 					     finish();
						 }
						 else
				 		 {
				 			showCustomAlertDialog(ActivityChooseAddress.this,"Alert","This application requires an Internet connection. Please ensure you are connected to the Internet and that you have enabled Location Services",false);	
				 		 }
					}
					else if(v.getId()==R.id.local_hotel_rel)
					{
						ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						 NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
						 if (activeNetwork != null && activeNetwork.isConnected()) 
						 {
							 Intent intent = new Intent();
		 					 intent.setClass(ActivityChooseAddress.this, AsapAddressActivity.class);
		 					 intent.putExtra("POICategory","Hotels");
		 					 startActivity(intent);
		 					overridePendingTransition(R.anim.forward_right_in, R.anim.forward_left_out);  
		 					 finish();
						 }
						 else
						 {
				 			 showCustomAlertDialog(ActivityChooseAddress.this,"Alert","This application requires an Internet connection. Please ensure you are connected to the Internet and that you have enabled Location Services",false);	
				 		 }
											
					}
				}
		};
	
		/**
		 * Displays the shared Global.pickupAddressList, reusing row views through a holder stored
		 * in each view's tag.
		 */
		class AppAdapter extends BaseAdapter     
		{
			 ArrayList<PickupAddress> list;
			 LayoutInflater inflater;
			
			
			 public AppAdapter(Activity act,ArrayList<PickupAddress> plist)
			 {
				 list=plist;
				 // The inflater comes from the activity passed in, so rows are inflated with that
				 // screen's theme.
				 inflater=(LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 }
			
			 @Override
			 public int getCount() 
			 {
				 return list.size();
			 }
			
			 @Override
			 public PickupAddress getItem(int position) 
			 {
			   return list.get(position);
			 }
			
			 @Override
			 public long getItemId(int position) 
			 {
			   // Positions serve as ids, because entries carry no stable numeric key.
			   return position;
			 }
			
			 @Override
			 public View getView(final int position, View convertView, ViewGroup parent) 
			 {
			   ViewHolder holder;
			   // A row is inflated and its child views looked up only when no recycled view is
			   // offered; recycled views reuse the holder kept in their tag.
			   if (convertView == null) 
			   {
			    convertView = inflater.inflate(R.layout.choose_listitem, parent, false);
			    
			    holder = new ViewHolder();
			    
			    holder.address_rel=(RelativeLayout)convertView.findViewById(R.id.address_rel);
			    holder.address_txt=(TextView)convertView.findViewById(R.id.address_txt);
			    holder.sub_address_txt=(TextView)convertView.findViewById(R.id.sub_address_txt);
			    
			    convertView.setTag(holder);
			  }
			  else
			  {
			   holder = (ViewHolder) convertView.getTag();
			  }
			  // Only sub_address_txt is filled, with "POIName, POIDisplayAddress"; address_txt
			  // keeps whatever the layout gives it.
			  holder.sub_address_txt.setText(list.get(position).POIName+", "+list.get(position).POIDisplayAddress);
			  
			  // The listener is replaced on every bind, so a recycled row always acts on its
			  // current position.
			  holder.address_rel.setOnClickListener(new OnClickListener() 
			  {
					
					@Override
					public void onClick(View v) 
					{
						 // Records the tapped entry, then copies its locator id, name and display
						 // address into the rideBook slot named by Global.current_sel_address,
						 // clearing that slot's building name. Coordinates are copied only for the
						 // pickup slot.
						 Global.asapPickUpAddress=list.get(position);
					  if(Global.current_sel_address.equals(Global.Pickup))
					  {
						  Global.rideBook.pickupAddress_locator_Id=list.get(position).LocatorId;
						  Global.rideBook.pickupAddressName=list.get(position).POIName;
						  Global.rideBook.pickupSubAddressName=list.get(position).POIDisplayAddress;
						  Global.rideBook.pickupAddressBuildingName="";
						  
						  Global.rideBook.lat=Global.asapPickUpAddress.lat;
					      Global.rideBook.lng=Global.asapPickUpAddress.lng;
					  }
					  
					  else if(Global.current_sel_address.equals(Global.Destination))
					  {
						  Global.rideBook.destinationAddress_locator_Id=list.get(position).LocatorId;
						  Global.rideBook.destinationAddressName=list.get(position).POIName;
						  Global.rideBook.destinationSubAddressName=list.get(position).POIDisplayAddress;
						  Global.rideBook.destinationAddressBuildingName="";
					  }
					  else if(Global.current_sel_address.equals(Global.Another))
					  {
						  Global.rideBook.add_Address_locator_Id=list.get(position).LocatorId;
						  Global.rideBook.addAddressName=list.get(position).POIName;
						  Global.rideBook.addAddressSubName=list.get(position).POIDisplayAddress;
						  Global.rideBook.addAddressBuildingName="";
					  }                                                      
					   
					   
					  // "asap" bookings close straight away, with is_pio false; other bookings go
					  // through the building-number dialog, which looks up the full address and
					  // then closes the screen.
					  if(Global.seleted_current_booking.equals("asap"))
					  {
						  Global.rideBook.is_pio=false;
						  finish();
						  overridePendingTransition(R.anim.center, R.anim.bottom_out);
					  }
					  else
					  showBuildingNumberDig(act,act);
					}
			  });
			  return convertView;
			 }
			
			 class ViewHolder 
			 {
			  RelativeLayout address_rel;
			  TextView address_txt;
			  TextView sub_address_txt;
			 }
		}
		String builing_number="";
	
}
