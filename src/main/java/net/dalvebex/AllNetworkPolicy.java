package net.dalvebex;

import android.app.DownloadManager;
import android.content.Context;

public class AllNetworkPolicy extends NetworkPolicy {

    public final Context context;

    public AllNetworkPolicy(Context context) {
        this.context = context;
    }

    @Override
    public void check(TrafficManager trafficManager) throws NetworkUnavailableException {
        try {
            // Traffic is allowed on any connected unmetered network, and on a metered one only
            // while usage monitoring is running and usage is under its limit.
            trafficManager.checkTrafficAllowed();
        } catch (TrafficManager.TrafficException e) {
            throw new NetworkUnavailableException(e);
        }
    }

    @Override
    public boolean isAvailable(TrafficManager trafficManager) {
        try {
            trafficManager.checkTrafficAllowed();
            return true;
        } catch (TrafficManager.TrafficException e) {
            return false;
        }
    }

    @Override
    public void configure(DownloadManager.Request request) {
        // Lets DownloadManager use both mobile and wifi, including metered networks.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverMetered(true);
    }

}
