// Stand-in for miui.net.ConnectivityHelper of the OS vendor's framework (the host on a real phone):
// network state answered from the Android host's ConnectivityManager.
package miui.net;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public class ConnectivityHelper {
    private static volatile ConnectivityHelper sInstance;

    private final Context mContext;

    private ConnectivityHelper(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ConnectivityHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ConnectivityHelper.class) {
                if (sInstance == null) {
                    sInstance = new ConnectivityHelper(context);
                }
            }
        }
        return sInstance;
    }

    public static ConnectivityHelper getInstance() {
        return getInstance(ActivityThread.currentApplication());
    }

    private NetworkCapabilities capabilities() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        Network n = cm.getActiveNetwork();
        return n == null ? null : cm.getNetworkCapabilities(n);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        android.net.NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isConnected() {
        return isNetworkConnected();
    }

    public boolean isMetered() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.isActiveNetworkMetered();
    }

    public boolean isUnmetered() {
        NetworkCapabilities caps = capabilities();
        if (caps != null) {
            return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        }
        return isNetworkConnected() && !isMetered();
    }
}
