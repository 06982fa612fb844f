/*
 * Implements the PairServiceKit binder stub by handing out managers for keep-alive, sessions,
 * pairing, connection state and paired devices. Each getter returns whatever that manager class's
 * getInstance yields for the stored application context, and no manager is created or cached here.
 */
package raltaza;

import android.content.Context;

import pairservice.aidl.IConnectionStateManager;
import pairservice.aidl.KeepAliveManager;
import pairservice.aidl.IPairDeviceManager;
import pairservice.aidl.PairManager;
import pairservice.aidl.PairServiceKit;
import pairservice.aidl.ISubManager;

import bluetooth.AclStateHandler;

import app.keepalive.ConnectionManager;

import androidx.annotation.NonNull;

import app.subscribe.SubManager;

import java.util.Objects;

public class RaltaZaServiceImpl extends PairServiceKit.Stub {
    public final Context context;
    public final static String TAG = "RaltaZaServiceImpl";

    public RaltaZaServiceImpl(@NonNull Context context) {
        // Keeping the application context rather than the passed one means holding this service
        // does not retain an activity or other short-lived context.
        this.context = context.getApplicationContext();
        Objects.requireNonNull(this.context);
    }

    @Override
    public KeepAliveManager getKeepAliveManager() {
        return ConnectionManager.getInstance(context);
    }

    @Override
    public ISubManager getSessionManager() {
        return SubManager.getInstance(context);
    }

    @Override
    public PairManager getPairManager() {
        // Fully qualified because the interface type PairManager is imported under the same simple
        // name.
        return app.pair.PairManager.getInstance(context);
    }

    @Override
    public IConnectionStateManager getConnectionManager() {
        return AclStateHandler.getInstance(context);
    }

    @Override
    public IPairDeviceManager getPairDeviceManager() {
        return pairing.device.PairDeviceManager.getInstance(context);
    }
}
