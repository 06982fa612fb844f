/*
 * Abstract network rule checked against TrafficManager. check throws when the rule is not met,
 * isAvailable gives the same answer as a boolean, and configure limits a DownloadManager request
 * to matching networks. The static factories build either ConditionalNetworkPolicy, which needs an
 * unmetered network or any connection, or AllNetworkPolicy, which leaves the decision to the
 * traffic checks.
 */
package net.dalvebex;

import android.app.DownloadManager;
import android.content.Context;

public abstract class NetworkPolicy {

    public static NetworkPolicy create(final Context context, boolean freeNetworkOnly) {
        return new ConditionalNetworkPolicy(context, freeNetworkOnly);
    }

    public static NetworkPolicy createAnyNetwork(final Context context) {
        return create(context, false);
    }

    public static NetworkPolicy createFreeOnly(final Context context) {
        return create(context, true);
    }

    public static NetworkPolicy createAllNetworks(final Context context) {
        return new AllNetworkPolicy(context);
    }

    /**
     * Builds the same policy as createFreeOnly.
     */
    public static NetworkPolicy createWifiOnly(final Context context) {
        return new ConditionalNetworkPolicy(context, true);
    }

    public abstract void check(TrafficManager trafficManager) throws NetworkUnavailableException;

    public abstract boolean isAvailable(TrafficManager trafficManager);

    public abstract void configure(DownloadManager.Request request);

    /**
     * One checked failure type for every policy, optionally wrapping the lower-level cause.
     */
    public static class NetworkUnavailableException extends Exception {

        public NetworkUnavailableException() {
        }

        public NetworkUnavailableException(final String message) {
            super(message);
        }

        public NetworkUnavailableException(final Throwable cause) {
            super(cause);
        }

    }

    public static class ConditionalNetworkPolicy extends NetworkPolicy {

        public final Context context;
        public final boolean freeNetworkOnly;

        public ConditionalNetworkPolicy(final Context context, boolean freeNetworkOnly) {
            this.context = context;
            this.freeNetworkOnly = freeNetworkOnly;
        }

        /**
         * Turns TrafficManager's exception-based checks into a boolean. checkUnmetered reports a
         * connected but metered network as NotConnectedException too, so that case also yields
         * false.
         */
        public static boolean isNetworkAvailable(TrafficManager trafficManager, boolean freeNetworkOnly) {
            if (freeNetworkOnly) {
                try {
                    trafficManager.checkUnmetered();
                    return true;
                } catch (TrafficManager.NotConnectedException e) {
                    return false;
                }
            } else {
                try {
                    trafficManager.checkConnected();
                    return true;
                } catch (TrafficManager.NotConnectedException e) {
                    return false;
                }
            }
        }

        @Override
        public void check(TrafficManager trafficManager) throws NetworkUnavailableException {
            boolean allowed = isNetworkAvailable(trafficManager, freeNetworkOnly);
            if (!allowed) {
                // The message includes toString(), which names the policy class and its flag.
                throw new NetworkUnavailableException("network not available: " + toString());
            }
        }

        @Override
        public boolean isAvailable(TrafficManager trafficManager) {
            return isNetworkAvailable(trafficManager, freeNetworkOnly);
        }

        @Override
        public void configure(DownloadManager.Request request) {
            // Free-only restricts downloads to Wi-Fi and refuses metered links; otherwise mobile
            // and Wi-Fi are both allowed, metered included.
            if (freeNetworkOnly) {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                request.setAllowedOverMetered(false);
            } else {
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                request.setAllowedOverMetered(true);
            }
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{" +
                    "mContext=" + context +
                    ", mFreeNetworkOnly=" + freeNetworkOnly +
                    '}';
        }

    }

}
