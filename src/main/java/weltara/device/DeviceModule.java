/*
 * Process-wide holder of device identity that also passes name and region change events on to
 * registered listeners. A single instance is created lazily with double-checked locking; its
 * constructor takes name, descriptor and type from DeviceInfo2 and builds one observer per kind of
 * change, passing itself as their listener. Adding the first listener of a kind starts that
 * observer and removing the last one stops it.
 */
package weltara.device;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import app.proxy.Logger;

import common.TaskRunner;

public final class DeviceModule implements NameChangeListener, RegionChangeListener {
    /**
     * volatile, so a thread that reads a non-null instance outside the lock also sees its fully
     * built fields.
     */
    public static volatile DeviceModule instance;

    public static final String TAG = "WeltaRaDeviceModule";

    public final Context appContext;
    public final NameChangeObserver nameObserver;
    public final RegionChangeObserver regionObserver;
    public final Set<NameChangeListener> nameListeners = new HashSet<>();
    public final Set<RegionChangeListener> regionListeners = new HashSet<>();
    /**
     * Guards only deviceName, the one field rewritten after construction; each listener set is
     * locked on its own monitor.
     */
    public final Object lock = new Object();

    public final int deviceType;
    public final int fallbackType;
    public final @NonNull
    String deviceDescriptor;
    public byte[] extraData;
    public @NonNull
    String deviceName;

    public DeviceModule(@NonNull Context context) {
        this.appContext = context.getApplicationContext();
        this.nameObserver = new NameChangeObserver(appContext, this);
        this.regionObserver = new RegionChangeObserver(appContext, this);
        this.deviceName = DeviceInfo2.getDeviceName(appContext);
        this.deviceDescriptor = DeviceInfo2.getDeviceDescriptor(appContext);
        this.deviceType = DeviceInfo2.detectDeviceType(appContext);
        this.fallbackType = DeviceInfo2.defaultDeviceType(appContext);
    }

    public static DeviceModule getInstance(@NonNull Context context) {
        // The context is used only on first creation; later calls return the existing instance
        // whatever context they pass.
        Objects.requireNonNull(context);
        DeviceModule inst = DeviceModule.instance;
        if (inst == null) {
            synchronized (DeviceModule.class) {
                if ((inst = DeviceModule.instance) == null) {
                    DeviceModule.instance = inst = new DeviceModule(context);
                }
            }
        }
        return inst;
    }

    @Override
    public void onRegionChanged() {
        Logger.info(TAG, "onDeviceRegionChanged");
        synchronized (regionListeners) {
            for (RegionChangeListener listener : regionListeners) {
                // Each listener callback is handed to TaskRunner instead of being run inline while
                // the set's lock is held.
                TaskRunner.execute(listener::onRegionChanged);
            }
        }
    }

    @Override
    public void onDeviceNameChanged() {
        // The name is refreshed before listeners are notified, so a listener calling getDeviceName
        // sees the new value.
        refreshDeviceName();
        synchronized (nameListeners) {
            for (NameChangeListener listener : nameListeners) {
                TaskRunner.execute(listener::onDeviceNameChanged);
            }
        }
    }

    public void addNameListener(@NonNull NameChangeListener listener) {
        Objects.requireNonNull(listener);
        synchronized (nameListeners) {
            nameListeners.add(listener);
            // Re-adding the sole listener keeps the size at 1 and calls start again, which
            // enableObserver ignores because registered is already true.
            if (nameListeners.size() == 1) {
                nameObserver.start();
            }
        }
    }

    public void addRegionListener(@NonNull RegionChangeListener listener) {
        Objects.requireNonNull(listener);
        synchronized (regionListeners) {
            regionListeners.add(listener);
            if (regionListeners.size() == 1) {
                regionObserver.start();
            }
        }
    }

    public int getFallbackType() {
        return this.fallbackType;
    }

    public @NonNull
    String getDescriptor() {
        return this.deviceDescriptor;
    }

    public @NonNull
    byte[] getExtraData() {
        return this.extraData;
    }

    public @NonNull
    String getDeviceName() {
        synchronized (lock) {
            return this.deviceName;
        }
    }

    public int getDeviceType() {
        return this.deviceType;
    }

    public void removeNameListener(@NonNull NameChangeListener listener) {
        Objects.requireNonNull(listener);
        synchronized (nameListeners) {
            nameListeners.remove(listener);
            // An empty set always calls stop, even when nothing was removed; disableObserver does
            // nothing if it is not registered.
            if (nameListeners.isEmpty()) {
                nameObserver.stop();
            }
        }
    }

    public void removeRegionListener(@NonNull RegionChangeListener listener) {
        Objects.requireNonNull(listener);
        synchronized (regionListeners) {
            regionListeners.remove(listener);
            if (regionListeners.isEmpty()) {
                regionObserver.stop();
            }
        }
    }

    public final void refreshDeviceName() {
        synchronized (lock) {
            // Rereads through DeviceInfo2, so the type-based source and the "unknown" fallback
            // apply here too.
            this.deviceName = DeviceInfo2.getDeviceName(appContext);
        }
    }
}
