package roadrunner.com.roadrunner.GpsTracker;

import android.content.Context;
import android.location.LocationManager;

/**
 * Tells whether the GPS location provider is switched on.
 */
public class GPSTracker {

    Context mContext;

    public GPSTracker(Context context) {
        mContext = context;
    }

    public boolean getGpsStatus() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
