/*
 * Runs Android BLE advertising sets, up to four at a time, each keyed by an advId that the caller
 * picks. init must succeed before any start, stop or update, and stopAllAdvertising puts the
 * object back into the uninitialized state. startAdvertising builds the parameters and data,
 * requests a set with a new AdvertisingCallback, and records that callback in the map. The stack
 * later calls the callback, which stores the AdvertisingSet for updateAdvertising and reports
 * start and stop results through AdvertiseStatusReporter. updateAdvertising and the disable
 * callback share the static ENABLE_LOCK, and each stop arms a timer so a stop result is reported
 * even if the stack never confirms it.
 */
package app.ble2;

import util.BleUtil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertisingSet;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.ParcelUuid;

import app.proxy.Logger;

import androidx.annotation.RequiresPermission;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every operation returns an int code: 0 for success, -2 when not initialized, -3 when already
 * initialized, -4 when BLUETOOTH_ADVERTISE is missing, and -6 or a -2xxx value for adapter,
 * advertiser or build failures, as noted at each return.
 */
public class BleAdvertiser {
    public static final String TAG = "lyra-BleAdvertiser";
    public static final int ADV_INTERVAL_SLOW = 1;
    public static final int ADV_INTERVAL_MEDIUM = 2;
    public static final int ADV_INTERVAL_FAST = 3;
    public static final int ADV_INTERVAL_LOWEST = 4;
    /**
     * This is an alias, so it takes the same branch as ADV_INTERVAL_LOWEST in
     * buildAdvertisingSetParameters.
     */
    public static final int ADV_INTERVAL_ULTRA_LOW = ADV_INTERVAL_LOWEST;
    public static final int TX_POWER_DEFAULT = 0;
    public static final int PRIMARY_PHY_DEFAULT = 0;
    public static final int SECONDARY_PHY_DEFAULT = 0;
    public static final int CONNECTABLE_ENABLED = 1;
    /**
     * stopAdvertising waits this long before the timeout task reports a stop that the stack has
     * not confirmed.
     */
    public static final int STOP_REPORT_DELAY_MS = 500;
    /**
     * This is the longest time, in ms, that updateAdvertising waits for the disable callback
     * before it goes on anyway.
     */
    public static final int RESTART_WAIT_MS = 500;
    /**
     * The lock is static, so every BleAdvertiser and every set shares it. A notify from any set's
     * disable callback wakes one waiting updateAdvertising call, whichever call that is.
     */
    public static final Object ENABLE_LOCK = new Object();
    /**
     * An entry is added only after startAdvertisingSet returns without throwing. It is removed on
     * stop, or when the callback reports a failed start or enable.
     */
    public final ConcurrentHashMap<Integer, AdvertisingCallback> advertisingCallbacks = new ConcurrentHashMap();
    /**
     * This is fetched once in the constructor and may be null, in which case the capability
     * queries return 0 and false.
     */
    public final BluetoothAdapter bluetoothAdapter;
    @NonNull
    public final Context context;
    /**
     * It is non-null only between a successful init and stopAllAdvertising.
     */
    @Nullable
    public BluetoothLeAdvertiser bleAdvertiser;
    /**
     * start, stop and update all return -2 while this is false.
     */
    public boolean initialized = false;

    public BleAdvertiser(@NonNull Context context) {
        Logger.info(TAG," BleAdvertiser Constructor");
        Objects.requireNonNull(context);
        // Keeping the application context avoids holding on to a short-lived context such as an
        // activity.
        this.context = context.getApplicationContext();
        this.bluetoothAdapter = BleUtil.getBluetoothAdapter(this.context);
    }

    /**
     * Stops every recorded set, then resets to the uninitialized state, so init must run again
     * before anything can start. It returns -2 if never initialized, and -4 if sets exist but the
     * permission is not granted.
     */
    public int stopAllAdvertising() {
        if (!this.initialized) {
            Logger.warn(TAG,"Advertiser not initiated yet!");
            return -2;
        } else {
            if (!this.advertisingCallbacks.isEmpty() && this.bleAdvertiser != null) {
                // This check compares PermissionChecker's int result against PERMISSION_GRANTED,
                // while the other methods use the boolean from BleUtil.hasPermission.
                if (PermissionChecker.hasPermission(this.context, "android.permission.BLUETOOTH_ADVERTISE") != PackageManager.PERMISSION_GRANTED) {
                    return -4;
                }

                BluetoothLeAdvertiser advertiser = this.bleAdvertiser;
                if (advertiser == null) {
                    Logger.error(TAG,"mBleAdvertiser is null");
                    return -2001;
                } else {
                    // No stop timer is armed here, so stop reports for these sets depend only on
                    // onAdvertisingSetStopped.
                    for (AdvertisingCallback advertisingCallback : this.advertisingCallbacks.values()) {
                        if (advertisingCallback != null) {
                            advertiser.stopAdvertisingSet(advertisingCallback);
                        }
                    }

                    // The map is cleared after the loop so the loop sees every entry.
                    this.advertisingCallbacks.clear();
                    this.bleAdvertiser = null;
                    this.initialized = false;
                    return 0;
                }
            } else {
                // Nothing needs stopping here, but the state is still reset in the same way, so
                // the call returns 0.
                this.advertisingCallbacks.clear();
                this.bleAdvertiser = null;
                this.initialized = false;
                return 0;
            }
        }
    }



    /**
     * Returns 0 when there is no adapter.
     */
    public int getMaxAdvertisingDataLength() {
        if (this.bluetoothAdapter == null) {
            return 0;
        }

        return this.bluetoothAdapter.getLeMaximumAdvertisingDataLength();
    }

    /**
     * Returns -3 when already initialized. Returns -2001 when BleUtil gives no advertiser, and
     * then initialized stays false.
     */
    public int init() {
        if (this.initialized) {
            Logger.warn(TAG,"Advertiser already initiated!");
            return -3;
        }

        this.bleAdvertiser = BleUtil.getLeAdvertiser(this.context);
        if (this.bleAdvertiser == null) {
            return -2001;
        }
        // Clearing the map starts the four-set limit from zero.
        this.advertisingCallbacks.clear();
        this.initialized = true;
        Logger.info(TAG,"adv extend support " + this.isExtendedAdvertisingSupported() + " maxData " + this.getMaxAdvertisingDataLength());
        return 0;
    }

    /**
     * Returns false when there is no adapter.
     */
    public boolean isExtendedAdvertisingSupported() {
        if (this.bluetoothAdapter == null) {
            return false;
        }

        return this.bluetoothAdapter.isLeExtendedAdvertisingSupported();
    }

    /**
     * Returns two elements: index 0 is the advertising data and index 1 the scan response, which
     * is null in the extended case.
     */
    public final AdvertiseData[] buildAdvertiseData(boolean isLegacy, int manufactureId, @NonNull byte[] manufacturerData, @NonNull String serviceUuid, @NonNull byte[] serviceData) {
        AdvertiseData[] params = new AdvertiseData[2];
        // In the legacy case, service data goes in the advertising packet and manufacturer data in
        // the scan response, and neither is checked for empty input.
        if (isLegacy) {
            // ParcelUuid.fromString throws IllegalArgumentException on a malformed UUID string,
            // and both callers turn that into -2003.
            params[0] = (new AdvertiseData.Builder()).addServiceData(ParcelUuid.fromString(serviceUuid), serviceData).build();
            params[1] = (new AdvertiseData.Builder()).addManufacturerData(manufactureId, manufacturerData).build();
        } else {
            AdvertiseData.Builder extendAdvBuilder = new AdvertiseData.Builder();
            // In the extended case, one packet carries both kinds of data, each added only if
            // present. For example, manufactureId 0 with three bytes of manufacturer data leaves
            // out the manufacturer entry, and the packet may end up empty.
            if (!serviceUuid.isEmpty() && serviceData.length > 0) {
                extendAdvBuilder.addServiceData(ParcelUuid.fromString(serviceUuid), serviceData);
            }

            if (manufactureId != 0 && manufacturerData.length > 0) {
                extendAdvBuilder.addManufacturerData(manufactureId, manufacturerData);
            }

            params[0] = extendAdvBuilder.build();
            params[1] = null;
        }

        return params;
    }

    /**
     * Builds the parameters by writing their parcel form directly.
     */
    public final AdvertisingSetParameters buildAdvertisingSetParameters(int txPowerLevel, int interval, boolean isConnnectable, boolean isLegacy) {
        // CREATOR reads the ints back in the order they are written. Adding, dropping or
        // reordering a write shifts every field after it.
        Parcel in = Parcel.obtain();
        // The first value is the connectable flag; CONNECTABLE_ENABLED writes 1.
        if (isConnnectable) {
            in.writeInt(CONNECTABLE_ENABLED);
        } else {
            in.writeInt(0);
        }

        // isLegacy writes the same value twice: 1 for legacy and 0 for extended.
        if (isLegacy) {
            in.writeInt(1);
            in.writeInt(1);
        } else {
            in.writeInt(0);
            in.writeInt(0);
        }

        in.writeInt(0);
        in.writeInt(0);
        in.writeInt(1);
        in.writeInt(1);

        // The interval choice writes exactly one int. ADV_INTERVAL_FAST writes 160, and an unknown
        // value such as 0 falls to the default and writes 400, the same as ADV_INTERVAL_MEDIUM.
        switch(interval) {
            case ADV_INTERVAL_SLOW:
                in.writeInt(1600);
                break;
            case ADV_INTERVAL_MEDIUM:
                in.writeInt(400);
                break;
            case ADV_INTERVAL_FAST:
                in.writeInt(160);
                break;
            case ADV_INTERVAL_LOWEST:
                in.writeInt(32);
                break;
            default:
                in.writeInt(400);
                break;
        }

        in.writeInt(1);
        in.writeInt(1);
        // The writes leave the position at the end, and createFromParcel reads from the current
        // position, so the parcel must be rewound first.
        in.setDataPosition(0);
        AdvertisingSetParameters params = AdvertisingSetParameters.CREATOR.createFromParcel(in);
        // The parcel is recycled only after the parameters have been created from it.
        in.recycle();
        return params;
    }

    /**
     * Returns 0 once the stack has accepted the request. The real outcome arrives later in
     * onAdvertisingSetStarted.
     */
    public int startAdvertising(int manfactureId, @NonNull byte[] manufacturerData,
                                @NonNull String serviceUUid, @NonNull byte[] serviceData,
                                int txPowerLevel, int interval, boolean isConnectable, boolean isLegacy, int advId) {
        Logger.info(TAG, "StartAdvertising:isLegacy = " + isLegacy
                + ", manufactureId = " + String.format("0x%04x", manfactureId)
                + ", manufacturerData = " + HexUtils.bytesToHex(manufacturerData)
                + ", serviceUUid = " + BleUtil.formatServiceUuid(serviceUUid)
                + ", serviceData = " + HexUtils.bytesToHex(serviceData)
                + ", interval = " + BleUtil.formatInterval(interval)
                + ", advId = " + advId
        );
        Logger.verbose(TAG, "adv max " + this.getMaxAdvertisingDataLength());
        if (!this.initialized) {
            Logger.warn(TAG,"Advertiser not initiated yet!");
            return -2;
        } else if (!BleUtil.hasPermission(this.context, "android.permission.BLUETOOTH_ADVERTISE")) {
            return -4;
        } else if (this.advertisingCallbacks.size() >= 4) {
            // The limit counts ids already recorded, before any replacement. So with four entries,
            // a call that reuses an existing advId still returns -2002.
            Logger.info(TAG,"adv count is more than max adv count");
            return -2002;
        }
        BluetoothLeAdvertiser leAdvertiser = this.bleAdvertiser;
        if (leAdvertiser == null) {
            Logger.error(TAG,"start advertising");
            return -2001;
        } else {
            AdvertisingSetParameters parameters = this.buildAdvertisingSetParameters(txPowerLevel, interval, isConnectable, isLegacy);
            // A new callback is made on every call, even for an advId already in use, so each set
            // reports through its own object.
            AdvertisingCallback advertisingCallback = new BleAdvertiser.AdvertisingCallback(advId);

            AdvertiseData advertiseData;
            AdvertiseData scanResponseData;
            AdvertiseData[] advertiseDatas;
            try {
                // Service data is placed under this fixed UUID string, not under the serviceUUid
                // argument, which is only logged.
                advertiseDatas = this.buildAdvertiseData(isLegacy, manfactureId, manufacturerData, "0000fd2d-0000-1000-8000-00805f9b34fb", serviceData);
                advertiseData = advertiseDatas[0];
                scanResponseData = advertiseDatas[1];
            } catch (IllegalArgumentException e) {
                // Build failures return -2003 or -2004 before anything is started or recorded.
                Logger.error(TAG,"illegal Argument Exception in startAdv Exception: " + e);
                return -2003;
            } catch (Exception e) {
                Logger.error(TAG,"build advData or scanResponseData error Exception: " + e);
                return -2004;
            }

            // Null periodic parameters and data, with 0 duration and 0 max events, ask the stack
            // to advertise until stopped. Any exception here returns -2006, -2007 or -2008, and
            // nothing is recorded.
            try {
                leAdvertiser.startAdvertisingSet(parameters, advertiseData, scanResponseData, null, null, 0, 0, advertisingCallback);
            } catch (IllegalStateException e) {

                Logger.error(TAG,"start advertising failed for BT Adapter is not turned ON Exception: " + e);
                return -2006;
            } catch (IllegalArgumentException e) {
                Logger.error(TAG,"illegal argument exception in startAdvertising Exception: " + e);
                return -2007;
            } catch (Exception e) {
                Logger.error(TAG,"Exception: " + e);
                return -2008;
            }

            // The new callback replaces any earlier one for the same advId. The earlier set is
            // stopped only after the new one has been requested, so the id always keeps an entry
            // in the map.
            AdvertisingCallback previousCallback = this.advertisingCallbacks.put(advId, advertisingCallback);
            if (previousCallback != null) {
                leAdvertiser.stopAdvertisingSet(previousCallback);
            }
            return 0;
        }
    }

    /**
     * Returns -2005 for an unknown advId. When the adapter is missing or off, it forgets every
     * recorded set and returns -6 without calling stopAdvertisingSet.
     */
    public int stopAdvertising(int advId) {
        Logger.info(TAG,"stopAdvertising enter, advId = " + advId);
        if (!this.initialized) {
            Logger.warn(TAG,"Advertiser not initiated yet!");
            return -2;
        } else if (!BleUtil.hasPermission(this.context, "android.permission.BLUETOOTH_ADVERTISE")) {
            return -4;
        } else {
            // The adapter is fetched again here rather than read from the field, so its enabled
            // state is checked at call time.
            BluetoothAdapter adapter = BleUtil.getBluetoothAdapter(this.context);
            if (adapter != null && adapter.isEnabled()) {
                BleAdvertiser.AdvertisingCallback advertisingCallback = this.advertisingCallbacks.get(advId);
                if (advertisingCallback == null) {
                    Logger.error(TAG,"advertisingCallback is null");
                    return -2005;
                }
                BluetoothLeAdvertiser leAdvertiser = this.bleAdvertiser;
                if (leAdvertiser == null) {
                    Logger.error(TAG,"stop advertising failed for BluetoothLeAdvertiser is null");
                    return -2001;
                } else {
                    // The timer is armed before stopAdvertisingSet, so a quick
                    // onAdvertisingSetStopped finds a timer to cancel. If no stop callback arrives
                    // within 500 ms, StopTimeoutTask reports the stop itself.
                    advertisingCallback.startStopReportTimer(STOP_REPORT_DELAY_MS);
                    leAdvertiser.stopAdvertisingSet(advertisingCallback);
                    // Removing the entry frees a slot under the four-set limit at once, before the
                    // stop is confirmed.
                    this.advertisingCallbacks.remove(advId);
                    return 0;
                }
            } else {
                Logger.error(TAG,"stopMiConnectBleAdvertising:adapter is null or enable fail");
                this.advertisingCallbacks.clear();
                return -6;
            }
        }
    }

    /**
     * Reuses the existing set for advId: it is disabled, given new parameters and data, then
     * enabled again. Returns -2011 when the id is unknown or its set has not started yet.
     */
    public int updateAdvertising(int manufacturerId, @NonNull byte[] manufacturerData, @NonNull String serviceUuid, @NonNull byte[] serviceData, int txPower, int interval, boolean isConnectable, boolean isLegacy, int advId) {
        Logger.info(TAG, "UpdateAdvertising:isLegacy = " + isLegacy
                + ", manufactureId = " + String.format("0x%04x", manufacturerId)
                + ", manufacturerData = " + HexUtils.bytesToHex(manufacturerData)
                + ", serviceUUid = " + BleUtil.formatServiceUuid(serviceUuid)
                + ", serviceData = " + HexUtils.bytesToHex(serviceData)
                + ", interval=" + BleUtil.formatInterval(interval)
                + ", advId = " + advId);
        Logger.info(TAG, "adv max " + this.getMaxAdvertisingDataLength());
        if (!this.initialized) {
            Logger.warn(TAG,"Advertiser not initiated yet!");
            return -2;
        } else if (!BleUtil.hasPermission(this.context, "android.permission.BLUETOOTH_ADVERTISE")) {
            return -4;
        } else {
            // The set exists only after onAdvertisingSetStarted has run for this id, because that
            // is where advertisingSet is stored.
            BleAdvertiser.AdvertisingCallback advertisingCallback = this.advertisingCallbacks.get(advId);
            if (advertisingCallback == null) {
                Logger.error(TAG,"There is no adv callback when the advId is " + advId);
                return -2011;
            } else {
                AdvertisingSet advertisingSet = advertisingCallback.advertisingSet;
                if (advertisingSet == null) {
                    Logger.error(TAG,"There is no adv set yet when the advId is " + advId);
                    return -2011;
                }
                // Disable first and wait until onAdvertisingEnabled(false) notifies the lock
                synchronized (ENABLE_LOCK) {
                    // enableAdvertising is called while ENABLE_LOCK is held, so
                    // onAdvertisingEnabled(false) blocks until wait releases the lock. Its notify
                    // therefore cannot be sent before the wait begins.
                    try {
                        advertisingSet.enableAdvertising(false, 0, 0);
                        // The wait ends on a notify or after RESTART_WAIT_MS, and the update goes
                        // on in both cases. Because the lock is shared, a notify meant for another
                        // set can also end it.
                        ENABLE_LOCK.wait(RESTART_WAIT_MS);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed and the update goes on, with the thread's
                        // interrupt flag left cleared.
                        e.printStackTrace();
                    }
                }

                // The new parameters are applied while the set is disabled.
                advertisingSet.setAdvertisingParameters(buildAdvertisingSetParameters(txPower, interval, isConnectable, isLegacy));

                try {
                    AdvertiseData[] advertiseDatas = buildAdvertiseData(isLegacy, manufacturerId, manufacturerData, "0000fd2d-0000-1000-8000-00805f9b34fb", serviceData);
                    AdvertiseData advertiseData = advertiseDatas[0];
                    advertisingSet.setAdvertisingData(advertiseData);
                    AdvertiseData scanResponseData = advertiseDatas[1];
                    // Only the legacy layout has scan response data, so an extended update leaves
                    // the set's scan response as it was.
                    if (scanResponseData != null) {
                        advertisingSet.setScanResponseData(scanResponseData);
                    }
                } catch (IllegalArgumentException e) {
                    Logger.error(TAG,"illegal Argument Exception in startAdv Exception: " + e);
                    return -2003;
                } catch (Exception e) {
                    Logger.error(TAG,"build advData or scanResponseData error Exception: " + e);
                    return -2004;
                }

                // Re-enabling leads to onAdvertisingEnabled(true), which reports the result and
                // tears the set down on a non-zero status.
                advertisingSet.enableAdvertising(true, 0, 0);
                return 0;
            }
        }
    }

    /**
     * One instance is created per start call. It keeps the stack's AdvertisingSet and reports
     * every outcome under its advId.
     */
    public class AdvertisingCallback extends AdvertisingSetCallback {
        public final int advId;
        /**
         * This lock guards stopReportTimer, which the caller thread and the stack callback thread
         * can start and the Timer thread can cancel.
         */
        public final Object timerLock;
        public volatile Timer stopReportTimer = null;
        public volatile AdvertisingSet advertisingSet = null;

        public AdvertisingCallback(int adv) {
            this.advId = adv;
            this.timerLock = new Object();
        }

        /**
         * Called by both the stop callback and the timeout task, whichever runs first, so that a
         * pending timeout is dropped.
         */
        public void cancelStopReportTimer() {
            Logger.verbose(TAG,"cancelStopReportTimer mAdvId=" + this.advId);
            synchronized(this.timerLock) {
                if (this.stopReportTimer != null) {
                    this.stopReportTimer.cancel();
                    this.stopReportTimer = null;
                }

            }
        }

        public void startStopReportTimer(long delay) {
            Logger.verbose(TAG,"startStopReportTimer mAdvId=" + this.advId + " delay=" + delay);
            synchronized(this.timerLock) {
                // Cancelling the previous timer means only the latest armed timeout can report.
                // Each Timer runs its own thread until it is cancelled.
                if (this.stopReportTimer != null) {
                    this.stopReportTimer.cancel();
                }

                this.stopReportTimer = new Timer();
                BleAdvertiser.AdvertisingCallback.StopTimeoutTask stopTask = new BleAdvertiser.AdvertisingCallback.StopTimeoutTask();
                this.stopReportTimer.schedule(stopTask, delay);
            }
        }

        @Override
        @RequiresPermission("android.permission.BLUETOOTH_ADVERTISE")
        public void onAdvertisingEnabled(AdvertisingSet advertisingSet, boolean enable, int status) {
            super.onAdvertisingEnabled(advertisingSet, enable, status);
            Logger.debug(TAG,"onAdvertisingEnabled mAdvId=" + this.advId + " enable=" + enable + ", status=" + status);
            // A successful enable only reports. A failure stops the set, forgets the id, and arms
            // a zero-delay timer, so a stop report follows at once.
            if (enable) {
                AdvertiseStatusReporter.reportStartResult(this.advId, "", status);
                if (status != 0) {
                    if (BleAdvertiser.this.bleAdvertiser != null) {
                        BleAdvertiser.this.bleAdvertiser.stopAdvertisingSet(this);
                        BleAdvertiser.this.advertisingCallbacks.remove(this.advId);
                        this.startStopReportTimer(0L);
                    }
                }
            } else {
                // Wakes the updateAdvertising call waiting on the shared lock; enabling never
                // notifies.
                synchronized(BleAdvertiser.ENABLE_LOCK) {
                    BleAdvertiser.ENABLE_LOCK.notify();
                }
            }

        }

        @Override
        public void onAdvertisingDataSet(AdvertisingSet advertisingSet, int status) {
            super.onAdvertisingDataSet(advertisingSet, status);
            Logger.debug(TAG,"onAdvertisingDataSet status = " + status);
        }

        @Override
        public void onAdvertisingParametersUpdated(AdvertisingSet advertisingSet, int txPower, int status) {
            super.onAdvertisingParametersUpdated(advertisingSet, txPower, status);
            Logger.debug(TAG,"onAdvertisingParametersUpdated status = " + status);
        }

        @Override
        @RequiresPermission("android.permission.BLUETOOTH_ADVERTISE")
        public void onAdvertisingSetStarted(AdvertisingSet advertisingSet, int txPower, int status) {
            super.onAdvertisingSetStarted(advertisingSet, txPower, status);
            Logger.info(TAG,"onAdvertisingSetStarted mAdvId=" + this.advId + ", status=" + status);
            AdvertiseStatusReporter.reportStartResult(this.advId, "", status);
            this.advertisingSet = advertisingSet;

            // The set is kept even when the status is non-zero, but the id is removed here, so
            // updateAdvertising can no longer reach it. Nothing is torn down when bleAdvertiser is
            // already null after stopAllAdvertising.
            if (status != 0 && BleAdvertiser.this.bleAdvertiser != null) {
                BleAdvertiser.this.bleAdvertiser.stopAdvertisingSet(this);
                BleAdvertiser.this.advertisingCallbacks.remove(this.advId);
                this.startStopReportTimer(0L);
            }

        }

        @Override
        public void onAdvertisingSetStopped(AdvertisingSet advertisingSet) {
            super.onAdvertisingSetStopped(advertisingSet);
            Logger.info(TAG,"onAdvertisingSetStopped mAdvId=" + this.advId);
            // Cancelling first stops a pending timeout from reporting. A stop that arrives after
            // the timeout has fired is reported again here.
            this.cancelStopReportTimer();
            AdvertiseStatusReporter.reportStopResult(this.advId, 0);
        }

        public class StopTimeoutTask extends TimerTask {
            /**
             * This value is sent as the error code in the timeout's stop report, and it starts at
             * 0.
             */
            public int stopErrorCode = 0;

            public StopTimeoutTask() {
            }

            @Override
            public void run() {
                Logger.info(TAG,"advId=" + AdvertisingCallback.this.advId + " stop timeout callback err=" + this.stopErrorCode);
                // Cancelling its own Timer ends that Timer's thread and clears the field, so a
                // later start arms a fresh timer.
                AdvertisingCallback.this.cancelStopReportTimer();
                AdvertiseStatusReporter.reportStopResult(AdvertisingCallback.this.advId, this.stopErrorCode);
            }
        }
    }
}
