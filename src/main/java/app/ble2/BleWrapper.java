/*
 * Wraps a Bluetooth LE scanner and a GATT client manager behind one facade whose operations mostly
 * return int status codes instead of throwing. The initiated flag gates nearly every operation:
 * init sets it after the adapter state receiver, the scanner and the GATT client start in that
 * order, and release clears it after shutting the scanner and client down. Calls made before init
 * return -2; a missing scanner yields -1002 and a missing GATT client -3000. Listener changes fan
 * out to both the scanner and the GATT client. A vendor performance-boost lock is reached by
 * reflection, keeping the handle from acquire for the later release.
 */
package app.ble2;

import util.BleUtil;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.zenlero.wrapper.btcommon.BluetoothAdapterStateReceiver;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

import app.proxy.Logger;

import androidx.annotation.Nullable;

/**
 * Lint's missing-permission warning is suppressed for the whole class, so the Bluetooth calls
 * compile without explicit checks. Only the name and state getters check a permission before
 * reading the adapter.
 */
@SuppressLint("MissingPermission")
@RequiresApi(28)
public class BleWrapper {
    public static final String EMPTY = "";
    public static final String TAG = "BleConnManager-BleWrapper";

    public final BleGattClientManager gattClient;
    public final BleScanner bleScanner;
    public final BluetoothAdapter bluetoothAdapter;
    public final BluetoothAdapterStateReceiver stateReceiver;
    public final Context context;
    /**
     * Set only by a fully successful init and cleared by release. Every operation checks it first.
     */
    public boolean initiated;
    /**
     * Holds the handle returned by the last successful acquire; it stays 0 until one succeeds.
     */
    private int perfLockHandle;

    /**
     * A null context throws NullPointerException before any component is built. The adapter
     * reference may be null on hardware without Bluetooth, which the getters handle by logging and
     * returning defaults.
     */
    public BleWrapper(@NonNull Context context) {
        this.context = Objects.requireNonNull(context);
        Logger.info(TAG, "BleWrapper context " + context);
        this.bluetoothAdapter = BleUtil.getBluetoothAdapter(context);
        this.bleScanner = new BleScanner(context);
        this.gattClient = new BleGattClientManager(context);
        this.stateReceiver = new BluetoothAdapterStateReceiver(this.context);
        this.initiated = false;
    }

    /**
     * Returns 0 on success, -3 if already initiated, or the first failing component's code. Each
     * component may itself answer -3, which is accepted as success, so a receiver that was already
     * registered does not stop init.
     */
    public int init(@NonNull Context context) {
        Objects.requireNonNull(context);
        if (initiated) {
            Logger.warn(TAG, "already initiated!");
            return -3;
        } else {
            int result = stateReceiver.register();
            if (result != 0 && result != -3) {
                Logger.error(TAG, "BluetoothAdapterStateReceiver init failed!");
                return result;
            } else {
                result = bleScanner.init();
                if (result != 0 && result != -3) {
                    Logger.error(TAG, "bleScanner int failed!");
                    return result;
                } else {
                    result = gattClient.init();
                    if (result != 0 && result != -3) {
                        Logger.error(TAG, "bleGattClient int failed!");
                        // Only the scanner is rolled back here; the flag stays false, so every
                        // gated operation keeps returning -2 until a later init succeeds.
                        bleScanner.deInit();
                        return result;
                    } else {
                        initiated = true;
                        return 0;
                    }
                }
            }
        }
    }

    /**
     * Clamps the requested duration to the platform maximum: if that maximum were 3000, a request
     * of 5000 would be sent as 3000. Nothing happens when perf locks are unsupported.
     */
    public final void setPerfLock(boolean isAcquire, int perfDuration) {
        if (BleUtil.isPerfLockSupported()) {
            if (perfDuration > BleUtil.getMaxPerfDuration()) {
                perfDuration = BleUtil.getMaxPerfDuration();
            }

            Logger.info(TAG, "PerfInvoke isAcquire:" + isAcquire + ", perfDuration: " + perfDuration);

            try {
                // Any reflective failure, such as the class or method not existing on this build,
                // lands in the catch below and is only logged, so callers never see an exception.
                Class<?> boostClass = Class.forName("android.util.MtkBoostFramework");
                if (isAcquire) {
                    Method acquireCmd = boostClass.getDeclaredMethod("perfLockAcquire", Integer.TYPE, int[].class);
                    StringBuilder builder = new StringBuilder();
                    Logger.debug(new Object[]{TAG, builder.append("PerfInvoke perfLockAcquire=").append(acquireCmd).toString()});
                    int[] perfParams = new int[]{4194304, 1200000, 4194560, 1500000, 4194816, 1000000};
                    if (acquireCmd != null) {
                        // A fresh boost instance is created per call, and the handle returned here
                        // is stored for the later release.
                        Object handle = acquireCmd.invoke(boostClass.newInstance(), perfDuration, perfParams);
                        perfLockHandle = (Integer) handle;
                        Logger.debug(new Object[]{TAG, "PerfInvoke perfLockAcquire.invoke handle:" + ((Integer) handle).intValue()});
                    }
                } else {
                    // A release without a prior successful acquire sends the default handle value
                    // 0.
                    Method releaseCmd = boostClass.getDeclaredMethod("perfLockReleaseHandler", Integer.TYPE);
                    StringBuilder builder = new StringBuilder();
                    Logger.debug(new Object[]{TAG, builder.append("PerfInvoke perfLockReleaseHandler=").append(releaseCmd).toString()});
                    if (releaseCmd != null) {
                        // Release passes the handle from the acquire call.
                        releaseCmd.invoke(boostClass.newInstance(), perfLockHandle);
                        Logger.debug(new Object[]{TAG, "PerfInvoke perfLockReleaseHandler.invoke handle:" + perfLockHandle});
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, "PerfInvoke Exception e:" + e.getMessage());
            }
        }

    }

    public static void logTagged(String tag, String message, int level) {
    }

    public static void logEvent(int what, String message, int arg) {
    }

    public static void logDebugInt(String message, int arg) {
    }

    public static void logInfoInt(String message, int arg) {
    }

    public static void logCode(int code) {
    }

    public static void logIntPair(String message, int arg1, int arg2) {
    }

    public static void logNamed(String message, int arg) {
    }

    public static void logFlag(String message1, String message2, String message3, boolean arg) {
    }

    public static void logBoolean(String message, boolean arg) {
    }

    public static void logFull(String message1, String message2, String message3, boolean arg1, int arg2) {
    }

    public static void logPacket(String command, int dataStatus, String address, String uuid, byte[] data) {
    }

    public static void logPair(int a, int b) {
    }

    /**
     * Delegates entirely to the GATT client, so the answer depends on its own notion of a device
     * being connected with its service.
     */
    public boolean isDeviceConnected(String address) {
        return gattClient.isConnectedWithService(address);
    }

    /**
     * Reports false when there is no scanner rather than failing.
     */
    public boolean isScanning() {
        boolean isScanning = false;
        if (bleScanner != null) {
            isScanning = bleScanner.isScanning();
        }

        return isScanning;
    }

    /**
     * Returns an empty string when the context or adapter is missing, but null when the connect
     * permission is not granted, so callers must handle both.
     */
    public final String getBluetoothName() {
        String devName = "";
        if (context == null) {
            Logger.error(TAG, "context is null");
            return "";
        } else {
            if (bluetoothAdapter != null) {
                if (PermissionChecker.hasPermission(context, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {

                    return null;
                }

                devName = bluetoothAdapter.getName();
                Logger.verbose(new Object[]{TAG, "Get Bt name " + devName});
            } else {
                Logger.error(TAG, "BT No Supported, use default name");
            }

            return devName;
        }
    }

    /**
     * The value is one of the BluetoothAdapter STATE_ constants when read from the adapter.
     */
    public final int getBluetoothState() {
        // An adapter that is off is returned whenever the real state cannot be read.
        int devState = BluetoothAdapter.STATE_OFF;
        if (context == null) {
            Logger.error(TAG, "context is null");
            return devState;
        } else {
            if (bluetoothAdapter != null) {
                // This checks the legacy BLUETOOTH permission, unlike the name getter, which
                // checks BLUETOOTH_CONNECT.
                if (PermissionChecker.hasPermission(context, "android.permission.BLUETOOTH") != PackageManager.PERMISSION_GRANTED) {
                    Logger.error(TAG, "Mission Manifest.permission.BLUETOOTH");
                    return devState;
                }

                devState = bluetoothAdapter.getState();
                Logger.verbose(new Object[]{TAG, "Get Bt State:" + devState});
            } else {
                Logger.error(TAG, "BT No Supported, use default state");
            }

            return devState;
        }
    }

    /**
     * Answers false when there is no adapter; otherwise the adapter's own capability flag is
     * returned.
     */
    public final boolean isExtendedAdvertisingSupported() {
        if (this.bluetoothAdapter == null) {
            Logger.error(TAG, "BluetoothAdapter is null");
            return false;
        } else {
            return bluetoothAdapter.isLeExtendedAdvertisingSupported();
        }
    }

    /**
     * Not gated by the initiated flag, so it is passed to the GATT client even before init.
     */
    public void disconnectAll() {
        gattClient.disconnectAll();
    }

    /**
     * The same callback is removed from both components, mirroring addListener; a null component
     * is only logged and the other is still updated.
     */
    public void removeListener(BleCallback callback) {
        if (bleScanner != null) {
            bleScanner.removeListener(callback);
        } else {
            Logger.error(TAG, "removeListener mBleScanner is null");
        }

        if (gattClient != null) {
            gattClient.removeListener(callback);
        } else {
            Logger.error(TAG, "removeListener mBleGattClient is null");
        }

    }

    /**
     * Register one callback to receive both scan results and GATT events. It must later be passed
     * to removeListener to detach it from both.
     */
    public void addListener(BleCallback callback) {
        if (bleScanner != null) {
            bleScanner.addListener(callback);
        } else {
            Logger.error(TAG, "addListener mBleScanner is null");
        }

        if (gattClient != null) {
            gattClient.addListener(callback);
        } else {
            Logger.error(TAG, "addListener mBleGattClient is null");
        }

    }

    /**
     * Passed straight to the GATT client with no initiated check; a null configuration is allowed
     * by the annotation.
     */
    public void configureServer(@Nullable String serverConfig) {
        gattClient.configureServer(serverConfig);
    }

    /**
     * Builds a single filter that matches only advertisements carrying the given service UUID.
     * UUID.fromString throws IllegalArgumentException for a malformed string, and that happens
     * after the initiated check, so an uninitiated wrapper still returns -2 first.
     */
    public final int startBleScan(@NonNull String bleServiceUuid, int mode) {
        Logger.info(TAG, "startBleScan: " + bleServiceUuid);
        if (!initiated) {
            Logger.warn(TAG, "Not initiated yet!");
            return -2;
        } else {
            ArrayList<ScanFilter> scanFilters = new ArrayList<>();
            ParcelUuid uuid = new ParcelUuid(UUID.fromString(bleServiceUuid));
            ScanFilter scanFilter = (new ScanFilter.Builder()).setServiceUuid(uuid).build();
            scanFilters.add(scanFilter);
            if (bleScanner != null) {
                return bleScanner.startScan(scanFilters, mode);
            } else {
                Logger.error(TAG, "startBleScan failed for BleScanner is null");
                return -1002;
            }
        }
    }

    /**
     * The caller's filter list is handed to the scanner as given; the returned code is whatever
     * the scanner reports.
     */
    public int startBleScanWithFilters(ArrayList<ScanFilter> scanFilters, int mode) {
        if (!initiated) {
            Logger.warn(TAG, "Not initiated yet!");
            return -2;
        } else if (bleScanner != null) {
            return bleScanner.startScan(scanFilters, mode);
        } else {
            Logger.error(TAG, "startBleScan failed for BleScanner is null");
            return -1002;
        }
    }

    /**
     * Returns the scanner's stop result, or -2 before init.
     */
    public int stopBleScan() {
        if (!initiated) {
            Logger.warn(TAG, "Not initiated yet!");
            return -2;
        } else if (bleScanner != null) {
            return bleScanner.stopScan();
        } else {
            Logger.error(TAG, "startBleScan failed for BleScanner is null");
            return -1002;
        }
    }

    /**
     * Shuts down the scanner before the GATT client and then clears the flag so init may run
     * again. The state receiver is left registered. A second release without an init in between
     * returns -2.
     */
    public final int release() {
        if (!initiated) {
            Logger.warn(TAG, "bleWrapper not initiated yet!");
            return -2;
        } else {
            bleScanner.deInit();
            gattClient.release();
            initiated = false;
            return 0;
        }
    }

    /**
     * The requested size goes to the GATT client's MTU exchange for that address. The returned
     * code reports only whether that call was accepted.
     */
    public final int requestMtu(@NonNull String address, int mtu) {
        Objects.requireNonNull(address);
        if (!initiated) {
            Logger.warn(TAG, "Not initiated yet!");
            return -2;
        } else if (gattClient != null) {
            return gattClient.exchangeMtuSize(address, mtu);
        } else {
            Logger.error(TAG, "requestMtu failed for BleGattClient is null");
            return -3000;
        }
    }

    /**
     * All three identifiers are required; isEnable chooses between turning characteristic-change
     * notifications on and off for that device.
     */
    public final int subscribeCharacteristicChanged(@NonNull String address, @NonNull String serviceUuid, @NonNull String characteristicUuid, boolean isEnable) {
        Logger.info(TAG, "subscribeCharacteristicChanged");
        Objects.requireNonNull(address);
        Objects.requireNonNull(serviceUuid);
        Objects.requireNonNull(characteristicUuid);
        if (!initiated) {
            Logger.warn(TAG, "Not initiated yet!");
            return -2;
        } else {
            return gattClient.subscribeCharacteristicChanged(address, serviceUuid, characteristicUuid, isEnable);
        }
    }

    /**
     * Only the address and service UUID reach the GATT client; expectedIp and caller are accepted
     * but not passed on.
     */
    public final int discoverServices(@NonNull String address, @NonNull String serviceUuid, String expectedIp, String caller) {
        Objects.requireNonNull(address);
        Objects.requireNonNull(serviceUuid);
        if (!initiated) {
            Logger.warn(TAG, "Not initiated yet!");
            return -2;
        } else if (gattClient != null) {
            return gattClient.discoverService(address, serviceUuid);
        } else {
            Logger.error(TAG, "discoveryService failed for BleGattClient is null");
            return -3000;
        }
    }

    /** @noinspection UnusedReturnValue*/
    public int writeAttribute(@NonNull String address, @NonNull String serviceUuid, @NonNull String charUuid, byte[] data) {
        Objects.requireNonNull(address);
        Objects.requireNonNull(serviceUuid);
        Objects.requireNonNull(charUuid);
        if (!initiated) {
            Logger.warn(TAG, "Not initiated yet!");
            return -2;
        } else if (gattClient != null) {
            return gattClient.writeAttribute(address, serviceUuid, charUuid, data);
        } else {
            Logger.error(TAG, "writeAttribute failed for BleGattClient is null");
            return -3000;
        }
    }

    /**
     * A null address gives -7 before the initiated check, so that check takes priority over the -2
     * result. The device, priority, connect flag and base address go unchanged to the GATT
     * client's connect call.
     */
    public int connectDevice(@NonNull String address, BluetoothDevice device, int priority, boolean connect, int baseAddress) {
        if (address == null) {
            Logger.error(TAG, "connectDevice address is null");
            return -7;
        } else if (!initiated) {
            Logger.warn(TAG, "Not initiated yet!");
            return -2;
        } else if (gattClient != null) {
            return gattClient.connectService(address, device, priority, connect, baseAddress);
        } else {
            Logger.error(TAG, "connectDevice:address or mBleGattClient is null");
            return -3000;
        }
    }

    /**
     * TextUtils.isEmpty treats both null and "" as missing, so either returns -7 before the
     * initiated check.
     */
    public int disconnectServer(@NonNull String address) {
        if (TextUtils.isEmpty(address)) {
            Logger.error(TAG, "disconnectServer address is null");
            return -7;
        } else {
            Objects.requireNonNull(address);
            if (!initiated) {
                Logger.warn(TAG, "Not initiated yet!");
                return -2;
            } else {
                return gattClient.disconnect(address);
            }
        }
    }
}
