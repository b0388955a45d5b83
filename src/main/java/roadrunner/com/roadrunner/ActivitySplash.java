/*
 * Launch check screen. On each resume it copies the best location provider's last known fix into
 * Global.lat and Global.lnt, registers itself for location updates, and then checks the network
 * and GPS. With a connection and GPS on, it opens the login screen and finishes. With a connection
 * but GPS off, its dialog button opens the location settings. With no connection, its dialog
 * button ends the process.
 */
package roadrunner.com.roadrunner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;

import roadrunner.com.roadrunner.GpsTracker.GPSTracker;
import roadrunner.com.roadrunner.service.Global;

public class ActivitySplash extends Activity implements LocationListener {
    GPSTracker tracker;
    static Timer timer;
    static Activity act;
    private LocationManager locationManager;
    boolean isGPSEnabled = false;
    private String provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Global.device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        setContentView(R.layout.activity_splash);
        timer = new Timer();
        act = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Default Criteria with enabledOnly false can pick a provider that is switched off. GPS is
        // therefore checked separately, and the last known fix may be null.
        provider = locationManager.getBestProvider(criteria, false);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Location location = locationManager.getLastKnownLocation(provider);

        // With no last known fix, Global keeps whatever coordinates it held before. Nothing here
        // resets them.
        if (location != null) {
            Log.d("gps", Double.toString(location.getLatitude()) + provider);
            Global.lat = location.getLatitude();
            Global.lnt = location.getLongitude();
        }
        // A minimum time and distance of zero ask for every update. onLocationChanged only logs,
        // so Global's coordinates come only from the last known fix above.
        locationManager.requestLocationUpdates(provider, 0, 0, this);
        Log.d("screen lat", Double.toString(Global.lat));
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // The network is checked before GPS, so with no connection the GPS prompt never appears,
        // whatever the GPS state.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (!isGPSEnabled) {
                // Because this check lives in onResume, coming back from the location settings
                // screen runs it again and moves on to login once GPS is on.
                showCustomAlertDialog(this, "Location Services Disabled", "The location service appears to be offline. Please turn on the location service", true);
            } else {
                Intent intent = new Intent(ActivitySplash.this, ActivityLogin.class);
                startActivity(intent);
                finish();
            }
        } else {
            showCustomAlertDialog(this, "Alert", "This application requires an Internet connection. Please ensure you are connected to the Internet and that you have enabled Location Services", false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The updates asked for in onResume end with this screen.
        locationManager.removeUpdates(this);
    }

    /**
     * Static so it needs only a context. is_gps selects both the button label and its action:
     * "Enable" opens the location settings, and "OK" exits.
     */
    public static void showCustomAlertDialog(final Context context, String title, String explain,
                                             final boolean is_gps) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog);
        Button dialog_ok_btn = (Button) dialog.findViewById(R.id.dialog_ok_btn);
        TextView titlet = (TextView) dialog.findViewById(R.id.txt_one);
        TextView explaint = (TextView) dialog.findViewById(R.id.txt_two);
        titlet.setText(title);
        explaint.setText(explain);
        if (!is_gps) {
            dialog_ok_btn.setText("OK");
        } else {
            dialog_ok_btn.setText("Enable");
        }
        dialog_ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_gps) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    // Dismissing first and then calling System.exit(0) ends the whole process, not
                    // just this screen.
                    System.exit(0);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("gps", "get gps from listner");
    }

    /**
     * These callbacks are empty but must be present, because LocationListener declares them.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
