/*
 * Lets the user pick an ASAP pickup point by dragging a map under a fixed centre pin, then hands
 * the booking on to ActivityMain. onCreate reads the last known fix into Global.lat/lnt, creates
 * the shared Volley queue and runs init, which sizes the map, places the pin, centres the map and
 * sends the first reverse-geocode request; each finger lift on the map sends another one for the
 * new centre. getAddress writes the answer into Global.asapPickUpAddress and Global.rideBook, and
 * showAddress redraws the pickup from Global.rideBook on every onResume. The side drawer's buttons
 * open other screens, and the payment button first loads the card list into
 * Global.paymentCardInfoList. A full wake lock is held from onCreate or onStart until onStop.
 */
package roadrunner.com.roadrunner.bookingasap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.tileprovider.tilesource.MapboxTileLayer;
import com.mapbox.mapboxsdk.views.MapView;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roadrunner.com.roadrunner.ActivityLogin;
import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.com.dialog.showMessageDialog;
import roadrunner.com.roadrunner.customerapp.ActivityMain;
import roadrunner.com.roadrunner.leftmenu.ActivityAbout;
import roadrunner.com.roadrunner.leftmenu.ActivityFreeRides;
import roadrunner.com.roadrunner.leftmenu.ActivityHelp;
import roadrunner.com.roadrunner.leftmenu.ActivityLogoutPage;
import roadrunner.com.roadrunner.leftmenu.messages.ActivityMessage;
import roadrunner.com.roadrunner.leftmenu.mybookings.ActivityMyBooking;
import roadrunner.com.roadrunner.leftmenu.payment.ActivityPaymentHaveCard;
import roadrunner.com.roadrunner.leftmenu.payment.ActivityPaymentNoCard;
import roadrunner.com.roadrunner.leftmenu.profile.ActivityProfile;
import roadrunner.com.roadrunner.leftmenu.profile.ActivityProfileInfo;
import roadrunner.com.roadrunner.leftmenu.promostion.ActivityPromotions;
import roadrunner.com.roadrunner.progressDialog.CustomProgressDialog;
import roadrunner.com.roadrunner.service.AppInfo;
import roadrunner.com.roadrunner.service.Global;
import roadrunner.com.roadrunner.service.PaymentCard;
import roadrunner.com.roadrunner.slideMenu.SimpleSideDrawer;

/**
 * Most view fields are declared further down the class body and stay null until init binds them,
 * so methods that touch them must run after onCreate.
 */
public class ActivityPickMeUpAsap extends Activity{
      
      /**
       * Display size in pixels, set in onCreate before init. init uses height for the map's height
       * and width for the pin's left margin.
       */
      int width =0;
      int height =0;
      Button left_menu_btn;
      /**
       * Static, so all instances share one queue, and each onCreate replaces it. getAddress,
       * getLocation, getAsapBookingAlert and getPaymentCardList all add to it, so they need
       * onCreate to have run first.
       */
      public static RequestQueue queues;
      RelativeLayout pickup_address_rel , info_rel;
      /**
       * Created in onCreate; the left menu button and the new ride button toggle its left drawer.
       */
      private SimpleSideDrawer mNav; 
      Button cancel_btn;
      /**
       * Takes a lock that keeps the screen fully on and switches it on when taken. The lock has no
       * timeout, so it lasts until releaseWakeLock. onCreate calls this and onStart calls it again
       * straight after, which is why any old lock has to go first.
       */
      public void acquireWakeLock(Context context)
      {
          // Without this release, the lock from onCreate would be dropped while still held when
          // onStart takes a new one; with it, only one lock is held at a time.
          if (wakeLock != null)
              wakeLock.release();

          PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
          // ON_AFTER_RELEASE resets the user-activity timer on release, so the screen stays on for
          // a short while after onStop instead of going dark at once.
          wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WakeLock");
          wakeLock.acquire();
      }
   
      /**
       * Setting the field to null makes a second call a no-op, so onStop followed by onDestroy
       * releases the lock only once.
       */
      public void releaseWakeLock() {
          if (wakeLock != null)
              wakeLock.release();
          wakeLock = null;
      }
      
      /**
       * Null whenever no lock is held; only acquireWakeLock and releaseWakeLock write it.
       */
      private PowerManager.WakeLock wakeLock;  
      @Override
      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState); 
            Display display = getWindowManager().getDefaultDisplay(); 
            width = display.getWidth(); 
            // Taken as the whole display height; init subtracts the status bar and top bar heights
            // from it to size the map.
            height = display.getHeight(); 
            
            setContentView(R.layout.activity_booking_pick_me_up_asap);
            queues = Volley.newRequestQueue(this);
            // Logs the latitude held in Global before this screen refreshes it.
            Log.d("screen lat" ,  Double.toString(Global.lat));
            mNav = new SimpleSideDrawer(this); 
            mNav.setLeftBehindContentView(R.layout.activity_behind_left_simple); 
            // The last known location is read before init() centres the map and looks up its
            // address, so both use the device's newest fix.
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // getBestProvider with false may name a provider that is switched off, and its last
            // fix can then be null. In that case Global.lat and Global.lnt keep the values they
            // already held.
            Location last = locationManager.getLastKnownLocation(locationManager.getBestProvider(new Criteria(), false));
            if (last != null) {
                Global.lat = last.getLatitude();
                Global.lnt = last.getLongitude();
            }
            init();
            // Held while the screen is visible: released in onStop, taken again in onStart.
            acquireWakeLock(this);
      }
     
      @Override
      protected void onStart() 
      {
          // On first launch this replaces the lock onCreate has just taken; after an onStop it
          // takes the lock again.
          super.onStart();
          acquireWakeLock(this);
      }

      @Override
      protected void onStop()
      {
          super.onStop();
          releaseWakeLock();
      }
      /**
       * Also runs after onCreate on first launch, so showAddress may draw before the first
       * getAddress response arrives. That response then fills in the text and shows the pickup
       * button.
       */
      @Override
      protected void onResume() {
            super.onResume();
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        	Criteria criteria = new Criteria();
    		// Passing false lets a disabled provider be chosen, so the fix below may be null, and
    		// the null check then keeps the previous Global values.
    		provider = locationManager.getBestProvider(criteria, false);
    		Location location = locationManager.getLastKnownLocation(provider);

    		if (location != null) {
    			// Initialize the location fields
    			Log.d("gps" ,  Double.toString(location.getLatitude()) + provider);
    			Global.lat = location.getLatitude();
    			Global.lnt = location.getLongitude();
    		} 

            // Marks in Global that the address being edited is the pickup and that this booking is
            // "asap". Both are written again on every resume, whatever they held before.
            Global.current_sel_address = Global.Pickup;
            Global.seleted_current_booking="asap";
            Log.d("resume" , "resum");
            // Redraws from Global.rideBook, so whatever pickup it holds on return to this screen
            // is shown and centred.
            showAddress();
      }
      
      
      @Override
      protected void onDestroy()     
      {
          super.onDestroy();
          // After onStop has run, the field is already null and this call does nothing.
          releaseWakeLock();
      }
      /**
       * The first line shows the point-of-interest or street name. The second shows the display
       * address or "Town, County, Postcode", as getAddress and showAddress write them.
       */
      TextView address_bulding_txt , address_sub_building_txt;
      /**
       * Binds the views and click handlers, sizes the map, pins the marker to its centre, starts
       * the map at Global.lat/lnt with the first address lookup, and installs the drag handler. It
       * needs setContentView to have run and queues to exist.
       */
      private void init()
      {
            
            left_menu_btn = (Button)findViewById(R.id.left_menu_btn);
            left_menu_btn.setOnClickListener(onClickListener);
            pickup_address_rel = (RelativeLayout)findViewById(R.id.pickup_address_rel);
            pickup_address_rel.setOnClickListener(onClickListener);
            
            
            mapView = (MapView) findViewById(R.id.mapview);
            top_bar_rel = (RelativeLayout)findViewById(R.id.top_bar_rel);
            map_rel = (RelativeLayout) findViewById(R.id.map_rel);
            map_pin_img = (ImageView)findViewById(R.id.map_pin_img);
            address_sub_building_txt = (TextView)findViewById(R.id.address_sub_building_txt);
            address_bulding_txt = (TextView)findViewById(R.id.address_bulding_txt);
            
            pickup_me_rel = (RelativeLayout)findViewById(R.id.pickup_me_rel);
            pickup_me_rel.setOnClickListener(onClickListener);
            
            info_rel = (RelativeLayout)findViewById(R.id.info_rel);
            info_rel.setOnClickListener(onClickListener);
            // The info banner shows each time this runs; the cancel button hides it and the new
            // ride button shows it again.
            info_rel.setVisibility(View.VISIBLE);
            
            cancel_btn = (Button)findViewById(R.id.cancel_btn);
            cancel_btn.setOnClickListener(onClickListener);
           
            // Stays hidden until a lookup succeeds in getAddress or showAddress finds a stored
            // pickup.
            pickup_me_rel.setVisibility(View.GONE);
 
            new_ride_btn = (Button)findViewById(R.id.new_ride_btn);
            profile_btn = (Button)findViewById(R.id.profile_btn);
            messsage_btn = (Button)findViewById(R.id.messsage_btn);
            mybooking_btn = (Button)findViewById(R.id.mybooking_btn);
            payment_btn = (Button)findViewById(R.id.payment_btn);
            promotions_btn = (Button)findViewById(R.id.promotions_btn);
            free_ride_btn = (Button)findViewById(R.id.free_ride_btn);
            help_btn = (Button)findViewById(R.id.help_btn);
            about_btn = (Button)findViewById(R.id.about_btn);
            logout_btn = (Button)findViewById(R.id.logout_btn);
            new_ride_btn.setOnClickListener(onClickListener);
            profile_btn.setOnClickListener(onClickListener);
            messsage_btn.setOnClickListener(onClickListener);
            mybooking_btn.setOnClickListener(onClickListener);
            payment_btn.setOnClickListener(onClickListener);
            promotions_btn.setOnClickListener(onClickListener);
            free_ride_btn.setOnClickListener(onClickListener);
            help_btn.setOnClickListener(onClickListener);
            about_btn.setOnClickListener(onClickListener);
            logout_btn.setOnClickListener(onClickListener);
            
            
            // The top bar's layout height is used as a pixel count, so the layout must give it a
            // fixed height. A MATCH_PARENT or WRAP_CONTENT value would read here as a small
            // negative constant.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) top_bar_rel.getLayoutParams();
            int topbarheight = params.height;
            params = (RelativeLayout.LayoutParams) map_rel.getLayoutParams();
             // The map height is the display height less the status bar and the top bar. With a
             // 1920 px display, a 75 px status bar and a 150 px top bar, it is 1920 - (75 + 150) =
             // 1695 px, which is the map height used in the pin example below.
             params.height = height - (getStatusBarHeight() + topbarheight);
             map_rel.setLayoutParams(params);
             
             params = (RelativeLayout.LayoutParams) map_rel.getLayoutParams();
             // Read back from the params just set, so it equals the height computed above.
             int maprelheight = params.height;
             
             params = (RelativeLayout.LayoutParams) map_pin_img.getLayoutParams();
             int pinheight = params.height;
             int pinwidth = params.width;
             
             // place the pin so its tip sits on the map centre
             RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(pinwidth, pinheight);
             // this.width is the display width from onCreate. With
             // a 1080 px screen, a 60x90 pin and a 1695 px map, the left margin is 540 - 30 = 510
             // and the top margin is 847 - 90 = 757. This puts the pin's bottom edge on the
             // vertical centre. The pin image also needs a fixed layout size.
             lp.setMargins(this.width/2 - pinwidth / 2, maprelheight/2 - pinheight, 0, 0);
             map_pin_img.setLayoutParams(lp);
             
             
             
           // The tile source id "mapbox.streets" selects the map style that is drawn.
           mapView.setTileSource(new MapboxTileLayer("mapbox.streets"));

      		// zoom is the field value 17; getLocation resets the map to the same level.
      		mapView.setZoom(zoom);

      		// onCreate has just read the last known location, so this first centre and lookup use
      		// the same fix that onResume centres on.
      		mapView.setCenter(new LatLng(Global.lat,Global.lnt ), true);
      		// toPlainString keeps plain notation, so a longitude such as -0.0005 goes into the
      		// path as "-0.0005", not "-5.0E-4".
      		getAddress("https://www.mapapis.com/api/v1/get/addressfromlatlong/UK/" +BigDecimal.valueOf(Global.lat).toPlainString() + "/" + BigDecimal.valueOf(Global.lnt).toPlainString() + "?APIKey=" + Global.apiKey);
      		
      		// Returning false leaves each event unconsumed, so the map still pans and zooms by
      		// itself; this listener only watches the gestures.
      		mapView.setOnTouchListener(new View.OnTouchListener() {
			  @Override
			  public boolean onTouch(View v, MotionEvent event) {

			    // The masked action drops the pointer index, so multi-finger events still match
			    // the plain constants.
			    int action = event.getActionMasked();

			    switch (action) {

			    // Dragging hides the pickup button and blanks the building line until the lookup
			    // on release fills them again. This clears is_pio on asapPickUpAddress; the lookup
			    // clears rideBook.is_pio, which the pickup button reads.
			    case MotionEvent.ACTION_MOVE:
			    		pickup_me_rel.setVisibility(View.GONE);
			    		Global.asapPickUpAddress.is_pio=false;
			    		address_bulding_txt.setText("");
			      break;

			    // A plain tap also ends in ACTION_UP, so it sends a lookup too, for the unchanged
			    // centre.
			    case MotionEvent.ACTION_UP:
			    	
			    	// The pin tip sits on the map centre, so this centre is the point the user has
			    	// chosen.
			    	center_lat = mapView.getCenter().getLatitude();
			    	center_lnt = mapView.getCenter().getLongitude();
			    	
			    	Log.d("lat" , Double.toString(center_lat));
			    	Log.d("lnt" ,Double.toString(center_lnt));
			    	
			    	String url = "https://www.mapapis.com/api/v1/get/addressfromlatlong/UK/" +BigDecimal.valueOf(center_lat).toPlainString() + "/" + BigDecimal.valueOf(center_lnt).toPlainString() + "?APIKey=" + Global.apiKey;
			          // Logs the URL cut at "?APIKey=", which keeps the key out of the log. The
			          // marker is always present because the line above puts it there.
			          Log.d("url" , url.substring(0, url.indexOf("?APIKey=")));
			    	getAddress(url);
			    	
			      break;
			    }

			    return false;
			  }
			});
             
      }
      
      /**
       * Redraws the pickup from Global.rideBook. A non-empty locator id means a pickup is stored,
       * so its names and the pickup button are shown. Otherwise both text lines are cleared, the
       * button is hidden and the map is centred on the device.
       */
      private void showAddress()
      {
    	  if( Global.rideBook.pickupAddress_locator_Id.length() > 0)
    	  {
    		  pickup_me_rel.setVisibility(View.GONE);
    		  address_bulding_txt.setText(Global.rideBook.pickupAddressName);
    		  address_sub_building_txt.setText(Global.rideBook.pickupSubAddressName);
    		  // The button ends up visible, whatever the line above did.
    		  pickup_me_rel.setVisibility(View.VISIBLE);
    		  // A latitude whose text has 3 characters or fewer falls back to Global.lat/lnt. For
    		  // example, 0.0 prints as "0.0" (3 characters) and falls back, while 51.5 prints as
    		  // "51.5" (4 characters) and is used. A whole-degree value such as 1.0 also prints in
    		  // 3 characters and falls back.
    		  if(Double.toString(Global.rideBook.lat).length() > 3)
    		  {
    			  mapView.setCenter(new LatLng(Global.rideBook.lat,Global.rideBook.lng ), true);
    		  	  
    		  }
    		  else{
    			  mapView.setCenter(new LatLng(Global.lat,Global.lnt ), true);
    		  }
    	  }
    	  else
    	  {
    		  address_bulding_txt.setText("");
    		  address_sub_building_txt.setText("");
    		  pickup_me_rel.setVisibility(View.GONE);
    		  mapView.setCenter(new LatLng(Global.lat,Global.lnt ), true);
    	  }
      }
      
      /**
       * Reads the platform's status_bar_height dimension in pixels. getIdentifier returns 0 when
       * no such resource exists, and the result then stays 0, so the map gets the display height
       * less only the top bar.
       */
      public int getStatusBarHeight() { 
    	      int result = 0;
    	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
    	      if (resourceId > 0) {
    	          result = getResources().getDimensionPixelSize(resourceId);
    	      } 
    	      return result;
    	}
      /**
       * Shows a title and a message in the shared dialog layout. With is_gps false the button
       * reads "OK" and only closes the dialog. With true it reads "Enable" and opens the system
       * location settings before closing.
       */
      public static void showCustomAlertDialog(final Context context , String title, String explain , final boolean is_gps) 
	  {
			
		  final Dialog dialog = new Dialog(context);
		  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		  dialog.setContentView(R.layout.dialog);
			
	      // R.layout.dialog must hold dialog_ok_btn, txt_one and txt_two; the two-argument
	      // overload looks up the same ids.
	      Button dialog_ok_btn = (Button)dialog.findViewById(R.id.dialog_ok_btn);
	      TextView titlet = (TextView)dialog.findViewById(R.id.txt_one);
	      TextView explaint = (TextView)dialog.findViewById(R.id.txt_two);
	      titlet.setText(title);
	      explaint.setText(explain);
	      
	      if(is_gps == false)
	      {
	    	  dialog_ok_btn.setText("OK");
	      }
	      else
	      {
	    	  dialog_ok_btn.setText("Enable");
	      }
	     
	      
	   dialog_ok_btn.setOnClickListener(new View.OnClickListener()
	   {
	 	 @Override
			public void onClick(View arg0) 
	 	 {
	 		 if(is_gps==false)
	 		 {
	 			 dialog.dismiss();
	 		 }
	 		 else{
	 			 // Opens the system screen where location providers are switched on.
	 			 Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	 			 context.startActivity(intent);
	 			 dialog.dismiss();
	 		 }
			}
	   });
      dialog.show();
	  }
      
      private LocationManager locationManager;
	  private String provider;
	  
	  String builing_number="";
	  /**
	   * One listener serves every clickable view on this screen and in the drawer, choosing its
	   * branch by view id; an id with no branch does nothing.
	   */
	  public View.OnClickListener onClickListener = new View.OnClickListener() 
		{
				@Override
				public void onClick(View v) 
				{
					if (v.getId() == R.id.left_menu_btn) 
					{
						mNav.toggleLeftDrawer();
					} 
					else if (v.getId() == R.id.pickup_address_rel) 
					{
						 // On return, onResume redraws the pickup from Global.rideBook.
						 Intent intent = new Intent(ActivityPickMeUpAsap.this, ActivityChooseAddress.class);
				       	 startActivity(intent);
				       	 overridePendingTransition(R.anim.bottom_in,R.anim.center);   
					} 
					else if (v.getId() == R.id.cancel_btn) 
					{
						info_rel.setVisibility(View.GONE);
					}  
					else if (v.getId() == R.id.pickup_me_rel) 
					{
						    // Clears the destination and added-stop fields left from any earlier
						    // booking, so the new ASAP booking carries only the pickup;
						    // pickup_time ends up as "ASAP".
						    Global.rideBook.destinationAddressName="";
						    Global.rideBook.addAddressName="";
						    Global.rideBook.destinationAddressBuildingName="";
						    Global.rideBook.addAddressBuildingName="";
						    Global.rideBook.destinationSubAddressName="";
						    Global.rideBook.addAddressSubName="";
						    Global.rideBook.destinationAddress_locator_Id="";
						    Global.rideBook.add_Address_locator_Id="";
						    Global.rideBook.pickup_time="";
						    Global.rideBook.is_destinationadd=false;
						    Global.rideBook.pickup_time="ASAP";
							// getAddress sets is_pio to false for every map address, so after a
							// map lookup this asks for a building number unless something has set
							// the flag since. A true value goes straight to ActivityMain.
							if(Global.rideBook.is_pio==true)
							{
								Intent intent = new Intent(ActivityPickMeUpAsap.this, ActivityMain.class);
						       	startActivity(intent);
						       	overridePendingTransition(R.anim.bottom_in,R.anim.center);    
							}
							else{
								// The same activity is passed both as the dialog context and as
								// the activity that starts ActivityMain.
								showBuildingNumberDig(ActivityPickMeUpAsap.this , ActivityPickMeUpAsap.this);
							}
					}  
					
					else if (v.getId() == R.id.new_ride_btn) 
					{
						// Toggles the drawer and shows the info banner again.
						mNav.toggleLeftDrawer();
						info_rel.setVisibility(View.VISIBLE);
				
					} 
					else if (v.getId() == R.id.messsage_btn) 
					{
						Intent intent = new Intent(ActivityPickMeUpAsap.this, ActivityMessage.class);
				       	startActivity(intent);
				       	overridePendingTransition(R.anim.bottom_in,R.anim.center); 
					} 
					else if (v.getId() == R.id.profile_btn) 
					{
						// An empty GUID is the state logout leaves. The profile button therefore
						// opens ActivityProfile when the GUID is empty and ActivityProfileInfo
						// when it is not.
						AppInfo info = new AppInfo(ActivityPickMeUpAsap.this);
						String guid = info.GetGUID();
						if(guid.length() > 0)
						{
							Intent intent = new Intent(ActivityPickMeUpAsap.this, ActivityProfileInfo.class);
				           	startActivity(intent);
				           	overridePendingTransition(R.anim.bottom_in,R.anim.center); 
				           	// This branch and the promotions, free rides, help, about and
				           	// payment-page branches all set Which_address_edit to 1.
				           	Global.Which_address_edit=1;
						}
						else{
							Intent intent = new Intent(ActivityPickMeUpAsap.this, ActivityProfile.class);
				           	startActivity(intent);
				           	overridePendingTransition(R.anim.bottom_in,R.anim.center); 
				           	Global.Which_address_edit=1;
						}
					} 
					else if (v.getId() == R.id.payment_btn) 
					{
						AppInfo info = new AppInfo(ActivityPickMeUpAsap.this);
						String guid = info.GetGUID();
						// The same emptiness test as the profile branch. With no GUID,
						// ActivityLogoutPage opens with "payment" passed as current_page.
						if(guid.equals(""))
				        {
				        	Intent intent = new Intent(ActivityPickMeUpAsap.this, ActivityLogoutPage.class);
				        	intent.putExtra("current_page", "payment");
				        	startActivity(intent);
				        }
				        else{
				        	
				        	 String url = "https://api.booking-service.example/api/v1/Customer/Get/CustomerCards?APIKEY=" + Global.apiKey + "&CustomerGuid=" + guid;
							 // Which payment page opens is decided only when the card list
							 // arrives, in getPaymentCardList.
							 getPaymentCardList(url);
				        }
						
					} 
					else if (v.getId() == R.id.promotions_btn) 
					{
						Intent intent = new Intent(ActivityPickMeUpAsap.this, ActivityPromotions.class);
				       	startActivity(intent);
				       	overridePendingTransition(R.anim.bottom_in,R.anim.center); 
				       	Global.Which_address_edit=1;
					} 
					else if (v.getId() == R.id.free_ride_btn) 
					{
						Intent intent = new Intent(ActivityPickMeUpAsap.this, ActivityFreeRides.class);
				       	startActivity(intent);
				       	overridePendingTransition(R.anim.bottom_in,R.anim.center); 
				       	Global.Which_address_edit=1;
					}  
					else if (v.getId() == R.id.help_btn) 
					{
						Intent intent = new Intent(ActivityPickMeUpAsap.this, ActivityHelp.class);
				       	startActivity(intent);
				       	overridePendingTransition(R.anim.bottom_in,R.anim.center); 
				       	Global.Which_address_edit=1;
					} 
					else if (v.getId() == R.id.about_btn) 
					{
						Intent intent = new Intent(ActivityPickMeUpAsap.this, ActivityAbout.class);
				       	startActivity(intent);
				       	overridePendingTransition(R.anim.bottom_in,R.anim.center); 
				       	Global.Which_address_edit=1;
					} 
					else if (v.getId() == R.id.mybooking_btn) 
					{
							Intent intent = new Intent(ActivityPickMeUpAsap.this, ActivityMyBooking.class);
				       		startActivity(intent);
				       		overridePendingTransition(R.anim.bottom_in,R.anim.center); 
					} 
					else if (v.getId() == R.id.messsage_btn) 
					{
						Intent intent = new Intent(ActivityPickMeUpAsap.this, ActivityMessage.class);
				       	startActivity(intent);
				       	overridePendingTransition(R.anim.bottom_in,R.anim.center); 
					} 
					else if (v.getId() == R.id.logout_btn) 
					{
						AppInfo info = new AppInfo(ActivityPickMeUpAsap.this);
				       	
						// An empty GUID is what the profile and payment branches test for
						// afterwards.
						info.setGUID("");
				       	Intent intent = new Intent(ActivityPickMeUpAsap.this, ActivityLogin.class);
				       	startActivity(intent);
				       	// finish removes this screen, so Back from the login screen does not
				       	// return to it.
				       	finish();
					}  
					
				}
			};
			
    
    
	/**
	 * Asks for a building number before the booking goes on. context builds the dialog, and act
	 * starts ActivityMain and runs the transition. Cancel only closes the dialog, leaving the
	 * booking fields as the pickup click set them.
	 */
	public static void showBuildingNumberDig(final Context context , final Activity act) 
	{
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_buildingnumber);
			
	    Button dialog_ok_btn = (Button)dialog.findViewById(R.id.dialog_ok_btn);
	    Button dialog_cancel_btn = (Button)dialog.findViewById(R.id.dialog_cancel_btn);
	    final EditText building_number_edit = (EditText)dialog.findViewById(R.id.building_number_edit);
	      
	      
	   dialog_ok_btn.setOnClickListener(new View.OnClickListener()
	   {
	 	 @Override
			public void onClick(View arg0) 
	 	 {
	 		 String s = building_number_edit.getText().toString();
	 		 // Stored as typed, even when empty, and the booking goes on either way.
	 		 Global.rideBook.pickupAddressBuildingName=s;
	 		 Intent intent = new Intent(context, ActivityMain.class);
	       	 act.startActivity(intent);
	       	 act.overridePendingTransition(R.anim.bottom_in,R.anim.center);   
	 		 dialog.dismiss();
			}
	   });
	   
	   dialog_cancel_btn.setOnClickListener(new View.OnClickListener()
	   {
	 	 @Override
			public void onClick(View arg0) 
	 	 {
	 		 dialog.dismiss();
			}
	   });
	   
      dialog.show();
	}
    
    
    RelativeLayout top_bar_rel , map_rel;
    MapView mapView;
    Button new_ride_btn , profile_btn , messsage_btn , mybooking_btn , payment_btn, promotions_btn , free_ride_btn , help_btn , about_btn,logout_btn;
    ImageView map_pin_img;
    RelativeLayout pickup_me_rel;
    /**
     * Zoom level used by init and by getLocation.
     */
    int zoom = 17;
    /**
     * The map centre at the last finger lift; only the touch handler writes it.
     */
    double center_lat , center_lnt;
    
    /**
     * Works like the four-argument overload with is_gps false: the button always reads "OK" and
     * only closes. getAsapBookingAlert uses this version.
     */
    public static void showCustomAlertDialog(Context context , String title, String explain) 
    {
		  final Dialog dialog = new Dialog(context);
		  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		  dialog.setContentView(R.layout.dialog);
			
	      Button dialog_ok_btn = (Button)dialog.findViewById(R.id.dialog_ok_btn);
	      TextView titlet = (TextView)dialog.findViewById(R.id.txt_one);
	      TextView explaint = (TextView)dialog.findViewById(R.id.txt_two);
	      titlet.setText(title);
	      explaint.setText(explain);
	      dialog_ok_btn.setText("OK");
	      
	   dialog_ok_btn.setOnClickListener(new View.OnClickListener()
	   {
	 	 @Override
			public void onClick(View arg0) 
	 	 {
	 		dialog.dismiss();
			}
	   });
     dialog.show();
	  }
   
    
    
    
    /**
     * Sends a GET reverse-geocode request. On a "true" Success it writes the address into
     * Global.asapPickUpAddress and Global.rideBook and onto the screen. Volley calls both
     * listeners on the main thread, which lets them change views directly.
     */
    public void getAddress(String url)
    {
    	  StringRequest requests = new StringRequest(Request.Method.GET, url ,
               new Response.Listener<String>() 
               {
                   @Override
                   public void onResponse(String response) 
                   {

                           Log.d("log" , response);
                           try 
                           {
                                  
                               JSONObject jobj = new JSONObject(response);
                               // getString turns a JSON boolean into its text, so this test
                               // matches both true and "true".
                               String tmp = jobj.getString("Success");
                               if(tmp.equals("true"))
                               {
                            	   // Shown before the details are parsed, so a JSONException
                            	   // further down leaves the button visible over whatever text was
                            	   // there before.
                            	   pickup_me_rel.setVisibility(View.VISIBLE);
                            	   tmp = jobj.getString("AddressDetails");
                            	   // AddressDetails is read as text and parsed again. This works
                            	   // whether the field is a nested object or a string holding the
                            	   // object's JSON.
                            	   jobj = new JSONObject(tmp);
                            	   
                            	    Global.asapPickUpAddress.LocatorId = jobj.getString("LocatorID");
                            	    Global.asapPickUpAddress.POIName = jobj.getString("POI");
                            	    Global.asapPickUpAddress.full_displayName = jobj.getString("DisplayAddress");
                            	    
                            	    // An empty POI means a plain street address. The street name
                            	    // becomes the first line, and the second line becomes "Town,
                            	    // County, Postcode", built from three fields in place of
                            	    // DisplayAddress.
                            	    if(Global.asapPickUpAddress.POIName.length() < 1)
                            	    {
                            	    	Global.asapPickUpAddress.POIName = jobj.getString("StreetName");
                            	    	Global.asapPickUpAddress.full_displayName = jobj.getString("Town") + ", " + jobj.getString("County") + ", " + jobj.getString("Postcode");
                            	    }
                            	    
                            	    // Copied into Global.rideBook so showAddress can redraw the
                            	    // pickup when another screen returns here.
                            	    Global.rideBook.pickupAddress_locator_Id = Global.asapPickUpAddress.LocatorId;
                            	    Global.rideBook.pickupAddressName = Global.asapPickUpAddress.POIName;
                            	    Global.rideBook.pickupSubAddressName = Global.asapPickUpAddress.full_displayName;
                            	    // An address from the map is not a point of interest, so
                            	    // the pickup button asks for its building number.
                            	    Global.rideBook.is_pio = false;
                            	    address_bulding_txt.setText(Global.asapPickUpAddress.POIName);
                            	    address_sub_building_txt.setText(Global.asapPickUpAddress.full_displayName);
                            	    
                            	    // Kept with the pickup, so a return to this screen centres
                            	    // the map on it.
                            	    Global.rideBook.lat = Double.parseDouble(jobj.getString("Latitude"));
                            	    Global.rideBook.lng =  Double.parseDouble(jobj.getString("Longitude"));
                               }
                               else{
                            	   // Any Success value other than "true" hides the button; after a
                            	   // drag, the building line stays blank.
                            	   pickup_me_rel.setVisibility(View.GONE);
                               }
                               
                           } catch (JSONException e) {
                               e.printStackTrace();
                           }
                       } 
               }, 

           new Response.ErrorListener()
           {
               // A network failure leaves the banner and the current address as they were, and
               // says so.
               @Override
               public void onErrorResponse(VolleyError volleyError) {
            	   // Global.noAnswer holds the message text that is shown.
            	   new showMessageDialog(ActivityPickMeUpAsap.this).showDialog(Global.noAnswer);

               }
           }){
        };
        // The timeout starts at 12500 ms, and Volley grows it by the current timeout times the
        // multiplier on each retry. With the default 1, the first attempt waits 12.5 s and a
        // retry waits 25 s, for the library's default retry count.
        requests.setRetryPolicy(new DefaultRetryPolicy(12500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); 
        // Two quick drags can leave two lookups in flight. Each response writes the same globals
        // and views, so whichever arrives last sets the shown address.
        queues.add(requests);
    }
    
    
    /**
     * Parses the same response as getAddress, but also recentres the map on the returned
     * coordinates and resets the zoom. Unlike getAddress, it leaves is_pio and
     * Global.rideBook.lat/lng untouched, keeps the button state on a non-"true" Success, and does
     * nothing on a network error.
     */
    public void getLocation(String url)
    {
    	  StringRequest requests = new StringRequest(Request.Method.GET, url ,
               new Response.Listener<String>() 
               {
                   @Override
                   public void onResponse(String response) 
                   {

                           Log.d("log" , response);
                           try 
                           {
                        	   
                               JSONObject jobj = new JSONObject(response);
                               String tmp = jobj.getString("Success");
                               if(tmp.equals("true"))
                               {
                            	   pickup_me_rel.setVisibility(View.VISIBLE);
                            	   tmp = jobj.getString("AddressDetails");
                            	   jobj = new JSONObject(tmp);
                            	   
                            	    Global.asapPickUpAddress.LocatorId = jobj.getString("LocatorID");
                            	    Global.asapPickUpAddress.POIName = jobj.getString("POI");
                            	    Global.asapPickUpAddress.full_displayName = jobj.getString("DisplayAddress");
                            	    
                            	    if(Global.asapPickUpAddress.POIName.length() < 1)
                            	    {
                            	    	Global.asapPickUpAddress.POIName = jobj.getString("StreetName");
                            	    	Global.asapPickUpAddress.full_displayName = jobj.getString("Town") + ", " + jobj.getString("County") + ", " + jobj.getString("Postcode");
                            	    }
                            	    
                            	    Global.rideBook.pickupAddress_locator_Id = Global.asapPickUpAddress.LocatorId;
                            	    Global.rideBook.pickupAddressName = Global.asapPickUpAddress.POIName;
                            	    Global.rideBook.pickupSubAddressName = Global.asapPickUpAddress.full_displayName;
                            	    address_bulding_txt.setText(Global.asapPickUpAddress.POIName);
                            	    address_sub_building_txt.setText(Global.asapPickUpAddress.full_displayName);
                            	    
                            	    double lat = Double.parseDouble(jobj.getString("Latitude"));
                            	    double lnt =  Double.parseDouble(jobj.getString("Longitude"));
                            	    // Without the animate flag used elsewhere, the map jumps
                            	    // straight to the point.
                            	    mapView.setCenter(new LatLng(lat,lnt ));
                                 	mapView.setZoom(zoom);
                               }
                               
                           } catch (JSONException e) {
                               e.printStackTrace();
                           }
                       } 
               }, 

           new Response.ErrorListener()
           {
               @Override
               public void onErrorResponse(VolleyError volleyError) {

               }
           }){
        };
        requests.setRetryPolicy(new DefaultRetryPolicy(12500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); 
        queues.add(requests);
    }
    /**
     * Fetches the ASAP booking alert. On IsSuccess "true", the nested AppBookingAlert's Title and
     * Alert go into the two-argument dialog; otherwise the server's Message is shown through
     * showMessageDialog.
     */
    public void getAsapBookingAlert(final Context context)
    {
    	String url = "https://api.booking-service.example/api/v1/Notify/Get/AppASAPBookingAlert?APIKey=" + Global.apiKey;
          
    	  StringRequest requests = new StringRequest(Request.Method.GET, url ,
               new Response.Listener<String>() 
               {
                   @Override
                   public void onResponse(String response) 
                   {

                           Log.d("log" , response);
                           try 
                           {
                        	   
                               JSONObject jobj = new JSONObject(response);
                               // The same text comparison as in getAddress, here on a field named
                               // IsSuccess.
                               String tmp = jobj.getString("IsSuccess");
                               if(tmp.equals("true"))
                               {
                            	   tmp = jobj.getString("AppBookingAlert");
                            	   jobj = new JSONObject(tmp);
                            	   showCustomAlertDialog(context, jobj.getString("Title"), jobj.getString("Alert"));
                               }
                              else{
                            	  showMessageDialog d1 = new showMessageDialog(ActivityPickMeUpAsap.this);
                                  d1.showDialog(jobj.getString("Message"));
                              }
                               
                           } catch (JSONException e) {
                               e.printStackTrace();
                           }
                       } 
               }, 

           new Response.ErrorListener()
           {
               @Override
               public void onErrorResponse(VolleyError volleyError) {
            	   // Closes the progress dialog stored in Global.dialog, which getPaymentCardList
            	   // opens; this method does not open one itself.
            	   Global.dialog.closeProgressDialog();
               }
           }){
        };
        requests.setRetryPolicy(new DefaultRetryPolicy(12500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); 
        queues.add(requests);
    }
    
    
    /**
     * Opens a progress dialog, fetches the customer's cards, and opens ActivityPaymentHaveCard or
     * ActivityPaymentNoCard depending on the answer. The dialog is kept in Global.dialog so that
     * both listeners can close it.
     */
    public void getPaymentCardList(String url){
      	 
        Global.dialog = new CustomProgressDialog(this);
        Global.dialog.showProgressDialog("");
        
        
      	  StringRequest requests = new StringRequest(Request.Method.GET, url ,
        		  
                   new Response.Listener<String>() 
                   {
                       @Override
                       public void onResponse(String response) 
                       {

                    	   // the response carries card tokens and CVVs, so only its size is logged
                    	   Log.d("log" , "CustomerCards response length: " + response.length());
                    	   // The list is cleared before parsing. If IsSuccess is not "true" or the
                    	   // JSON is malformed, no page opens, the list stays empty or partly
                    	   // filled, and the user is told why.
                    	   Global.paymentCardInfoList.clear();
                               try 
                               {
                                   JSONObject jobj = new JSONObject(response);
                                   
                                   String tmp = jobj.getString("IsSuccess");
                                   if(tmp.equals("true"))
                                   {
                                	   tmp = jobj.getString("CustomerCards");
                                	   
                                	   // getString gives "null" when CustomerCards is JSON null,
                                	   // which opens the no-card page. An empty array "[]" is not
                                	   // "null", so the loop adds nothing and the have-card page
                                	   // opens with an empty list.
                                	   if(!tmp.equals("null"))
                                	   {
                                		   JSONArray jarray = new JSONArray(tmp);
                                		   
                                		   for(int i = 0; i < jarray.length() ; i++)
                                		   {
                                			    PaymentCard card = new PaymentCard();
                                			    jobj = jarray.getJSONObject(i);
                                			    // Each card must carry all nine keys read here; a
                                			    // missing one throws JSONException and stops parsing
                                			    // at that card.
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
                                		   
                                		   Intent intent = new Intent(ActivityPickMeUpAsap.this, ActivityPaymentHaveCard.class);
                                    	   startActivity(intent);
                                    	   overridePendingTransition(R.anim.bottom_in,R.anim.center); 
                                    	   // Set after either payment page opens, as the other
                                    	   // menu branches do.
                                    	   Global.Which_address_edit=1;
                                	   }
                                	   else{
                                		   Intent intent = new Intent(ActivityPickMeUpAsap.this, ActivityPaymentNoCard.class);
                                    	   startActivity(intent);
                                    	   overridePendingTransition(R.anim.bottom_in,R.anim.center); 
                                    	   Global.Which_address_edit=1;
                                	   }
                                   }
                                   else
                                	   new showMessageDialog(ActivityPickMeUpAsap.this).showDialog(jobj.getString("Message"));
        
                               } catch (JSONException e) {
                                   e.printStackTrace();
                                   new showMessageDialog(ActivityPickMeUpAsap.this).showDialog(Global.badAnswer);
                               }
                           
                        	   // Placed after the catch, so the progress dialog closes on every
                        	   // response, whether it parsed or not.
                        	   Global.dialog.closeProgressDialog();
                    
                       } 
               }, 

           new Response.ErrorListener()
           {
               @Override
               public void onErrorResponse(VolleyError volleyError) {
            	   
            	   // A network failure only closes the progress dialog: no page opens and no
            	   // message is shown.
            	   Global.dialog.closeProgressDialog();
               }
           }){
        };
        requests.setRetryPolicy(new DefaultRetryPolicy(12500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); 
        queues.add(requests);
    }
	 

}
