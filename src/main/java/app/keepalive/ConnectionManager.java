/*
 * Tracks which devices are active and which have been asked to be kept alive, and restarts BLE
 * advertising when a kept-alive device is not active. One shared instance serves the
 * KeepAliveManager binder interface. setKeepAlive fills keepAliveDevices, while setActive updates
 * activeDevices and notifies registered IActiveListener callbacks. ACL connect events check both
 * sets. The two synchronized sets are the state these paths share, and the advertiser is started
 * from both setActive and the ACL listener.
 */
package app.keepalive;

import android.content.Context;

import androidx.annotation.NonNull;

import app.dist.DistLogger;
import app.dist.ThreadUtil;

import bluetooth.AclStateHandler;

import ble.BleAdvertiser;

import pairservice.aidl.IAclConnectionListener;
import pairservice.aidl.IActiveListener;
import pairservice.aidl.KeepAliveManager;

import common.ListenerRegistry;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class ConnectionManager extends KeepAliveManager.Stub {

    public static final String TAG = "KeepAliveManager";

    /**
     * Volatile so that the unlocked first check in getInstance sees an instance fully built by
     * another thread.
     */
    public static volatile ConnectionManager instance;

    @NonNull
    public final ListenerRegistry<IActiveListener> listeners = new ListenerRegistry<>();

    @NonNull
    public final Set<String> activeDevices = Collections.synchronizedSet(new HashSet<>());

    @NonNull
    public final Set<String> keepAliveDevices = Collections.synchronizedSet(new HashSet<>());

    @NonNull
    public final BleAdvertiser controller;

    /**
     * Registered with AclStateHandler in the constructor. A connect event restarts advertising
     * only for a device that is in keepAliveDevices but absent from activeDevices.
     */
    public final IAclConnectionListener.Stub aclListener = new IAclConnectionListener.Stub() {
        @Override
        public void onAclConnected(@NonNull String deviceId) {
            DistLogger.debug(TAG, "onAclConnected " + deviceId);
            Objects.requireNonNull(deviceId, "deviceId is null");
            if (keepAliveDevices.contains(deviceId) && !isKeepAliveEnabled(deviceId)) {
                controller.start();
            }
        }

        @Override
        public void onAclDisconnected(@NonNull String deviceId) {
            // A disconnect changes no state; neither set is touched.
            DistLogger.debug(TAG, "onAclDisconnected " + deviceId);
            Objects.requireNonNull(deviceId, "deviceId is null");
        }
    };

    public ConnectionManager(@NonNull Context context) {
        Objects.requireNonNull(context, "context is null");
        AclStateHandler.getInstance(context).registerListener(aclListener);
        controller = new BleAdvertiser(context);
    }

    /**
     * Double-checked locking: only the first call's context builds the instance, and contexts
     * passed later are ignored.
     */
    public static ConnectionManager getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager(context);
                }
            }
        }
        return instance;
    }

    @Override
    public boolean isKeepAliveEnabled(@NonNull String deviceId) {
        Objects.requireNonNull(deviceId, "deviceId is null");
        return activeDevices.contains(deviceId);
    }

    @Override
    public void registerCallback(@NonNull IActiveListener listener) {
        Objects.requireNonNull(listener, "listener is null");
        DistLogger.debug(TAG, "Registering ActiveListener: " + listener);
        listeners.register(listener);
    }

    @Override
    public void unregisterCallback(@NonNull IActiveListener listener) {
        Objects.requireNonNull(listener, "listener is null");
        DistLogger.debug(TAG, "Unregistering ActiveListener: " + listener);
        listeners.unregister(listener);
    }

    public void setActive(@NonNull String deviceId, boolean isActive) {
        Objects.requireNonNull(deviceId, "deviceId is null");
        DistLogger.debug(TAG, "Active state changed: deviceId=" + deviceId + ", isActive=" + isActive);

        if (isActive) {
            activeDevices.add(deviceId);
        } else {
            activeDevices.remove(deviceId);
        }

        // Advertising restarts only when a kept-alive device is deactivated; activating a device
        // never starts the advertiser.
        if (!isActive && keepAliveDevices.contains(deviceId)) {
            controller.start();
        }

        // Listeners are notified after the set is updated, so a callback that calls
        // isKeepAliveEnabled sees the new state.
        listeners.broadcast(listener -> broadcastActive(deviceId, isActive, listener));
    }

    @Override
    public void setKeepAlive(@NonNull String tag, @NonNull String deviceId, boolean keepAlive) {
        Objects.requireNonNull(tag, "tag is null");
        Objects.requireNonNull(deviceId, "deviceId is null");
        DistLogger.debug(TAG, "keepAlive request: " + tag + ", deviceId: " + deviceId + ", keepAlive: " + keepAlive);

        if (keepAlive) {
            keepAliveDevices.add(deviceId);
        } else {
            keepAliveDevices.remove(deviceId);
        }
    }

    /**
     * Each listener call goes through ThreadUtil.runSafely. The lambda may throw because
     * notifyActive declares Exception.
     */
    public static void broadcastActive(String deviceId, boolean isActive, IActiveListener listener) {
        ThreadUtil.runSafely(() -> notifyActive(listener, deviceId, isActive));
    }

    public static void notifyActive(IActiveListener listener, String deviceId, boolean isActive) throws Exception {
        listener.onActiveChanged(deviceId, isActive);
    }
}
