/*
 * Shows the confirmation screen after a booking is placed, filling its text views from the
 * outbound booking in Global.bookedInfo and, when Global.is_have_return_booking is set, from the
 * return booking in Global.returnBookedInfo. A side drawer holds menu buttons, and one shared
 * click listener routes each button by view id. Most buttons open another screen directly. The
 * payment button and the booking link first send a Volley GET request. Its callback fills shared
 * state in Global and then opens the next screen. The progress dialog is also kept in Global, so
 * both the success and error callbacks can close it.
 */
package roadrunner.com.roadrunner.bookconfirm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roadrunner.com.roadrunner.ActivityLogin;
import roadrunner.com.roadrunner.R;
import roadrunner.com.roadrunner.bookingasap.ActivityPickMeUpAsap;
import roadrunner.com.roadrunner.com.dialog.showMessageDialog;
import roadrunner.com.roadrunner.leftmenu.ActivityAbout;
import roadrunner.com.roadrunner.leftmenu.ActivityFreeRides;
import roadrunner.com.roadrunner.leftmenu.ActivityHelp;
import roadrunner.com.roadrunner.leftmenu.ActivityLogoutPage;
import roadrunner.com.roadrunner.leftmenu.messages.ActivityMessage;
import roadrunner.com.roadrunner.leftmenu.mybookings.ActivityMyBooking;
import roadrunner.com.roadrunner.leftmenu.mybookings.ActivityMyBookingDetail;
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

public class ActivityBookingConfirmComplete extends Activity {
	
	/**
	 * Left-hand drawer built in onCreate around this activity; the menu button toggles it, and the
	 * new-ride branch toggles it again before leaving.
	 */
	private SimpleSideDrawer mNav;
	/**
	 * Request queue owned by this activity, created in onCreate and stopped in onDestroy; both
	 * network methods add their requests to it.
	 */
	RequestQueue queue;
	
	Button left_menu_btn;
	
	/**
	 * Container for the return-trip details, hidden in init unless a return booking exists.
	 */
	LinearLayout initial_booking_linear, return_booking_linear;
	TextView booking_ref_txt, fare_txt, payment_mode_txt, pickup_txt,
			 return_booking_ref_txt, return_fare_txt, return_payment_mode_txt, return_pickup_txt;
	
	TextView bookingview_txt;
	
	Button new_ride_btn, messsage_btn, profile_btn, payment_btn, promotions_btn, 
			mybooking_btn, free_ride_btn, help_btn, about_btn, logout_btn;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking_confirm_complete);
		
		mNav = new SimpleSideDrawer(this);
	    mNav.setLeftBehindContentView(R.layout.activity_behind_left_simple);
	    
	    queue = Volley.newRequestQueue(this);
	    
		// init must follow setContentView, because every findViewById in it needs the inflated
		// layout and would otherwise return null.
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue created in onCreate, so its dispatchers do not keep running after the
		// screen is destroyed.
		queue.stop();
	}
	
	private void init() {
		
		left_menu_btn = (Button)findViewById(R.id.left_menu_btn);
		left_menu_btn.setOnClickListener(onClickListener);
		
		initial_booking_linear = (LinearLayout)findViewById(R.id.initial_booking_linear);
		return_booking_linear = (LinearLayout)findViewById(R.id.return_booking_linear);
		
		booking_ref_txt = (TextView)findViewById(R.id.booking_ref_txt);
		fare_txt = (TextView)findViewById(R.id.fare_txt);
		payment_mode_txt = (TextView)findViewById(R.id.payment_mode_txt);
		pickup_txt = (TextView)findViewById(R.id.pickup_txt);
		
		return_booking_ref_txt = (TextView)findViewById(R.id.return_booking_ref_txt);
		return_fare_txt = (TextView)findViewById(R.id.return_fare_txt);
		return_payment_mode_txt = (TextView)findViewById(R.id.return_payment_mode_txt);
		return_pickup_txt = (TextView)findViewById(R.id.return_pickup_txt);
		
		bookingview_txt = (TextView)findViewById(R.id.bookingview_txt);
		bookingview_txt.setOnClickListener(onClickListener);
		
		// The return section starts hidden and is shown only in the is_have_return_booking branch
		// below.
		return_booking_linear.setVisibility(View.GONE);
		
		booking_ref_txt.setText("Booking Ref : " + Global.bookedInfo.BookingReference);
		
		
		// Fare arrives as text and is reformatted to two decimals with the default locale, e.g.
		// "7" becomes "£7.00"; a value that is not numeric makes parseFloat throw, and nothing
		// here catches it.
		String fareStr = Global.bookedInfo.Fare;
		
		float fareValue = Float.parseFloat(fareStr);  
		fareStr = String.format("%.02f", fareValue);  
		fare_txt.setText("£" + fareStr);
		
		// Only the exact text "CASH to driver" turns the label red; any other payment type,
		// including a different capitalisation, is shown in green.
		if(Global.bookedInfo.PaymentType.equals("CASH to driver"))
			payment_mode_txt.setTextColor(Color.RED);
		else
			payment_mode_txt.setTextColor(Color.rgb(126, 194, 52));
		
		payment_mode_txt.setText("(" + Global.bookedInfo.PaymentType + ")");
		// getDate yields a single space if the server time does not match its input pattern, so
		// the label then reads "Pickup :  ".
		pickup_txt.setText("Pickup : " + getDate(Global.bookedInfo.PickupDateTime));
		
		// Return details come from Global.returnBookedInfo, using its own reference field
		// BookingReferenceReturn and ReturnDateTime.
		if(Global.is_have_return_booking == true) {
			return_booking_linear.setVisibility(View.VISIBLE);
			return_booking_ref_txt.setText("Booking Ref : " + Global.returnBookedInfo.BookingReferenceReturn);
			
			String return_fareStr = Global.returnBookedInfo.Fare;
			
			float return_fareValue = Float.parseFloat(return_fareStr);  
			fareStr = String.format("%.02f", return_fareValue);  
			return_fare_txt.setText("£" + fareStr);
			
			// Colour and label for the return leg are taken from the outbound booking's
			// PaymentType, so both legs always show the same payment mode.
			if(Global.bookedInfo.PaymentType.equals("CASH to driver"))
				return_payment_mode_txt.setTextColor(Color.RED);
			else
				return_payment_mode_txt.setTextColor(Color.rgb(126, 194, 52));
			
			return_payment_mode_txt.setText("(" + Global.bookedInfo.PaymentType + ")");
			return_pickup_txt.setText("Pickup : " + getDate(Global.returnBookedInfo.ReturnDateTime));
			
		}
		
		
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
		
				
	}
	
	/**
	 * One listener serves every clickable view and branches on the view id; as a field initializer
	 * it exists before onCreate calls init, which attaches it.
	 */
	public View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(v.getId() == R.id.left_menu_btn) {
				mNav.toggleLeftDrawer();
			}
			else if(v.getId() == R.id.bookingview_txt) {
				
				// Builds the query for getMyBooking from the API key and the outbound booking
				// reference, appended as they are.
				String query = "APIKey=" + Global.apiKey + "&BookingReference=" + Global.bookedInfo.BookingReference;
				getMyBooking(query);
				
			}
			else if(v.getId() == R.id.new_ride_btn) {
				// Clears the pickup, destination and extra-stop details and the pickup time held
				// in Global, so the next booking screen starts empty.
				Global.asapPickUpAddress.full_displayName = "";
				Global.asapPickUpAddress.POIName = "";
				Global.asapPickUpAddress.bulding_number = "";
				Global.asapPickUpAddress.LocatorId = "";
				
				Global.rideBook.is_pio = false;
				Global.rideBook.pickupAddressName = "";			
				Global.rideBook.pickupAddress_locator_Id = "";
				Global.rideBook.pickupAddressBuildingName = "";
				
				Global.rideBook.destinationAddressName = "";
				Global.rideBook.addAddressName = "";
				
				Global.rideBook.destinationAddressBuildingName = "";
				Global.rideBook.addAddressBuildingName = "";
				
				Global.rideBook.destinationAddress_locator_Id = "";
				Global.rideBook.add_Address_locator_Id = "";
				
				Global.rideBook.pickup_time = "";
				Global.rideBook.is_pickadd = false;
				Global.rideBook.is_destinationadd = false;
				
				// The new booking screen is started and this one finished, so Back does not return
				// to the confirmation.
				mNav.toggleLeftDrawer();
				Intent intent = new Intent(ActivityBookingConfirmComplete.this, ActivityPickMeUpAsap.class);
				startActivity(intent);
				overridePendingTransition(R.anim.bottom_in, R.anim.center);
				finish();
			}
			else if(v.getId() == R.id.messsage_btn) {
				Intent intent = new Intent(ActivityBookingConfirmComplete.this, ActivityMessage.class);
				startActivity(intent);
				overridePendingTransition(R.anim.bottom_in, R.anim.center);
			}
			else if(v.getId() == R.id.profile_btn) {
				AppInfo info = new AppInfo(ActivityBookingConfirmComplete.this);
			
				// A stored customer GUID with at least one character opens the profile info
				// screen; otherwise the plain profile screen opens.
				if(info.GetGUID().length() > 0) {			
					Intent intent = new Intent(ActivityBookingConfirmComplete.this, ActivityProfileInfo.class);
					startActivity(intent);
					overridePendingTransition(R.anim.bottom_in, R.anim.center);
					Global.Which_address_edit = 1;			
				}
				else {
					Intent intent = new Intent(ActivityBookingConfirmComplete.this, ActivityProfile.class);
					startActivity(intent);
					overridePendingTransition(R.anim.bottom_in, R.anim.center);
					Global.Which_address_edit = 1;	
				}
			}
			else if(v.getId() == R.id.payment_btn) {
				AppInfo info = new AppInfo(ActivityBookingConfirmComplete.this);
				String guid = info.GetGUID();
				// Without a GUID the logout page opens with current_page set to "payment"; with
				// one, the card list is fetched, and getPaymentCardList chooses between the
				// have-card and no-card screens.
				if(guid.equals("")) {			
					Intent intent = new Intent(ActivityBookingConfirmComplete.this, ActivityLogoutPage.class);
					intent.putExtra("current_page", "payment");
					startActivity(intent);
				}
				else {
					// The endpoint takes the API key and the customer GUID as query parameters.
					String url = "https://api.taxiservice.example/api/v1/Customer/Get/CustomerCards?APIKEY=" + Global.apiKey + "&CustomerGuid=" + guid;
					getPaymentCardList(url);
				}
			}
			else if(v.getId() == R.id.promotions_btn) {
				Intent intent = new Intent(ActivityBookingConfirmComplete.this, ActivityPromotions.class);
				startActivity(intent);
				overridePendingTransition(R.anim.bottom_in, R.anim.center);
				Global.Which_address_edit = 1;		
			}
			else if(v.getId() == R.id.free_ride_btn) {
				Intent intent = new Intent(ActivityBookingConfirmComplete.this, ActivityFreeRides.class);
				startActivity(intent);
				overridePendingTransition(R.anim.bottom_in, R.anim.center);
				Global.Which_address_edit = 1;
			}
			else if(v.getId() == R.id.help_btn) {
				Intent intent = new Intent(ActivityBookingConfirmComplete.this, ActivityHelp.class);
				startActivity(intent); 
				overridePendingTransition(R.anim.bottom_in, R.anim.center);
				Global.Which_address_edit = 1;	
			}
			else if(v.getId() == R.id.about_btn) {
				Intent intent = new Intent(ActivityBookingConfirmComplete.this, ActivityAbout.class);
				startActivity(intent);
				overridePendingTransition(R.anim.bottom_in, R.anim.center);
				Global.Which_address_edit = 1;	
			}
			else if(v.getId() == R.id.mybooking_btn) {
				AppInfo info = new AppInfo(ActivityBookingConfirmComplete.this);
				// With an empty GUID the logout page opens tagged "booking", and the return stops
				// the booking list from also being launched.
				if(info.GetGUID().equals("")) {
					Intent intent = new Intent(ActivityBookingConfirmComplete.this, ActivityLogoutPage.class);
					intent.putExtra("current_page", "booking");
					startActivity(intent);
					return;
				}
				Intent intent = new Intent(ActivityBookingConfirmComplete.this, ActivityMyBooking.class);
    			startActivity(intent);
    			overridePendingTransition(R.anim.bottom_in, R.anim.center);
			}
			else if(v.getId() == R.id.messsage_btn) {
				Intent intent = new Intent(ActivityBookingConfirmComplete.this, ActivityMessage.class);
				startActivity(intent);
				overridePendingTransition(R.anim.bottom_in, R.anim.center);
			}
			else if(v.getId() == R.id.logout_btn) {
				
				AppInfo  info = new AppInfo(ActivityBookingConfirmComplete.this);
				// Logging out clears the stored GUID, opens the login screen and finishes this
				// one.
				info.setGUID("");
				
				Intent intent = new Intent(ActivityBookingConfirmComplete.this, ActivityLogin.class);
				startActivity(intent);
				finish();
			}
		}
	};

    
    /**
     * Turns "yyyy-MM-dd'T'HH:mm:ss" into "dd/MM/yyyy hh:mm:a". If parsing fails, or the input is
     * null, the exception is caught and a single space is returned.
     */
    private String getDate(String dates) {
    	// convert pickTime : 
		SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// Created only after parsing succeeds, so a parse failure leaves both output strings
		// empty.
		SimpleDateFormat postFormater;
		 
		String newDateStr = "";
		String newTimeStr = "";
		
		
		// Parsing uses the device's default locale and time zone, because neither formatter is
		// given one.
		try {
			Date time = form.parse(dates);
			
			

			postFormater = new SimpleDateFormat("dd/MM/yyyy");
			
			// The hour is 12-hour and followed by the AM/PM marker, so 2:30 in the afternoon
			// prints as "02:30:PM".
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:a");
			
			newDateStr = postFormater.format(time);
			newTimeStr = sdf.format(time);
		}catch (Exception e){
		  e.printStackTrace();
		}
		
		// The date and time parts are joined with a single space.
		return newDateStr + " " + newTimeStr;
	}
    
    public void getPaymentCardList(String url) {
		// The dialog is kept in Global so that the anonymous callbacks below can close it when the
		// response or error arrives.
		Global.dialog = new CustomProgressDialog(this);
		Global.dialog.showProgressDialog("");
		
		
		StringRequest requests = new StringRequest(Method.GET, url,
			new Response.Listener<String>() {
			    @Override
			    public void onResponse(String response) {
			    	// The shared card list is emptied before parsing, so it holds only this
			    	// response's cards. If parsing fails partway, it keeps the cards read up to
			    	// that point.
			    	Global.paymentCardInfoList.clear();
    				JSONObject jobj;
    				
    				try {	    					
    					jobj = new JSONObject(response);
    					// IsSuccess is compared as text; any value other than "true" leads to no
    					// navigation, and only the dialog is closed.
    					if(jobj.getString("IsSuccess").equals("true")) {
    						String tmp = jobj.getString("CustomerCards");
    						// getString turns a JSON null into the text "null", so this check
    						// sends a customer with no cards to the no-card screen.
    						if(!tmp.equals("null")) {
    							JSONArray jarray = new JSONArray(tmp);
    							for(int i = 0; i < jarray.length(); i++) {
    								PaymentCard card = new PaymentCard();
    								
    								
    								// jobj is reused for each array element; the top-level object
    								// is no longer needed once CustomerCards has been read.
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
    							
    							// The have-card screen opens after the loop, so the list is
    							// complete before that screen starts.
    							Intent intent = new Intent(ActivityBookingConfirmComplete.this, ActivityPaymentHaveCard.class);
    							startActivity(intent);
    							overridePendingTransition(R.anim.bottom_in, R.anim.center);
    							Global.Which_address_edit = 1;
    						}
    						else{
    							
    							Intent intent = new Intent(ActivityBookingConfirmComplete.this, ActivityPaymentNoCard.class);
    							startActivity(intent);
    							overridePendingTransition(R.anim.bottom_in, R.anim.center);
    							Global.Which_address_edit = 1;	
    						}
    						
    					}
    					
    				} catch (JSONException e) {
    					// A missing key or malformed JSON lands here before any navigation, so the
    					// user stays on this screen.
    					e.printStackTrace();
    				}
    				
    				// Reached after both success and JSON failure, so the dialog is closed in
    				// either case.
    				Global.dialog.closeProgressDialog();
			    }
			},
			new Response.ErrorListener() {
		        @Override
			    public void onErrorResponse(VolleyError error) {
			    	// On a network or timeout error the dialog is closed and nothing else happens.
			    	Global.dialog.closeProgressDialog();
		        	
			    }
			}
		)
		{
		};

		// The first attempt may take up to 12500 ms before timing out, using Volley's default
		// retry count and backoff multiplier.
		requests.setRetryPolicy(new DefaultRetryPolicy(12500,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		
		// Adding the request sends it asynchronously; Volley delivers the listener callbacks on
		// the main thread.
		queue.add(requests);
	}
    
    public void getMyBooking(String query) {
		Global.dialog = new CustomProgressDialog(this);
		Global.dialog.showProgressDialog("");
		
		// The query built in the click listener is appended directly to the booking endpoint.
		StringRequest requests = new StringRequest(Method.GET, "https://api.taxiservice.example/api/v1/Bookings/Get/Booking?" + query,
			new Response.Listener<String>() {
			    @Override
			    public void onResponse(String response) {
			    	// The raw response is written to the debug log before parsing.
			    	Log.d("log", response);
			    	Global.myBookingList.clear();
			    	
			    	JSONObject jobj;
    				
    				try {	    					
    					jobj = new JSONObject(response);
    					if(jobj.getString("IsSuccess").equals("true")) {
    						
    						// A booking given as JSON null reads as the text "null", and then
    						// nothing opens; only the dialog is closed.
    						String tmp = jobj.getString("Booking");
    						if(!tmp.equals("null")) {
    							
    							Global.myBookingList.clear();
    							
    							JSONObject jobj1 = new JSONObject(tmp);
    							
    							// Copies the server fields into the shared Global.myBookingInfo,
    							// which ActivityMyBookingDetail is opened to show; AddressVia1
    							// fills the waypoint field.
    							Global.myBookingInfo.WayPointsDisplayAddressesArray = jobj1.getString("AddressVia1"); 
    							Global.myBookingInfo.BookingGuid = jobj1.getString("BookingId");
    							Global.myBookingInfo.BookingReference = jobj1.getString("BookingReference");
    							Global.myBookingInfo.BookingStatus = jobj1.getString("BookingStatus");
    							Global.myBookingInfo.CustomerName = jobj1.getString("CustomerName");
    							Global.myBookingInfo.DestinationDisplayAddress = jobj1.getString("AddressDestination");
    							Global.myBookingInfo.FareTotalInclusive = jobj1.getString("FareTotalInclusive");
    							Global.myBookingInfo.PaymentStatus = jobj1.getString("PaymentStatus");
    							Global.myBookingInfo.PaymentType = jobj1.getString("PaymentType");
    							Global.myBookingInfo.PickupDateTime = jobj1.getString("PickupDateTime");
    							Global.myBookingInfo.PickupDisplayAddress = jobj1.getString("AddressPickup");
    							Global.myBookingInfo.VehicleName = jobj1.getString("VehicleType");
    							
    							// The tracking link flag is always set to "true" here, whatever
    							// the server sent.
    							Global.myBookingInfo.ShowTrackingLink = "true"; 
    							
    							// Single vehicle codes are expanded to display names, e.g. "R6"
    							// becomes "6-SEATER"; any other code is kept as received.
    							if(Global.myBookingInfo.VehicleName.equals("S"))
    								Global.myBookingInfo.VehicleName = "SALOON";
    							else if(Global.myBookingInfo.VehicleName.equals("E"))
    								Global.myBookingInfo.VehicleName = "ESTATE";
    							else if(Global.myBookingInfo.VehicleName.equals("R6"))
    								Global.myBookingInfo.VehicleName = "6-SEATER";
    							else if(Global.myBookingInfo.VehicleName.equals("R8"))
    								Global.myBookingInfo.VehicleName = "8-SEATER";

    							Intent intent = new Intent(ActivityBookingConfirmComplete.this, ActivityMyBookingDetail.class);
    							startActivity(intent);
    							overridePendingTransition(R.anim.bottom_in, R.anim.center);
    						}
    						
    					}
    					else{
    						// When IsSuccess is not "true", the server's Message text is shown in
    						// a dialog, which is also stored in Global.
    						Global.msgDialog = new showMessageDialog(ActivityBookingConfirmComplete.this);
    						Global.msgDialog.showDialog(jobj.getString("Message"));
    					}
    					
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    				
    				
    				// Closed after both the success path and a JSON failure; a network error is
    				// handled by the error listener below.
    				Global.dialog.closeProgressDialog();    				
			    }
			},
			new Response.ErrorListener() {
		        @Override
			    public void onErrorResponse(VolleyError error) {
			    	Global.dialog.closeProgressDialog();
		        	
			    }
			}
		)
		{
		};

		requests.setRetryPolicy(new DefaultRetryPolicy(12500,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		
		// This uses the same timeout and retry settings as the card request and the same queue,
		// which onDestroy stops.
		queue.add(requests);
	}

}
