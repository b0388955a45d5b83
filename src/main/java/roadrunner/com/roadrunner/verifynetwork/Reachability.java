package roadrunner.com.roadrunner.verifynetwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Process-wide connectivity flag, kept current by a receiver of connectivity changes.
 */
public class Reachability extends BroadcastReceiver {

    public static Reachability reachability = new Reachability();

    public boolean isReceiving = false;
    public boolean isReachable = false;

    /**
     * Registers the receiver on the application context and sets isReachable from the current
     * network at once, so it is valid before the first broadcast arrives.
     */
    public static void registerReachability(Context context) {
        Context app = context.getApplicationContext();
        reachability.isReachable = isConnected(app);
        app.registerReceiver(reachability, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        reachability.isReceiving = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        isReachable = isConnected(context);
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
