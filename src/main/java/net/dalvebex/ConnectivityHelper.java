/*
 * Lazily created, process-wide wrapper around ConnectivityManager that reports whether the active
 * network is connected and whether it is metered.
 */
package net.dalvebex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityHelper {

    public static ConnectivityHelper instance;

    public final ConnectivityManager connectivityManager;

    public ConnectivityHelper(final Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized ConnectivityHelper getInstance(final Context context) {
        if (instance == null) {
            // Keeps only the application context, so the singleton does not hold on to the first
            // caller's context.
            instance = new ConnectivityHelper(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isUnmetered() {
        // Both metered checks return false when nothing is connected, so isMetered() returning
        // false does not mean the network is unmetered.
        return isConnected() && !connectivityManager.isActiveNetworkMetered();
    }

    public boolean isMetered() {
        return isConnected() && connectivityManager.isActiveNetworkMetered();
    }

    public boolean isConnected() {
        final NetworkInfo networkInfo =
                connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

}
