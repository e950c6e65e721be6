/*
 * Reports whether the device has an available, connected active network, through one shared
 * instance whose stored context is replaced on each getInstance call.
 */
package letest.ncertbooks.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityChecker {
    static Context appContext;

    boolean connected = false;
    ConnectivityManager connectivityManager;
    private static ConnectivityChecker instance = new ConnectivityChecker();

    public static ConnectivityChecker getInstance(Context ctx) {
        // The application context is stored, so the static field never holds an activity's
        // context.
        appContext = ctx.getApplicationContext();
        return instance;
    }

    public boolean isConnected() {
        try {
            connectivityManager = (ConnectivityManager)
                    appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // False when there is no active network; if an exception is thrown, the result kept
            // from the previous call is returned instead.
            connected = networkInfo != null && networkInfo.isAvailable() &&
                    networkInfo.isConnected();
            return connected;
        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());

        }
        return connected;
    }
}
