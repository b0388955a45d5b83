/*
 * Main menu screen: it offers an ASAP or a future booking and has a left slide-out drawer whose
 * buttons open the profile, messages, bookings, payment, promotions, free rides, help and about
 * screens. A single click listener dispatches on view id. The profile, payment and bookings
 * branches first check the customer GUID stored in AppInfo and send signed-out users to a login or
 * logout page instead. The payment button fetches the customer's saved cards through Volley, fills
 * Global.paymentCardInfoList, and only then picks the have-card or no-card screen. Much of the
 * state this class writes lives in Global statics: the ride draft, booking mode, address-edit flag
 * and progress dialog.
 */
package roadrunner.com.roadrunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

import roadrunner.com.roadrunner.bookingasap.ActivityPickMeUpAsap;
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

public class ActivityMenuTwo extends Activity {

    Button login_or_create_account_btn, left_menu_btn, new_ride_btn, profile_btn, messsage_btn, mybooking_btn,
            payment_btn, promotions_btn, free_ride_btn, help_btn, about_btn;
    /**
     * Its visibility is reset in onResume from whether a customer GUID is stored: visible when the
     * GUID is empty, gone otherwise.
     */
    RelativeLayout logout_rel;
    LinearLayout pick_me_asap_linear, furture_linear;
    /**
     * Drawer wrapped around this activity. Its left content is inflated from a layout in onCreate,
     * and both the menu button and the new-ride button toggle it.
     */
    private SimpleSideDrawer mNav;
    /**
     * Static queue, replaced on every onCreate. getPaymentCardList adds to it, so it must exist
     * before any click handler runs.
     */
    public static RequestQueue queues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_two);
        // The device id is written to Global again each time this screen is created, as the login
        // and splash screens also do.
        Global.device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // An earlier instance's queue is stopped as it is replaced, so its threads end.
        if (queues != null)
            queues.stop();
        queues = Volley.newRequestQueue(this);
        // The drawer and its behind layout are set up before init() looks up views and attaches
        // the shared listener.
        mNav = new SimpleSideDrawer(this);
        mNav.setLeftBehindContentView(R.layout.activity_behind_left_simple);
        init();
    }

    private void init() {
        left_menu_btn = (Button) findViewById(R.id.left_menu_btn);
        left_menu_btn.setOnClickListener(onClickListener);
        pick_me_asap_linear = (LinearLayout) findViewById(R.id.pick_me_asap_linear);
        furture_linear = (LinearLayout) findViewById(R.id.furture_linear);
        pick_me_asap_linear.setOnClickListener(onClickListener);
        furture_linear.setOnClickListener(onClickListener);

        new_ride_btn = (Button) findViewById(R.id.new_ride_btn);
        profile_btn = (Button) findViewById(R.id.profile_btn);
        messsage_btn = (Button) findViewById(R.id.messsage_btn);
        mybooking_btn = (Button) findViewById(R.id.mybooking_btn);
        payment_btn = (Button) findViewById(R.id.payment_btn);
        promotions_btn = (Button) findViewById(R.id.promotions_btn);
        free_ride_btn = (Button) findViewById(R.id.free_ride_btn);
        help_btn = (Button) findViewById(R.id.help_btn);
        about_btn = (Button) findViewById(R.id.about_btn);

        new_ride_btn.setOnClickListener(onClickListener);
        profile_btn.setOnClickListener(onClickListener);
        messsage_btn.setOnClickListener(onClickListener);
        mybooking_btn.setOnClickListener(onClickListener);
        payment_btn.setOnClickListener(onClickListener);
        promotions_btn.setOnClickListener(onClickListener);
        free_ride_btn.setOnClickListener(onClickListener);
        help_btn.setOnClickListener(onClickListener);
        about_btn.setOnClickListener(onClickListener);

        logout_rel = (RelativeLayout) findViewById(R.id.logout_rel);
        login_or_create_account_btn = (Button) findViewById(R.id.login_or_create_account_btn);
        login_or_create_account_btn.setOnClickListener(onClickListener);
    }

    @Override
    protected void onResume() {
        // The GUID is re-read on every resume, not once in onCreate. So coming back from the login
        // screen after signing in hides the panel without recreating the activity.
        super.onResume();
        AppInfo appInfo = new AppInfo(ActivityMenuTwo.this);
        if (appInfo.GetGUID().equals("")) {
            logout_rel.setVisibility(View.VISIBLE);
        } else {
            logout_rel.setVisibility(View.GONE);
        }
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.left_menu_btn) {
                // The menu button and the drawer's new-ride button both only toggle the drawer. No
                // screen is started.
                mNav.toggleLeftDrawer();
            } else if (v.getId() == R.id.login_or_create_account_btn) {
                Intent intent = new Intent(ActivityMenuTwo.this, ActivityProfile.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.center);
                // This flag is set after startActivity, but the new activity is created later on
                // the UI thread, after this handler returns. So the target screen is created after
                // the flag is already 1.
                Global.Which_address_edit = 1;
            } else if (v.getId() == R.id.new_ride_btn) {
                mNav.toggleLeftDrawer();
            } else if (v.getId() == R.id.pick_me_asap_linear) {
                // The ASAP path sets the booking mode and the init-text flag but leaves
                // Global.rideBook as it is, unlike the future path below.
                Global.is_init_text = true;
                Global.seleted_current_booking = "asap";
                Intent intent = new Intent(ActivityMenuTwo.this, ActivityPickMeUpAsap.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.center);
            } else if (v.getId() == R.id.furture_linear) {
                Global.is_init_text = true;
                // The future path clears every address name, building name, locator id, the pickup
                // time and both add flags on the shared ride draft, so ActivityMain opens on an
                // empty booking.
                Global.seleted_current_booking = "furture";
                Global.rideBook.pickupAddressName = "";
                Global.rideBook.destinationAddressName = "";
                Global.rideBook.addAddressName = "";
                Global.rideBook.pickupAddressBuildingName = "";
                Global.rideBook.destinationAddressBuildingName = "";
                Global.rideBook.addAddressBuildingName = "";
                Global.rideBook.pickupAddress_locator_Id = "";
                Global.rideBook.destinationAddress_locator_Id = "";
                Global.rideBook.add_Address_locator_Id = "";
                Global.rideBook.pickup_time = "";
                Global.rideBook.is_pickadd = false;
                Global.rideBook.is_destinationadd = false;
                Intent intent = new Intent(ActivityMenuTwo.this, ActivityMain.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.center);
                Global.Which_address_edit = 1;
            } else if (v.getId() == R.id.messsage_btn) {
                Intent intent = new Intent(ActivityMenuTwo.this, ActivityMessage.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.center);
            } else if (v.getId() == R.id.profile_btn) {
                AppInfo appInfo = new AppInfo(ActivityMenuTwo.this);
                // A stored GUID means the user is signed in, so the profile info screen opens.
                // Otherwise the profile login screen opens. Both set the address-edit flag.
                if (appInfo.GetGUID().length() > 0) {
                    Intent intent = new Intent(ActivityMenuTwo.this, ActivityProfileInfo.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.bottom_in, R.anim.center);
                    Global.Which_address_edit = 1;
                } else {
                    Intent intent = new Intent(ActivityMenuTwo.this, ActivityProfile.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.bottom_in, R.anim.center);
                    Global.Which_address_edit = 1;
                }
            } else if (v.getId() == R.id.payment_btn) {
                AppInfo appInfo = new AppInfo(ActivityMenuTwo.this);
                String guid = appInfo.GetGUID();
                // Without a GUID, the logout page opens with the extra current_page set to
                // "payment" and the default transition. With a GUID, the card list is requested
                // and the next screen is chosen only when the response arrives.
                if (guid.equals("")) {
                    Intent intent = new Intent(ActivityMenuTwo.this, ActivityLogoutPage.class);
                    intent.putExtra("current_page", "payment");
                    startActivity(intent);
                } else {
                    // The API key and customer GUID are sent as plain query parameters on a GET
                    // request.
                    String url = "https://api.booking.example/api/v1/Customer/Get/CustomerCards?" + "APIKEY=" + Global.apiKey + "&CustomerGuid=" + guid;
                    getPaymentCardList(url);
                }
            } else if (v.getId() == R.id.promotions_btn) {
                Intent intent = new Intent(ActivityMenuTwo.this, ActivityPromotions.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.center);
                Global.Which_address_edit = 1;
            } else if (v.getId() == R.id.free_ride_btn) {
                Intent intent = new Intent(ActivityMenuTwo.this, ActivityFreeRides.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.center);
                Global.Which_address_edit = 1;
            } else if (v.getId() == R.id.help_btn) {
                Intent intent = new Intent(ActivityMenuTwo.this, ActivityHelp.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.center);
                Global.Which_address_edit = 1;
            } else if (v.getId() == R.id.about_btn) {
                Intent intent = new Intent(ActivityMenuTwo.this, ActivityAbout.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.center);
                Global.Which_address_edit = 1;
            } else if (v.getId() == R.id.mybooking_btn) {
                AppInfo appInfo = new AppInfo(ActivityMenuTwo.this);
                // Same signed-out check as payment, but with current_page set to "booking".
                // Signed-in users go directly to their bookings with the slide-in animation.
                if (appInfo.GetGUID().equals("")) {
                    Intent intent = new Intent(ActivityMenuTwo.this, ActivityLogoutPage.class);
                    intent.putExtra("current_page", "booking");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ActivityMenuTwo.this, ActivityMyBooking.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.bottom_in, R.anim.center);
                }
            } else if (v.getId() == R.id.messsage_btn) {
                Intent intent = new Intent(ActivityMenuTwo.this, ActivityMessage.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in, R.anim.center);
            }
        }
    };

    /**
     * Shows a shared progress dialog, then queues a GET on the static queue, and the outcome
     * decides the next screen. For example, a response with IsSuccess true and CustomerCards
     * holding two card objects leaves two PaymentCards in the list and opens the have-card screen.
     * A JSON null for CustomerCards reads back as the text "null" and opens the no-card screen. An
     * empty array "[]" is not "null", so the loop runs zero times and the have-card screen opens
     * with an empty list.
     */
    public void getPaymentCardList(String url) {
        // The dialog is stored in a Global static and replaced on each call. The response
        // callbacks close whichever dialog Global.dialog holds when they run.
        Global.dialog = new CustomProgressDialog(ActivityMenuTwo.this);
        Global.dialog.showProgressDialog("");
        StringRequest requests = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The list is cleared on every response before parsing. So a non-success reply or
                // a parse failure leaves it empty rather than holding cards from an earlier call.
                // On a network error this callback does not run and the list is left unchanged.
                Global.paymentCardInfoList.clear();
                try {
                    JSONObject jobj = new JSONObject(response);
                    // If IsSuccess is anything but "true", no screen is started. The dialog is
                    // only closed, and the user stays on the menu.
                    if (jobj.getString("IsSuccess").equals("true")) {
                        String tmp = jobj.getString("CustomerCards");
                        if (!tmp.equals("null")) {
                            JSONArray jarray = new JSONArray(tmp);
                            for (int i = 0; i < jarray.length(); i++) {
                                PaymentCard paymentCard = new PaymentCard();
                                // The outer response object is no longer needed once CustomerCards
                                // has been read, so jobj is reused for each card.
                                jobj = jarray.getJSONObject(i);
                                // Every listed field is required. A card missing any key throws
                                // JSONException, which stops the loop, keeps the cards added so
                                // far, and starts no screen.
                                paymentCard.CardGuid = jobj.getString("CardGuid");
                                paymentCard.CardType = jobj.getString("CardType");
                                paymentCard.CVV = jobj.getString("CVV");
                                paymentCard.ExpiryMonth = jobj.getString("ExpiryMonth");
                                paymentCard.ExpiryYear = jobj.getString("ExpiryYear");
                                paymentCard.IssueNumber = jobj.getString("IssueNumber");
                                paymentCard.Last4 = jobj.getString("Last4");
                                paymentCard.Token = jobj.getString("Token");
                                paymentCard.LogoUrl = jobj.getString("LogoUrl");
                                Global.paymentCardInfoList.add(paymentCard);
                            }
                            Intent intent = new Intent(ActivityMenuTwo.this, ActivityPaymentHaveCard.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.bottom_in, R.anim.center);
                            Global.Which_address_edit = 1;
                        } else {
                            Intent intent = new Intent(ActivityMenuTwo.this, ActivityPaymentNoCard.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.bottom_in, R.anim.center);
                            Global.Which_address_edit = 1;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch so the dialog closes on both the success path and the
                // JSONException path.
                Global.dialog.closeProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Global.dialog.closeProgressDialog();
            }
        }) {
        };
        // Each attempt waits 12500 ms. With Volley's default of one retry and a backoff multiplier
        // of 1, the retry's timeout grows to 12500 + 12500 = 25000 ms, so a silent server can hold
        // the dialog for about 37.5 seconds before onErrorResponse closes it.
        requests.setRetryPolicy(new DefaultRetryPolicy(12500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses the queue created in onCreate, so this method depends on onCreate having run first.
        queues.add(requests);
    }
}
