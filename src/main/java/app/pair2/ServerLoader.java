/*
 * Process-wide holder that builds, starts and tears down the pairing server. init must run before
 * onNotify, which starts the server when the connection-request action arrives. release stops the
 * server and drops both objects, so a later init builds fresh ones. All three methods are
 * synchronized on the single instance.
 */
package app.pair2;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dist.DistLogger;

public final class ServerLoader {

    public static final String TAG = "ServerLoader";

    @Nullable
    public PairServer pairServer;

    @Nullable
    public PairServiceImpl pairServiceImpl;

    public ServerLoader() {
    }

    /**
     * The nested holder class creates the single instance lazily and thread-safely, on the first
     * getInstance call.
     */
    public static class Holder {
        public static final ServerLoader INSTANCE = new ServerLoader();

        public static ServerLoader getInstance() {
            return INSTANCE;
        }

    }

    public static ServerLoader getInstance() {
        return Holder.getInstance();
    }

    public synchronized void onNotify(@NonNull final Intent intent) {
        String action = intent.getAction();
        DistLogger.info(TAG, "onNotify action : " + action);
        if ("com.xiaomi.continuity.action.REQUEST_CONNECTION".equals(action)) {
            pairServer.start();
        }
    }

    public synchronized void init(@NonNull final Context context) {
        // Null checks make repeated init calls harmless; the service is built first because the
        // server wraps it.
        if (pairServiceImpl == null) {
            pairServiceImpl = new PairServiceImpl(context);
        }
        if (pairServer == null) {
            pairServer = new PairServer(context, pairServiceImpl);
        }
    }

    public synchronized void release(@NonNull final Context context) {
        if (pairServer != null) {
            pairServer.stop();
            pairServer = null;
        }
        if (pairServiceImpl != null) {
            pairServiceImpl = null;
        }
    }
}
