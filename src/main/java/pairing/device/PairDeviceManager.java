/*
 * Keeps a registry of paired devices keyed by device id, mirrors it into private SharedPreferences
 * as Gson JSON so it survives restarts, and serves it to remote callers through the
 * IPairDeviceManager stub. Construction first loads the stored entries, refreshing each one's bond
 * state from PairManager, and then registers a listener with NetworkingManager for the
 * "PairService" service on iPhone-type devices. Online and offline events update a device's cached
 * trusted flag and notify the registered ITrustStateChangeListeners through ThreadUtil.runSafely.
 * When the cached flag is false, isTrusted falls back to a blocking query of the networking
 * layer's trusted-device list.
 */
package pairing.device;

import android.content.Context;
import android.content.SharedPreferences;

import app.dist.DistLogger;
import app.dist.ThreadUtil;
import app.pair.PairManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.weltara.DeviceType;
import com.xiaomi.continuity.weltara.FutureResult;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.DeviceProp;
import com.xiaomi.continuity.networking.NetworkingManager;
import com.xiaomi.continuity.networking.QueryFilter;
import com.xiaomi.continuity.networking.DeviceServiceListener;
import com.xiaomi.continuity.networking.DiscoveryFilter;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import common.ListenerRegistry;

import pairservice.aidl.IPairDeviceManager;
import pairservice.aidl.ITrustStateChangeListener;

import util.NotSupportedException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PairDeviceManager extends IPairDeviceManager.Stub {
    public static final String TAG = "PairDeviceManager";
    /**
     * Preferences file with one entry per device: the key is the device id and the value is the
     * Gson JSON of a PairedDevice.
     */
    public static final String PREFS_NAME = "xntc_devices";
    // Query error code that still counts the device as trusted
    public static final int TRUSTED_ERROR_CODE = 53026;

    @NonNull public final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    /**
     * Keyed by device id; putDevice and removeDevice change the map and prefs together, while
     * loadDevices only fills the map from prefs.
     */
    @NonNull public final ConcurrentHashMap<String, PairedDevice> devices = new ConcurrentHashMap<>();
    @NonNull public final ListenerRegistry<ITrustStateChangeListener> listeners = new ListenerRegistry<>();
    @NonNull public final Context context;
    @NonNull public final SharedPreferences prefs;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed manager.
     */
    public static volatile PairDeviceManager instance;

    public PairDeviceManager(@NonNull Context context) {
        // Holds the application context so the long-lived singleton does not pin the caller's
        // context.
        this.context = Objects.requireNonNull(context.getApplicationContext());
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Devices are loaded before the listener is registered, so an early online or offline
        // callback finds the stored entries.
        loadDevices();
        registerServiceListener();
    }

    /**
     * Lazily creates the single instance; only the first caller's context is used, and later
     * arguments are ignored.
     */
    public static PairDeviceManager getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (PairDeviceManager.class) {
                if (instance == null) {
                    instance = new PairDeviceManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Name and type are read from the networking layer at creation time ("Unknown" and
     * DeviceType.NONE when unavailable). The device is then stored and persisted, replacing any
     * entry with the same id.
     */
    public @NonNull PairedDevice createPairDevice(@NonNull String deviceId, @NonNull String deviceAddress) {
        DistLogger.debug(TAG, "createPairDevice: " + deviceId);
        Objects.requireNonNull(deviceId, "deviceId is null");
        PairedDevice pairedDevice = new PairedDevice(deviceId, deviceAddress, getMarketName(deviceId), getDeviceType(deviceId));
        putDevice(deviceId, pairedDevice);
        return pairedDevice;
    }

    /**
     * Returns a copy, so callers can iterate or change it without touching the registry.
     */
    public @NonNull Map<String, PairedDevice> getAllDevices() {
        return new HashMap<>(devices);
    }

    public @Nullable PairedDevice getDevice(@NonNull String deviceId) {
        DistLogger.debug(TAG, "getDevice: " + deviceId);
        Objects.requireNonNull(deviceId, "deviceId is null");
        PairedDevice device = devices.get(deviceId);
        if (device == null) {
            DistLogger.info(TAG, "getDevice: device not found for deviceId: " + deviceId);
        }
        return device;
    }

    /**
     * Linear scan over all devices; when several share an address, whichever the map yields first
     * is returned, and null when none match.
     */
    public @Nullable PairedDevice getDeviceByAddress(@NonNull String deviceAddress) {
        DistLogger.debug(TAG, "getDeviceByAddress");
        Objects.requireNonNull(deviceAddress, "deviceAddress is null");
        return devices.values().stream()
            .filter((pairedDevice) -> isSameAddress(deviceAddress, pairedDevice))
            .findFirst()
            .orElse(null);
    }

    /**
     * Falls back to DeviceType.NONE's value when either the networking manager or its
     * trusted-device record is missing.
     */
    public final int getDeviceType(@NonNull String deviceId) {
        NetworkingManager networkingManager = NetworkingManager.getInstance(context);
        if (networkingManager != null) {
            TrustedDeviceInfo trustedDeviceInfo = networkingManager.getTrustedDeviceInfo(deviceId);
            return trustedDeviceInfo != null ? trustedDeviceInfo.getDeviceType() : DeviceType.NONE.getType();
        } else {
            return DeviceType.NONE.getType();
        }
    }

    public final @NonNull String getMarketName(@NonNull String deviceId) {
        String marketName = "Unknown";
        NetworkingManager networkingManager = NetworkingManager.getInstance(context);
        if (networkingManager != null) {
            String property = networkingManager.getProperty(deviceId, DeviceProp.PropMarketName.getValue());
            if (property != null) {
                marketName = property;
            }
        }
        return marketName;
    }

    /**
     * Each stored value is cast to String and parsed; values that parse to null are skipped. Bond
     * state is not stored, so PairManager is asked by address for every loaded device.
     */
    public final void loadDevices() {
        final var pairManager = PairManager.getInstance(context);
        prefs.getAll()
            .forEach((deviceId, deviceData) -> {
                final var pairedDevice = gson.fromJson((String) deviceData, PairedDevice.class);
                if (pairedDevice != null) {
                    pairedDevice.setBonded(pairManager.isDeviceBonded(pairedDevice.getDeviceAddress()));
                    devices.put(deviceId, pairedDevice);
                }
            });

        DistLogger.debug(TAG, "initPairDevices: loaded devices: " + devices.size());
    }

    /**
     * Returns true at once if the cached flag is set. Otherwise it queries trusted devices,
     * including offline ones and synced with the cloud, using the same service filter as the
     * listener. Unknown ids and NotSupportedException yield false, and the cached flag is never
     * updated here.
     */
    public boolean isTrusted(@NonNull String deviceId) {
        DistLogger.debug(TAG, "isTrusted: " + deviceId);
        Objects.requireNonNull(deviceId, "deviceId is null");
        PairedDevice pairedDevice = devices.get(deviceId);
        if (pairedDevice == null) {
            DistLogger.error(TAG, "isTrusted: device not found for deviceId: " + deviceId);
        } else {
            if (pairedDevice.isTrusted()) {
                DistLogger.debug(TAG, "isTrusted: device is already trusted: " + deviceId);
                return true;
            }

            DiscoveryFilter serviceIdentity = new DiscoveryFilter();
            serviceIdentity.setServiceName(new ServiceName("PairService"));
            serviceIdentity.setMediumTypes(Collections.singletonList(2));
            serviceIdentity.setDeviceTypes(Collections.singletonList(DeviceType.IPHONE.getType()));
            QueryFilter options = new QueryFilter();
            options.setContainsOffline(true);
            options.setSyncCloud(true);
            // Set only by the callbacks below; if neither runs before the wait ends, the method
            // returns false.
            final var isTrust = new AtomicBoolean(false);
            FutureResult<List<TrustedDeviceInfo>> futureResult = null;

            try {
                futureResult = NetworkingManager.getInstance(context).requestAsyncTrustedDevices(serviceIdentity, options);
            } catch (NotSupportedException e) {
                DistLogger.errorThrowable(TAG, "isTrusted: failed to get trusted device list", e);
                return false;
            }

            futureResult.onSuccess((trustedDeviceInfos) -> {
                if (trustedDeviceInfos == null) {
                    DistLogger.debug(TAG, "isTrusted: getTrustedDeviceList result is null");
                } else {
                    boolean trusted = trustedDeviceInfos.stream().anyMatch((trustedDeviceInfo) -> {
                        return trustedDeviceInfo.getDeviceId().equals(deviceId);
                    });
                    DistLogger.debug(TAG, "isTrusted: deviceId: " + deviceId + ", isTrust: " + trusted);
                    isTrust.set(trusted);
                }
            });
            futureResult.onFailure((errorCode, message) -> {
                DistLogger.debug(TAG, "get result error code: " + errorCode + ", message: " + message);
                // Only TRUSTED_ERROR_CODE counts as trusted; any other failure leaves the result
                // false.
                if (errorCode == TRUSTED_ERROR_CODE) {
                    isTrust.set(true);
                }

            });
            // The calling thread blocks here for up to 3000 ms waiting for a callback.
            futureResult.await(3000L);
            return isTrust.get();
        }

        return false;
    }

    /**
     * Updates the map first, then persists with apply(), so the new value is visible in memory
     * before the disk write finishes.
     */
    public void putDevice(@NonNull String deviceId, @NonNull PairedDevice device) {
        DistLogger.debug(TAG, "putDevice: " + deviceId + ", device: " + device.getDeviceName() + ", type: " + device.getType());
        Objects.requireNonNull(deviceId, "deviceId is null");
        devices.put(deviceId, device);
        prefs.edit()
            .putString(deviceId, gson.toJson(device))
            .apply();
    }

    /**
     * Built with the same filter as the query in isTrusted, so events cover the devices that query
     * checks.
     */
    public final void registerServiceListener() {
        DiscoveryFilter serviceIdentity = new DiscoveryFilter();
        serviceIdentity.setServiceName(new ServiceName("PairService"));
        serviceIdentity.setMediumTypes(Collections.singletonList(2));
        serviceIdentity.setDeviceTypes(Collections.singletonList(DeviceType.IPHONE.getType()));
        NetworkingManager.getInstance(context).addServiceListener(serviceIdentity, serviceListener);
    }

    /**
     * Removing an unknown id changes neither the map nor prefs.
     */
    public void removeDevice(@NonNull String deviceId) {
        DistLogger.debug(TAG, "removeDevice: " + deviceId);
        Objects.requireNonNull(deviceId, "deviceId is null");
        devices.remove(deviceId);
        prefs.edit()
            .remove(deviceId)
            .apply();
    }

    @Override
    public void registerDeviceListener(@NonNull ITrustStateChangeListener listener) {
        Objects.requireNonNull(listener, "listener is null");
        DistLogger.debug(TAG, "Registering TrustStateChangeListener: " + listener);
        listeners.register(listener);
    }

    @Override
    public void unregisterDeviceListener(@NonNull ITrustStateChangeListener listener) {
        Objects.requireNonNull(listener, "listener is null");
        DistLogger.debug(TAG, "Unregistering TrustStateChangeListener: " + listener);
        listeners.unregister(listener);
    }

    /**
     * Only online and offline events affect state; device and service changes are ignored.
     */
    public final DeviceServiceListener serviceListener = new DeviceServiceListener() {
        @Override
        public void onDeviceChanged(TrustedDeviceInfo trustedDeviceInfo) {}

        @Override
        public void onServiceChanged(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo) {}

        @Override
        public void onServiceOffline(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo, int i) {
            DistLogger.debug(TAG, "onServiceOffline: " + businessServiceInfo.getServiceName() + ", deviceId: " + trustedDeviceInfo.getDeviceId() + ", reason: " + i);
            final var deviceId = trustedDeviceInfo.getDeviceId();
            var pairedDevice = devices.get(deviceId);
            if (pairedDevice == null) {
                return;
            }
            // Clears the cached flag so isTrusted skips its shortcut and queries again. If the
            // query still reports trust, the flag is restored and no listener is told.
            pairedDevice.setTrusted(false);
            DistLogger.debug(TAG, deviceId + " isTrusted: " + isTrusted(deviceId));
            if (!isTrusted(deviceId)) {
                listeners.broadcast(listener -> postUntrusted(deviceId, listener));
            } else {
                pairedDevice.setTrusted(true);
            }

        }

        // Runs the binder call through ThreadUtil.runSafely because notifyUntrusted declares
        // throws Exception.
        public static void postUntrusted(String deviceId, ITrustStateChangeListener listener) {
            ThreadUtil.runSafely(() -> notifyUntrusted(listener, deviceId));

        }

        public static void notifyUntrusted(
                ITrustStateChangeListener listener,
                String deviceId) throws Exception {
            listener.onTrustStateChanged(deviceId, false);
        }

        @Override
        public void onServiceOnline(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo) {
            DistLogger.debug(TAG, "onServiceOnline: " + businessServiceInfo.getServiceName() + ", deviceId: " + trustedDeviceInfo.getDeviceId());
            final var deviceId = trustedDeviceInfo.getDeviceId();
            var pairedDevice = devices.get(deviceId);
            // Events for devices never stored are ignored; otherwise trust is set and broadcast
            // without any query.
            if (pairedDevice != null) {
                pairedDevice.setTrusted(true);
                listeners.broadcast(listener -> postTrusted(deviceId, listener));
            }
        }

        public static void postTrusted(String deviceId, ITrustStateChangeListener listener) {
            ThreadUtil.runSafely(() -> notifyTrusted(listener, deviceId));
        }

        public static void notifyTrusted(
                ITrustStateChangeListener listener,
                String deviceId) throws Exception {
            listener.onTrustStateChanged(deviceId, true);
        }
    };

    /**
     * Exact, case-sensitive string comparison against the stored address.
     */
    public static boolean isSameAddress(String deviceAddress, PairedDevice pairedDevice) {
        return deviceAddress.equals(pairedDevice.getDeviceAddress());
    }
}
