/*
 * Runs an LE scan and hands matching advertisements to registered BleCallback listeners. init
 * obtains the scanner and builds the callback, startScan begins scanning with caller filters, and
 * stopScan and deInit end it; the initiated and scanning flags gate each step. Each result passes
 * through ScanCallbackAdapter, which drops records without the expected header. Surviving results
 * go to handleDeviceFound, which suppresses records already seen since the last startScan,
 * extracts a 20-byte id and a flag byte, and calls every listener.
 */
package app.ble2;

import util.BleUtil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.HandlerThread;
import android.os.ParcelUuid;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.proxy.Logger;

@RequiresApi(api = Build.VERSION_CODES.O)
@SuppressLint("MissingPermission")
public class BleScanner {

    public static final String TAG ="BleConnManager-BleScanner";

    public BluetoothAdapter adapter;
    public BluetoothLeScanner scanner;
    public HandlerThread scanThread;
    public boolean supportsCodedPhy = false;
    public boolean supports2MPhy = false;

    public ScanCallbackAdapter scanCallback;
    public final Context context;

    public boolean initiated = false;
    public boolean scanning = false;
    /**
     * Hex strings of raw scan records already reported. startScan clears the list, so an identical
     * advertisement is reported once per scan session.
     */
    public final List<String> seenRecords = Collections.synchronizedList(new ArrayList<>());
    /**
     * Plain list; handleDeviceFound iterates over a copy of it.
     */
    public final ArrayList<BleCallback> listeners = new ArrayList<>();

    public BleScanner(Context context) {
        this.context = context;
    }

    /**
     * Returns -3 if already initiated and -5 when there is no adapter or no LE scanner (the
     * scanner is null while Bluetooth is off); otherwise returns 0. PHY support is cached here and
     * only logged in startScan.
     */
    public int init() {
        Logger.info(TAG, "init enter, mIsInitiated=" + initiated);
        if (initiated) {
            return -3;
        }

        adapter = BleUtil.getBluetoothAdapter(context);
        if (adapter == null) {
            Logger.error(TAG, "init enter, mBluetoothAdapter null");
            return -5;
        }
        scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            Logger.error(TAG,"mBleScanner is null");
            return -5;
        }
        scanCallback = new ScanCallbackAdapter();
        initiated = true;
        scanning = false;
        supports2MPhy = BleUtil.isLe2MPhySupported(context);
        supportsCodedPhy = BleUtil.isLeCodedPhySupported(context);

        return 0;
    }

    /**
     * Returns -2 when not initiated and -1001 if stopping throws. Without scan permission it
     * returns -4 and does not stop the scan, but it still clears the scanner and callback and
     * marks the object uninitiated, so init can run again.
     */
    public int deInit() {
        Logger.info(TAG, "deInit enter, mIsInitiated="  + initiated);
        int errCode = 0;
        if (!initiated) {
            return -2;
        }
        if (!BleUtil.hasPermission(context, Manifest.permission.BLUETOOTH_SCAN)) {
            errCode = -4;
        }
        if (0 == errCode && null != scanCallback && null != scanner && scanning) {
            try {
                scanner.stopScan(scanCallback);
                scanning = false;
            } catch (Exception exception) {
                errCode = -1001;
                Logger.error(TAG,"Stop BLE Scan exception " + exception);
            }
        }
        scanner = null;
        scanCallback = null;
        initiated = false;

        return errCode;
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Clears seenRecords before any check, so even a call that finds a scan already running resets
     * duplicate suppression; that call returns 0 without applying the new filters or mode. Other
     * codes: -2 when not initiated, -4 without permission, -5 when the adapter is not on, and
     * -1001 if startScan throws.
     */
    public int startScan(ArrayList<ScanFilter> filters, int mode) {
        Logger.info(TAG, "startBleScanning enter " + mode);
        seenRecords.clear();
        if (isScanning()) {
            Logger.info(TAG, "startBleScanning isScanning");
            return 0;
        }
        if (!initiated) {
            return -2;
        }
        if (!BleUtil.hasPermission(context, Manifest.permission.BLUETOOTH_SCAN)) {
            return -4;
        }

        Logger.info(TAG, "startBleScanning isLe2MPhySupported=" + supports2MPhy);
        Logger.info(TAG, "startBleScanning isLeCodedPhySupported=" + supportsCodedPhy);
        // Non-legacy mode also reports extended advertisements, and a report delay of 0 delivers
        // each result at once instead of batching; both setters need API 26, matching the class
        // annotation.
        ScanSettings settings = (new ScanSettings.Builder()).setScanMode(mode).setLegacy(false).setReportDelay(0L).setPhy(ScanSettings.PHY_LE_ALL_SUPPORTED).build();

        if (adapter.getState() != BluetoothAdapter.STATE_ON || null == scanner) {
            Logger.error(TAG, "BT state is not ON");
            return -5;
        }

        ScanFilter filter;
        // Only logs each filter; the list is passed on unchanged below.
        for(Iterator iterator = filters.iterator(); iterator.hasNext(); Logger.info(TAG, "ScanFilter [" + filter.toString() + "]")) {
            filter = (ScanFilter)iterator.next();
        }

        try {
            scanner.startScan(filters, settings, scanCallback);
            scanning = true;
            return 0;
        } catch (Exception e) {
            Logger.error(TAG, "Start BLE Scan exception " + e);
            return -1001;
        }
    }

    /**
     * Fetches the adapter again instead of using the field. When the adapter is missing or off, it
     * only clears scanning and returns -6. Otherwise it quits scanThread if set and stops the
     * scan, returning -1001 if that throws.
     */
    public int stopScan() {
        Logger.info(TAG, "stopBleScanning enter");

        if (!initiated) {
            return -2;
        }

        if (!BleUtil.hasPermission(context, Manifest.permission.BLUETOOTH_SCAN)) {
            return -4;
        }

        BluetoothAdapter adapter = BleUtil.getBluetoothAdapter(context);
        if (adapter != null && adapter.isEnabled()) {
            if (null != scanThread) {
                scanThread.quit();
                scanThread = null;
            }
            if (null != scanCallback && null != scanner) {
                try {
                    scanner.stopScan(scanCallback);
                    scanning = false;
                } catch (Exception e) {
                    Logger.error(TAG,"Stop BLE Scan exception " + e);
                    return -1001;
                }
            }
            return 0;
        } else {
            Logger.error(TAG,"stopBleScan:adapter is null or enable fail");
            scanning = false;
            return -6;
        }
    }

    /**
     * Ignores a listener that is already registered, so each one is called once per result.
     */
    public void addListener(BleCallback callback) {
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    public void removeListener(BleCallback callback) {
        listeners.remove(callback);
    }

    /**
     * Filters results before handleDeviceFound: the scan record must have at least 27 raw bytes,
     * and bytes 1 to 4, as hex, must equal one of two fixed strings. Any other result is dropped
     * silently.
     */
    public class ScanCallbackAdapter extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result.getScanRecord() == null) {
                Logger.info(TAG, "onScanResult, null, CbType=" + callbackType);
                return;
            }

            BluetoothDevice device = result.getDevice();
            int rssi = result.getRssi();
            int txpower = result.getTxPower();

            String name = result.getScanRecord().getDeviceName();
            if (null == name) {
                name = "";
            }
            String macAddr = device.getAddress();
            if (null == macAddr) {
                macAddr = "";
            }

            String uuid;
            byte[] manufacturerData;
            try {
                ParcelUuid pUuid = ParcelUuid.fromString("0000fd2d-0000-1000-8000-00805f9b34fb");
                // uuid holds the UUID text only when the record carries service data for it,
                // otherwise it is empty; it is passed on only for logging.
                uuid = (null != result.getScanRecord().getServiceData(pUuid)) ? "0000fd2d-0000-1000-8000-00805f9b34fb" : "";
                // getBytes returns the whole raw advertisement, so the offsets used here and in
                // handleDeviceFound index into the full record.
                manufacturerData = result.getScanRecord().getBytes();
                if (null == manufacturerData || manufacturerData.length < 27) {
                    return;
                }
                byte[] serviceHeader = new byte[4];
                // Skips byte 0 and copies bytes 1 to 4 for the header comparison.
                System.arraycopy(manufacturerData, 1, serviceHeader, 0,  4);
                if (!HexUtils.bytesToHex(serviceHeader).equals("162dfd02") && !HexUtils.bytesToHex(serviceHeader).equals("162dfd03")) {
                    return;
                }
            } catch (Exception exception) {
                // Any failure while parsing drops this result without notifying listeners.
                Logger.warn(TAG, "Get service Data or Manu Data exception " + exception);
                return;
            }
            handleDeviceFound(device, macAddr, name, uuid, manufacturerData, rssi, txpower);
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger.info(TAG,"onScanFailed: errorCode = " + errorCode);
            BleWrapper.logCode(errorCode);
            stopScan();
        }
    }

    /**
     * Starts from ALL_CODE and ORs in LEFT_CODE, RIGHT_CODE and BOX_CODE for each non-zero byte at
     * indexes 7, 8 and 9. For example, bytes 1, 0, 5 give ALL_CODE | LEFT_CODE | BOX_CODE. Needs
     * at least 10 bytes, which handleDeviceFound guarantees.
     */
    public static byte computeAdvFlags(byte[] manufacturerData) {
        byte advFlags = BleCallback.ALL_CODE;
        if (0 != manufacturerData[7]) {
            advFlags |= BleCallback.LEFT_CODE;
        }
        if (0 != manufacturerData[8]) {
            advFlags |= BleCallback.RIGHT_CODE;
        }
        if (0 != manufacturerData[9]) {
            advFlags |= BleCallback.BOX_CODE;
        }

        return advFlags;
    }

    /**
     * Needs at least 31 bytes because the id spans bytes 11 to 30, so a 27- to 30-byte record
     * passes onScanResult but stops here. Results are also dropped while the adapter is disabled.
     */
    public final void handleDeviceFound(
            BluetoothDevice device,
            String macAddr,
            String name,
            String serviceData,
            byte[] scanRecordBytes,
            int rssi,
            int txpower
    ) {
        if (null == device || !adapter.isEnabled()) {
            return;
        }
        if (null == scanRecordBytes || scanRecordBytes.length < 11 + 20) {
            return;
        }

        // The check and the add happen under the list's own lock, so two concurrent results with
        // the same record cannot both pass.
        synchronized(seenRecords) {
            String scanRecordHex = HexUtils.bytesToHex(scanRecordBytes);
            if (seenRecords.contains(scanRecordHex)) {
                return;
            }
            seenRecords.add(scanRecordHex);

            byte[] eidBytes = new byte[20];
            System.arraycopy(scanRecordBytes, 11, eidBytes, 0, 20);
            // The 20 bytes become a 40-character hex id.
            String eid = HexUtils.bytesToHex(eidBytes);
            byte advFlags = computeAdvFlags(scanRecordBytes);

            String msg = "bleScanner DeviceFound " + macAddr + " eid=" + eid + " scanRecordBytes=" + scanRecordHex + " mode=" + advFlags + " name=" + name + " uuid=" + serviceData;
            Logger.info("BleConnManager",msg);
            // Iterates over a copy so listeners may add or remove themselves during the call;
            // every call runs while seenRecords is still locked.
            for (BleCallback listener : new ArrayList<>(listeners)) {
                listener.onScanResult(device, macAddr, scanRecordBytes, eid, advFlags, rssi);
            }
        }

    }
}
