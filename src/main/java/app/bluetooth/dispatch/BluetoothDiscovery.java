/*
 * Runs Bluetooth device discovery in two modes: an LE advertisement scan and a classic (EDR)
 * discovery driven by system broadcasts. Found devices, status changes and errors are reported
 * through the engine's connect manager. startScan picks the mode from a ScanConfig. LE results
 * pass through onBleScanResult, which parses the advertisement, filters it and builds a
 * BluetoothDeviceExt, then either adds it to discoveredDevices or updates the stored copy with a
 * smoothed RSSI. Main-handler tasks end each mode after its timeout and, during LE scans, prune
 * devices not seen within a refresh window, while the bleScanning and edrDiscovering flags gate
 * the starts, stops and posted tasks. A short history of LE scan sessions flags scans started too
 * often, and an adapter-off event stops all scans and empties every device list.
 */
package app.bluetooth.dispatch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.xiaomi.aivsbluetoothsdk.constant.ThirdPartyVendor;
import com.xiaomi.aivsbluetoothsdk.db.BleScanMessage;
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.db.ScanConfig;
import com.xiaomi.aivsbluetoothsdk.interfaces.IBluetoothEventListener;
import com.xiaomi.aivsbluetoothsdk.interfaces.ICustomizeCommWay;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdk.utils.ParseScanData;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class BluetoothDiscovery {
    public static final String TAG = "BluetoothDiscovery";
    /**
     * Caps scanHistory: once this many sessions are stored, the oldest is dropped before a new one
     * is added, and isScanningTooFrequently only judges a full history.
     */
    public static final int MAX_SCAN_HISTORY = 5;
    /**
     * Window for isScanningTooFrequently: if the oldest of the stored session start times is less
     * than this many milliseconds old, a new LE scan is flagged as too frequent.
     */
    public static final long TOO_FREQUENT_WINDOW_MS = 30000L;
    /**
     * Process noise q and measurement noise r of the one-step RSSI filter in onBleScanResult;
     * being static, they are shared by every instance. A larger r relative to q makes the smoothed
     * value follow new readings more slowly.
     */
    public static double kalmanProcessNoise = 0.02d;
    public static double kalmanMeasurementNoise = 7.0d;
    /**
     * Engine that supplies the connect manager, EDR manager and config; every notification and
     * adapter call in this class goes through it.
     */
    public BluetoothEngine2 bluetoothContext;
    public ScanCallback bleScanCallback = null;
    public DiscoveryReceiver discoveryReceiver;
    /**
     * Sessions are appended only by endScanSession, so an LE scan still running is not counted
     * here.
     */
    public List<ScanSession> scanHistory = new ArrayList<>(MAX_SCAN_HISTORY);
    /**
     * Set by beginScanSession at LE scan start and moved into scanHistory by endScanSession.
     */
    public ScanSession currentScan;
    public boolean bleScanning = false;
    public boolean edrDiscovering = false;
    /**
     * Fires once after the configured LE timeout. It does nothing if the scan has already stopped;
     * otherwise it stops the scan and reports error code 8195, but only when no LE device was
     * found in this scan.
     */
    public Runnable bleTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (BluetoothDiscovery.this.bleScanning) {
                BluetoothDiscovery.this.stopBleScan();
                BluetoothDiscovery.this.bleScanning = false;
                if (BluetoothDiscovery.this.discoveredDevices.size() == 0) {
                    BluetoothDiscovery.this.bluetoothContext.getConnectManager().notifyError(null, new BaseError(2, 8195, "scan ble device timeout.nothing found"));
                }
            }
        }
    };
    // Periodically drops devices that were not seen again since the previous refresh.
    public Runnable bleRefreshTask = new Runnable() {
        @Override
        public void run() {
            // A device is removed only when it was in previousScanDevices (seen in the window
            // before last) but was not seen again in the window just ended. For example, with a
            // 3000 ms interval, a device last heard at 1 s survives the tick at 3 s and moves to
            // previousScanDevices. It is dropped at the tick at 6 s if not heard again. Nothing is
            // removed on the first tick, since previousScanDevices starts empty.
            if (BluetoothDiscovery.this.bleScanning) {
                XLog.d(BluetoothDiscovery.TAG, "-startDiscovery- >>>>>> refresh scan result");
                boolean changed = false;
                for (BluetoothDeviceExt deviceExt : BluetoothDiscovery.this.previousScanDevices) {
                    if (!BluetoothDiscovery.this.currentScanDevices.contains(deviceExt)) {
                        BluetoothDiscovery.this.discoveredDevices.remove(deviceExt);
                        changed = true;
                    }
                }
                // Rotates the windows: what was current becomes previous, and current starts empty
                // for the next interval.
                BluetoothDiscovery.this.previousScanDevices.clear();
                BluetoothDiscovery.this.previousScanDevices.addAll(BluetoothDiscovery.this.currentScanDevices);
                BluetoothDiscovery.this.currentScanDevices.clear();
                // Listeners get a null-device discovery notification only when some device was
                // removed, so they can re-read the list.
                if (changed) {
                    BluetoothDiscovery.this.bluetoothContext.getConnectManager().notifyDiscovery(null);
                }
                // Reposts itself, so the task repeats every refreshIntervalMs until bleScanning is
                // false or stopBleScan removes it.
                CommonUtil.getMainHandler().postDelayed(BluetoothDiscovery.this.bleRefreshTask, BluetoothDiscovery.this.refreshIntervalMs);
            }
        }
    };
    /**
     * Refresh period in milliseconds. startBleScan sets it to 11000 for low-power scans and 3000
     * otherwise, before posting bleRefreshTask.
     */
    public int refreshIntervalMs = 11000;
    /**
     * Counterpart of bleTimeoutTask for classic discovery: it stops discovery after the timeout
     * given to startEdrDiscovery and reports 8195 only if edrDevices stayed empty.
     */
    public Runnable edrTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (BluetoothDiscovery.this.edrDiscovering) {
                BluetoothDiscovery.this.stopEdrDiscovery();
                BluetoothDiscovery.this.edrDiscovering = false;
                if (BluetoothDiscovery.this.edrDevices.size() == 0) {
                    BluetoothDiscovery.this.bluetoothContext.getConnectManager().notifyError(null, new BaseError(2, 8195, "scan edr device timeout.nothing found"));
                }
            }
        }
    };
    /**
     * All LE devices reported in the current scan. Entries are matched with
     * BluetoothDeviceExt.equals, so a repeated advertisement updates the stored object instead of
     * adding a duplicate.
     */
    public List<BluetoothDeviceExt> discoveredDevices = new Vector();
    /**
     * previousScanDevices and currentScanDevices hold the devices seen in the last two refresh
     * windows. They are only used to decide which entries bleRefreshTask removes from
     * discoveredDevices.
     */
    public List<BluetoothDeviceExt> previousScanDevices = new Vector();
    public List<BluetoothDeviceExt> currentScanDevices = new Vector();
    /**
     * Devices from classic discovery broadcasts, kept apart from the LE list and cleared when a
     * new classic discovery starts.
     */
    public List<BluetoothDeviceExt> edrDevices = new Vector();
    /**
     * Config of the scan in progress. stopBleScan sets it back to null, after which LE results no
     * longer get the config map or realtime reports.
     */
    public ScanConfig scanConfig;
    /**
     * LE results with an RSSI below this are dropped. The default of -1000 lets every reading
     * through until startBleScan copies the threshold from the config.
     */
    public int rssiThreshold = -1000;
    public boolean miuiRom = false;
    /**
     * Read from the engine config in the constructor; onBleScanResult asks it whether a version 3
     * device is a fast-pair device.
     */
    public ICustomizeCommWay customCommWay = null;
    /**
     * Starting error covariance given to the filter of each newly discovered device.
     */
    public double initialKalmanP = 1.0d;
    public IBluetoothEventListener eventListener = new IBluetoothEventListener() {
        @Override
        public void onConnection(BluetoothDeviceExt device, int connectStatus) {
        }

        @Override
        public void onAdapterStatus(boolean enabled, boolean toggleByApp) {
            // When the adapter turns off, running scans are stopped and all four device lists are
            // emptied, so devices found before are not reported once it comes back.
            if (!enabled) {
                BluetoothDiscovery.this.stopAllScans();
                if (BluetoothDiscovery.this.discoveredDevices != null) {
                    BluetoothDiscovery.this.discoveredDevices.clear();
                }
                if (BluetoothDiscovery.this.previousScanDevices != null) {
                    BluetoothDiscovery.this.previousScanDevices.clear();
                }
                if (BluetoothDiscovery.this.currentScanDevices != null) {
                    BluetoothDiscovery.this.currentScanDevices.clear();
                }
                if (BluetoothDiscovery.this.edrDevices != null) {
                    BluetoothDiscovery.this.edrDevices.clear();
                }
            }
        }

        @Override
        public void onDiscovery(BluetoothDeviceExt device) {
        }

        @Override
        public void onBondStatus(BluetoothDeviceExt device, int bondStatus) {
        }

        @Override
        public void onPowerMode(BluetoothDeviceExt device, int powerMode) {
        }

        @Override
        public void onDeviceData(BluetoothDeviceExt device, byte[] value) {
        }

        @Override
        public void onDeviceVoiceData(BluetoothDeviceExt device, byte[] value) {
        }

        @Override
        public void onSppStatus(BluetoothDeviceExt device, int sppStatus) {
        }

        @Override
        public void onDeviceCommand(BluetoothDeviceExt device, CommandBase cmd) {
        }

        @Override
        public void onA2dpStatus(BluetoothDeviceExt device, int a2dpStatus) {
        }

        @Override
        public void onHfpStatus(BluetoothDeviceExt device, int hfpStatus) {
        }

        @Override
        public void onDiscoveryStatus(boolean discovering, boolean flag) {
        }

        @Override
        public void onError(BluetoothDeviceExt device, BaseError bluetoothError) {
        }

        @Override
        public void onBleStatus(BluetoothDeviceExt device, int bleStatus) {
        }

        @Override
        public void onActiveDeviceChanged(BluetoothDevice device) {
        }

        @Override
        public void onServiceConnectionStatus(int profile, int newStatus) {
        }

        @Override
        public void onSystemA2dpStatus(BluetoothDevice device, int status) {
        }

        @Override
        public void onSystemHfpStatus(BluetoothDevice device, int status) {
        }
    };
    /**
     * Legacy-style LE callback that forwards to onBleScanResult, the same handler the ScanCallback
     * path uses.
     */
    public BluetoothAdapter.LeScanCallback legacyScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            BluetoothDiscovery.this.onBleScanResult(device, rssi, scanRecord);
        }
    };

    /**
     * Registers eventListener with the engine so adapter-off events reach this object, and reads
     * the ROM flag and the custom communication object once.
     */
    public BluetoothDiscovery(@NonNull BluetoothEngine2 context) {
        this.bluetoothContext = context;
        this.bluetoothContext.addBluetoothEventListener(this.eventListener);
        this.miuiRom = CommonUtil.isMiui();
        this.customCommWay = (ICustomizeCommWay) this.bluetoothContext.getConfig().getObject("rcsp.customized.comm.way");
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        unregisterDiscoveryReceiver();
        this.bluetoothContext.removeBluetoothEventListener(this.eventListener);
    }

    public boolean isScanning() {
        // Also true when the connect manager reports a discovery started outside this class, not
        // only for this class's own scans.
        return this.edrDiscovering || this.bleScanning || this.bluetoothContext.getConnectManager().isDiscovering();
    }

    /**
     * Returns 0 while an LE scan runs, 1 while classic discovery runs, and 2 when neither runs; LE
     * takes precedence if both flags are set.
     */
    public int getScanState() {
        if (this.bleScanning) {
            return 0;
        }
        return this.edrDiscovering ? 1 : 2;
    }

    /**
     * Prefers the classic discovery results when there are any, otherwise returns the LE results.
     * Either way the caller gets a new list, so adding to or removing from it leaves the stored
     * lists unchanged.
     */
    public ArrayList<BluetoothDeviceExt> getScannedDevices() {
        if (this.edrDevices.size() != 0) {
            return new ArrayList<>(this.edrDevices);
        }
        return new ArrayList<>(this.discoveredDevices);
    }

    public boolean isBleScanActive() {
        return this.bleScanning;
    }

    /**
     * Stops this class's own scans first, then cancels any discovery the connect manager still
     * reports, which covers discovery started outside this class.
     */
    public void stopAllScans() {
        stopBleScan();
        stopEdrDiscovery();
        if (this.bluetoothContext.getConnectManager().isDiscovering()) {
            this.bluetoothContext.getConnectManager().cancelDiscovery();
            XLog.i(TAG, "==>Stop System or other app trigger device scan");
        }
    }

    /**
     * Stores the config for later use by onBleScanResult, then dispatches on its type: 1 starts
     * classic discovery with the config timeout, 0 starts an LE scan, and any other type returns
     * 8194 without scanning.
     */
    public int startScan(ScanConfig scanConfig) {
        this.scanConfig = scanConfig;
        if (scanConfig.getType() == 1) {
            return startEdrDiscovery(scanConfig.getTimeout());
        }
        if (scanConfig.getType() == 0) {
            return startBleScan(scanConfig);
        }
        return 8194;
    }

    public final int stopBleScan() {
        // When no LE scan is running, it only logs; it returns 0 in both cases.
        if (isBleScanActive()) {
            XLog.w(TAG, "-stopBleScan- >>>>>> ");
            // The session is closed before bleScanning is cleared, so its duration is recorded
            // into scanHistory.
            endScanSession();
            this.bleScanning = false;
            BluetoothLeScanner scanner = this.bluetoothContext.getConnectManager().getBluetoothLeScanner();
            if (scanner == null) {
                XLog.e(TAG, "-stopBleScan- cannot get BluetoothLeScanner");
            } else {
                try {
                    // The platform scanner identifies the scan to stop by its callback object,
                    // which is why getBleScanCallback always hands back the same instance.
                    scanner.stopScan(getBleScanCallback());
                } catch (Exception e) {
                    XLog.e(TAG, "stopScan: " + e.toString());
                }
            }
            // Both pending tasks are removed, so neither the timeout error nor a refresh fires
            // after the scan has stopped.
            CommonUtil.getMainHandler().removeCallbacks(this.bleTimeoutTask);
            CommonUtil.getMainHandler().removeCallbacks(this.bleRefreshTask);
            this.bluetoothContext.getConnectManager().notifyDiscoveryStatus(true, false);
            this.scanConfig = null;
            return 0;
        }
        XLog.w(TAG, "stopBleScan: is NOT scanning now.");
        return 0;
    }

    public final int startBleScan(ScanConfig scanConfig) {
        // A second start while scanning returns 8196 and leaves the running scan and its tasks
        // untouched.
        if (isBleScanActive()) {
            XLog.w(TAG, "startBleScan: is already scanning. config:" + scanConfig);
            return 8196;
        }
        // The timeout and refresh tasks are posted before anything can fail. Both check
        // bleScanning when they run, so they do nothing if a later step clears it.
        CommonUtil.getMainHandler().removeCallbacks(this.bleTimeoutTask);
        CommonUtil.getMainHandler().postDelayed(this.bleTimeoutTask, scanConfig.getTimeout());
        CommonUtil.getMainHandler().removeCallbacks(this.bleRefreshTask);
        if (scanConfig.isBleLowPowerScan()) {
            this.refreshIntervalMs = 11000;
        } else {
            this.refreshIntervalMs = 3000;
        }
        CommonUtil.getMainHandler().postDelayed(this.bleRefreshTask, this.refreshIntervalMs);
        // The session begins here, so a too-frequent error is reported at the start of the scan,
        // but the scan still goes ahead.
        beginScanSession();
        // bleScanning is set before startScan is called, and is reset on the failure paths
        // below.
        this.bleScanning = true;
        this.bluetoothContext.getConnectManager().notifyDiscoveryStatus(true, true);
        // Each LE scan starts from empty lists, so devices from earlier scans are reported again
        // as new.
        this.discoveredDevices.clear();
        this.currentScanDevices.clear();
        this.previousScanDevices.clear();
        this.rssiThreshold = scanConfig.getRssiThreshold();
        boolean bRet;
        try {
            boolean permitScan = CommonUtil.isBluetoothPermissionGrantedForS();
            if (!permitScan) {
                XLog.e(TAG, "startBleScan: permission is not granted.");
                // Clears bleScanning and reports the scan as stopped before returning.
                this.bleScanning = false;
                this.bluetoothContext.getConnectManager().notifyDiscoveryStatus(true, false);
                return 5;
            }
            // Low-power configs use ScanSettings scan mode 0 (SCAN_MODE_LOW_POWER) and the others
            // mode 2 (SCAN_MODE_LOW_LATENCY), matching the longer and shorter refresh intervals
            // set above.
            int scanMode;
            ScanSettings.Builder builder = new ScanSettings.Builder();
            if (scanConfig.isBleLowPowerScan()) {
                scanMode = 0;
            } else {
                scanMode = 2;
            }
            builder.setScanMode(scanMode);
            // Match mode 2 is MATCH_MODE_STICKY and callback type 1 is CALLBACK_TYPE_ALL_MATCHES,
            // so every matching advertisement is delivered, not just the first match.
            builder.setMatchMode(2);
            builder.setCallbackType(1);
            long reportDelayMillis = scanConfig.getReportDelayMillis();
            // A positive report delay makes the scanner batch its results, which then arrive
            // through onBatchScanResults instead of onScanResult.
            if (reportDelayMillis > 0) {
                builder.setReportDelay(reportDelayMillis);
            }
            ScanSettings settings = builder.build();
            BluetoothLeScanner scanner = this.bluetoothContext.getConnectManager().getBluetoothLeScanner();
            if (scanner != null) {
                // No scan filters are passed, so every advertising device reaches the callback and
                // all filtering happens in onBleScanResult.
                scanner.startScan(null, settings, getBleScanCallback());
                bRet = true;
            } else {
                XLog.e(TAG, "-startBleScan- cannot get BluetoothLeScanner");
                bRet = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            XLog.w(TAG, "-startBleScan- failed : " + e.getMessage(), e);
            bRet = false;
        }
        XLog.w(TAG, "-startBleScan- >>>>>> bRet : " + bRet);
        // Both the missing-scanner case and any exception end here: the flag is cleared, the
        // stopped status is reported and 8194 is returned.
        if (!bRet) {
            this.bleScanning = false;
            this.bluetoothContext.getConnectManager().notifyDiscoveryStatus(true, false);
            return 8194;
        }
        return 0;
    }

    public final int startEdrDiscovery(long timeout) {
        // The receiver is registered before the discovery request so the started, found and
        // finished broadcasts that follow can be received. If the request fails, the receiver is
        // unregistered again and 8194 is returned.
        registerDiscoveryReceiver();
        boolean bRet = this.bluetoothContext.getConnectManager().startDiscovery();
        XLog.w(TAG, "-startDiscovery- >>>>>> bRet : " + bRet);
        if (!bRet) {
            unregisterDiscoveryReceiver();
            this.bluetoothContext.getConnectManager().notifyDiscoveryStatus(false, false);
            return 8194;
        }
        // The flag is set right after a successful request rather than waiting for the started
        // broadcast, and the timeout is counted from this point.
        this.edrDiscovering = true;
        CommonUtil.getMainHandler().removeCallbacks(this.edrTimeoutTask);
        CommonUtil.getMainHandler().postDelayed(this.edrTimeoutTask, timeout);
        return 0;
    }

    public final int stopEdrDiscovery() {
        // Returns 0 without cancelling when no discovery started by this class is running. The
        // receiver is not unregistered here; that happens in handleEdrScanFinished.
        if (!this.edrDiscovering) {
            return 0;
        }
        XLog.w(TAG, "-cancelDiscovery- >>>>>> ");
        this.edrDiscovering = false;
        CommonUtil.getMainHandler().removeCallbacks(this.edrTimeoutTask);
        // Returns 0 when the connect manager accepted the cancel and 8194 otherwise; the flag is
        // cleared either way.
        return this.bluetoothContext.getConnectManager().cancelDiscovery() ? 0 : 8194;
    }

    public final void beginScanSession() {
        // elapsedRealtime is monotonic and keeps counting during sleep, so the gaps between
        // sessions are not affected by wall-clock changes.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        this.currentScan = new ScanSession(elapsedRealtime);
        // Checked after the new session object is created but before it joins scanHistory.
        // Example: with five stored sessions started at 0, 5, 10, 15 and 20 s and a new scan at 25
        // s, the oldest is 25000 ms old, which is under 30000, so error 8214 is reported.
        if (isScanningTooFrequently()) {
            this.bluetoothContext.getConnectManager().notifyError(null, new BaseError(2, 8214, ""));
        }
    }

    public final void endScanSession() {
        // Does nothing when no session was begun. The duration is measured from the session's
        // start, and the oldest entry is evicted first so the list never grows past
        // MAX_SCAN_HISTORY.
        if (this.currentScan != null) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            this.currentScan.durationMs = elapsedRealtime - this.currentScan.timestampMs;
            if (this.scanHistory.size() >= MAX_SCAN_HISTORY) {
                this.scanHistory.remove(0);
            }
            this.scanHistory.add(this.currentScan);
        }
    }

    public final boolean isScanningTooFrequently() {
        // A history shorter than MAX_SCAN_HISTORY is never judged too frequent, so scans started
        // while fewer than five sessions have ended are not flagged.
        if (this.scanHistory.size() < MAX_SCAN_HISTORY) {
            return false;
        }
        int total = this.scanHistory.size();
        long elapsed = SystemClock.elapsedRealtime() - this.scanHistory.get(0).timestampMs;
        boolean tooMuch = elapsed < TOO_FREQUENT_WINDOW_MS;
        if (tooMuch) {
            XLog.e(TAG, "isScanningTooFrequently: time elapsed:" + elapsed + ", total scan times:" + total);
        }
        return tooMuch;
    }

    public final ScanCallback getBleScanCallback() {
        // Created once and cached, so stopScan in stopBleScan receives the same object that
        // startScan registered.
        if (this.bleScanCallback != null) {
            return this.bleScanCallback;
        }
        this.bleScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                ScanRecord scanRecord = result.getScanRecord();
                // getScanRecord can be null; such results are ignored, as in the batch path.
                if (scanRecord == null) {
                    return;
                }
                onBleScanResult(device, result.getRssi(), scanRecord.getBytes());
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    BluetoothDevice device = result.getDevice();
                    ScanRecord scanRecord = result.getScanRecord();
                    // A result without a record is skipped; the rest of the batch is still
                    // processed.
                    if (scanRecord == null) {
                        continue;
                    }
                    onBleScanResult(device, result.getRssi(), scanRecord.getBytes());
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                // A failed LE scan clears the flag and reports the stopped status, then shifts the
                // platform error code by 8207; for example, errorCode 2 becomes 8209. The timeout
                // and refresh tasks are not removed here, but both do nothing once bleScanning is
                // false.
                XLog.w(BluetoothDiscovery.TAG, "--SCAN_MODE_LOW_POWER failed errorCode:" + errorCode);
                BluetoothDiscovery.this.bleScanning = false;
                BluetoothDiscovery.this.bluetoothContext.getConnectManager().notifyDiscoveryStatus(true, false);
                BluetoothDiscovery.this.bluetoothContext.getConnectManager().notifyError(null, new BaseError(2, errorCode + 8207, ""));
            }
        };
        return this.bleScanCallback;
    }

    public final void registerDiscoveryReceiver() {
        // Registers at most one receiver; a call while one is already registered does nothing,
        // which keeps registration and unregistration paired.
        if (this.discoveryReceiver == null) {
            this.discoveryReceiver = new DiscoveryReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
            intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
            intentFilter.addAction("android.bluetooth.device.action.FOUND");
            // On API 33 and above a receiver flag must be given.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                CommonUtil.getMainContext().registerReceiver(this.discoveryReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                CommonUtil.getMainContext().registerReceiver(this.discoveryReceiver, intentFilter);
            }
        }
    }

    public final void unregisterDiscoveryReceiver() {
        // Does nothing when no receiver is registered, so it can be reached from the failure path
        // of startEdrDiscovery, from handleEdrScanFinished and from finalize.
        if (this.discoveryReceiver != null) {
            CommonUtil.getMainContext().unregisterReceiver(this.discoveryReceiver);
            this.discoveryReceiver = null;
        }
    }

    public final void handleEdrScanStarted() {
        // Runs on the discovery-started broadcast: clears earlier classic results and reports the
        // start. The first status argument is false on every classic discovery path here and true
        // on the LE paths.
        this.edrDiscovering = true;
        this.edrDevices.clear();
        this.bluetoothContext.getConnectManager().notifyDiscoveryStatus(false, true);
    }

    public final void handleEdrScanFinished() {
        // Runs on the discovery-finished broadcast: the timeout task and receiver are dropped, and
        // an empty result is reported as error 8195.
        this.edrDiscovering = false;
        this.bluetoothContext.getConnectManager().notifyDiscoveryStatus(false, false);
        CommonUtil.getMainHandler().removeCallbacks(this.edrTimeoutTask);
        unregisterDiscoveryReceiver();
        if (this.edrDevices.size() == 0) {
            this.bluetoothContext.getConnectManager().notifyError(null, new BaseError(2, 8195, "scan device found nothing."));
        }
    }

    public final void onEdrNameFound(BluetoothDevice device, String name, int rssi) {
        // Only named devices are kept, and devices whose platform type is 2 (DEVICE_TYPE_LE) are
        // skipped. Results are ignored once the adapter is off. The fixed value 65535 is passed
        // for both vendor and product ID.
        if (device != null && !TextUtils.isEmpty(name) && device.getType() != 2 && this.bluetoothContext.getConnectManager().isBluetoothEnabled()) {
            BluetoothDeviceExt deviceExt = new BluetoothDeviceExt(device, 65535, 65535, (byte[]) null, rssi);
            // Deduplicated with BluetoothDeviceExt.equals, so each device is announced once per
            // discovery.
            if (!this.edrDevices.contains(deviceExt)) {
                this.edrDevices.add(deviceExt);
                this.bluetoothContext.getConnectManager().notifyDiscovery(deviceExt);
            }
        }
    }

    public final void onBleScanResult(BluetoothDevice device, int scanRssi, byte[] scanRecord) {
        // Processing order: reject null devices and weak signals, parse the advertisement and
        // check the name, then build a BluetoothDeviceExt according to the message version. Next
        // come the filters that drop the result, the extra fields and the bound-by-other flags.
        // Finally it either updates the stored entry or adds a new one.
        if (device == null) {
            XLog.e(TAG, "Scan Found device Null or Wrong Type");
            return;
        }
        // Example: with a threshold of -80, a reading of -85 is dropped and a reading of -75
        // continues.
        if (scanRssi < this.rssiThreshold) {
            return;
        }
        BleScanMessage scanMessage = new BleScanMessage();
        try {
            // Advertisements the parser rejects, or that make it throw, are dropped without any
            // report.
            boolean bRet = ParseScanData.parseBleScanMsg(scanRecord, scanMessage);
            if (!bRet) {
                return;
            }
            XLog.i(TAG, "Discover Data: " + CHexConver.byte2HexStr(scanRecord, scanRecord.length) + ", DevName: " + device.getName() + ", DevAddr:" + device.getAddress() + ", Type:" + device.getType());
        } catch (Exception e) {
            XLog.e(TAG, "parseBleScanMessage exception:" + e.toString());
            return;
        }
        XLog.i(TAG, "Parse ble scan message" + scanMessage);
        String bleDeviceName = scanMessage.getDeviceName();
        String realDeviceName = device.getName();
        // Drops the result only when both names are present and the platform name does not contain
        // the advertised one. For example, advertised "Buds" with platform name "Buds Pro" passes,
        // while platform name "Speaker" is dropped. If either name is empty, the check is skipped.
        if (!TextUtils.isEmpty(bleDeviceName) && !TextUtils.isEmpty(realDeviceName) && !realDeviceName.contains(bleDeviceName)) {
            XLog.w(TAG, "scanRecord device Name not Match Current Device:" + realDeviceName);
            return;
        }
        BluetoothDeviceExt deviceExt = null;
        int result = scanMessage.getFlags();
        // Versions 2 and 1 carry an EDR address that is bound right away. Version 3 binds one only
        // for the isO76 check. Any other version may derive the EDR address from the phone virtual
        // address.
        if (scanMessage.getVersionNum() == 2) {
            boolean isEdrConnected = false;
            byte[] virtualAddr = scanMessage.getDeviceVirtualAddress();
            deviceExt = new BluetoothDeviceExt(device, scanMessage.getVendorID(), scanMessage.getProductID(), scanMessage.getDeviceEdrAddress(), scanRssi, result);
            deviceExt.setDeviceVirtualAddress(virtualAddr);
            bindEdrAddress(deviceExt, scanMessage.getDeviceEdrAddress());
            // The device is marked EDR-connected to another device when the advertisement says its
            // EDR link is up but the local profile state is not 2 (STATE_CONNECTED).
            if (scanMessage.isEdrConnected() && 2 != this.bluetoothContext.getEdrManager().getProfileConnectionState(deviceExt.getEdrDevice())) {
                isEdrConnected = true;
            }
            deviceExt.setIsEdrConnectedByOtherDevice(isEdrConnected);
            // Version 2 devices that pass any of these CommonUtil vendor and product checks are
            // marked fast-pair; version 3 devices are always marked, further below.
            if (CommonUtil.isN76(deviceExt.getVendorID(), deviceExt.getProductID()) || CommonUtil.isN74(deviceExt.getVendorID(), deviceExt.getProductID()) || CommonUtil.isN77S(deviceExt.getVendorID(), deviceExt.getProductID()) || CommonUtil.isN79(deviceExt.getVendorID(), deviceExt.getProductID()) || CommonUtil.isN75(deviceExt.getVendorID(), deviceExt.getProductID()) || CommonUtil.isO71(deviceExt.getVendorID(), deviceExt.getProductID()) || CommonUtil.isO73(deviceExt.getVendorID(), deviceExt.getProductID()) || CommonUtil.isO76(deviceExt.getVendorID(), deviceExt.getProductID()) || CommonUtil.isO77(deviceExt.getVendorID(), deviceExt.getProductID())) {
                deviceExt.setFastPair(true);
            }
        } else if (scanMessage.getVersionNum() == 1) {
            boolean isEdrConnected = false;
            deviceExt = new BluetoothDeviceExt(device, scanMessage.getVendorID(), scanMessage.getProductID(), scanMessage.getDeviceEdrAddress(), scanRssi, result);
            bindEdrAddress(deviceExt, scanMessage.getDeviceEdrAddress());
            if (scanMessage.isEdrConnected() && 2 != this.bluetoothContext.getEdrManager().getProfileConnectionState(deviceExt.getEdrDevice())) {
                isEdrConnected = true;
            }
            deviceExt.setIsEdrConnectedByOtherDevice(isEdrConnected);
        } else if (scanMessage.getVersionNum() == 3) {
            int vid = scanMessage.getVendorID();
            int pid = scanMessage.getProductID();
            deviceExt = new BluetoothDeviceExt(device, vid, pid, (byte[]) null, scanRssi, result);
            if (CommonUtil.isO76(deviceExt.getVendorID(), deviceExt.getProductID())) {
                byte[] edrMac = scanMessage.getDeviceEdrAddress();
                // An EDR address is bound only when exactly six bytes are present; otherwise the
                // device gets no EDR address and a warning is logged.
                if (edrMac == null || edrMac.length != 6) {
                    XLog.w(TAG, "edrMac not found in LE Avd Pkt");
                } else {
                    bindEdrAddressV3(deviceExt, edrMac);
                }
            }
            deviceExt.setFastPair(true);
            // Version 3 devices that match any of these checks, including isFindDevice, are marked
            // bound to another device when their paired flag is 1. This happens before the general
            // bound check further down.
            if ((CommonUtil.isN77(deviceExt.getVendorID(), deviceExt.getProductID()) || CommonUtil.isN77S(deviceExt.getVendorID(), deviceExt.getProductID()) || CommonUtil.isN76(deviceExt.getVendorID(), deviceExt.getProductID()) || CommonUtil.isN74(deviceExt.getVendorID(), deviceExt.getProductID()) || CommonUtil.isN79(deviceExt.getVendorID(), deviceExt.getProductID()) || CommonUtil.isN75(deviceExt.getVendorID(), deviceExt.getProductID()) || CommonUtil.isO71(deviceExt.getVendorID(), deviceExt.getProductID()) || CommonUtil.isO73(deviceExt.getVendorID(), deviceExt.getProductID()) || CommonUtil.isO76(deviceExt.getVendorID(), deviceExt.getProductID()) || CommonUtil.isO77(deviceExt.getVendorID(), deviceExt.getProductID()) || CommonUtil.isFindDevice(deviceExt.getVendorID(), deviceExt.getProductID())) && scanMessage.getPairedFlag() == 1) {
                deviceExt.setIsBoundByOtherDevice(true);
            }
        } else {
            byte[] virtualAddr = scanMessage.getPhoneVirtualAddress();
            // A paired flag other than 0, or a missing phone virtual address, leaves the device
            // without an EDR address.
            if (scanMessage.getPairedFlag() != 0 || virtualAddr == null) {
                deviceExt = new BluetoothDeviceExt(device, scanMessage.getVendorID(), scanMessage.getProductID(), (byte[]) null, scanRssi, result);
            } else {
                // EDR address: first two bytes of the BLE address followed by the four virtual address bytes
                byte[] deviceAddress = CHexConver.addressCovertToByteArray(device.getAddress());
                // For example, BLE address AA:BB:CC:DD:EE:FF and virtual bytes 11 22 33 44 give
                // EDR address bytes AA BB 11 22 33 44.
                byte[] edrAddress = new byte[6];
                System.arraycopy(deviceAddress, 0, edrAddress, 0, 2);
                System.arraycopy(virtualAddr, 0, edrAddress, 2, 4);
                deviceExt = new BluetoothDeviceExt(device, scanMessage.getVendorID(), scanMessage.getProductID(), edrAddress, scanRssi, result);
                bindEdrAddress(deviceExt, edrAddress);
            }
        }
        // Dropped if the adapter is off by this point, even though the device object was already
        // built.
        if (!this.bluetoothContext.getConnectManager().isBluetoothEnabled()) {
            return;
        }
        String bleAddr = deviceExt.getBleAddress();
        String edrAddr = deviceExt.getEdrAddress();
        // When getType() returns 3 and the BLE and EDR addresses differ, the result is dropped.
        // The exception is when CommonUtil.isConsiderAddrDiff accepts the vendor and product pair;
        // then the mismatch is only logged.
        if (deviceExt.getType() == 3 && !TextUtils.isEmpty(bleAddr) && !bleAddr.equals(edrAddr)) {
            if (!CommonUtil.isConsiderAddrDiff(deviceExt.getVendorID(), deviceExt.getProductID())) {
                XLog.w(TAG, "Dual mode device report wrong address. ble:" + bleAddr + ", edr:" + edrAddr + ", not report:" + realDeviceName + " to app. vid:" + Integer.toHexString(deviceExt.getVendorID()) + ", pid:" + Integer.toHexString(deviceExt.getProductID()));
                return;
            }
            XLog.w(TAG, "Dual mode device with different address. ble:" + bleAddr + ", edr:" + edrAddr + ", still report:" + realDeviceName + " to app. vid:" + Integer.toHexString(deviceExt.getVendorID()) + ", pid:" + Integer.toHexString(deviceExt.getProductID()));
        }
        // Advertisements whose master-to-slave flag is 1 are never reported.
        if (scanMessage.getTwsMaster2Slave() == 1) {
            XLog.w(TAG, "tws master 2 slave connecting.not report : " + device.getName() + " to app");
            return;
        }
        // A box status of 0 drops the result. The exception is a version 3 message whose
        // out-of-box flag is 1, which is still reported.
        boolean isTwsBoxClosed = scanMessage.getTwsBoxStatus() == 0;
        if (isTwsBoxClosed) {
            if (scanMessage.getVersionNum() == 3) {
                isTwsBoxClosed = scanMessage.getTwsOutOfBox() != 1;
                XLog.d(TAG, "is out of box: " + (!isTwsBoxClosed));
            }
            if (isTwsBoxClosed) {
                XLog.w(TAG, "tws box closed. not report : " + device.getName() + " to app");
                return;
            }
        }
        // Version 3 devices that customCommWay calls fast-pair devices must also pass
        // isMiuiAccountDeviceConnectible to be reported.
        if (scanMessage.getVersionNum() == 3 && this.customCommWay.isFastPairDevice(scanMessage.getVendorID(), scanMessage.getProductID()) && !isMiuiAccountDeviceConnectible(device, scanMessage)) {
            XLog.d(TAG, "not connectible. device:" + realDeviceName);
            return;
        }
        deviceExt.setCount(scanMessage.getCount());
        deviceExt.setColorType(scanMessage.getColor());
        deviceExt.setMajorId(scanMessage.getMajorId());
        deviceExt.setMinorId(scanMessage.getMinorId());
        boolean isPaired = false;
        int vid = scanMessage.getVendorID();
        int pid = scanMessage.getProductID();
        // A paired flag of 1 counts as paired, except for vendor and product pairs matched by
        // ThirdPartyVendor.isK76.
        if (scanMessage.getPairedFlag() == 1 && !ThirdPartyVendor.isK76(vid, pid)) {
            isPaired = true;
        }
        // Version 2 compares the advertised device virtual address with the one the connect
        // manager stored for this BLE address. A paired device is marked bound to another device
        // when the two differ, or when nothing is stored at all. When an address is stored, a null
        // advertised address never marks it.
        if (scanMessage.getVersionNum() == 2) {
            byte[] mainAddr = this.bluetoothContext.getConnectManager().loadDeviceVirtualAddress(device.getAddress());
            byte[] devVirtualAddr = scanMessage.getDeviceVirtualAddress();
            if (mainAddr != null) {
                if (isPaired && devVirtualAddr != null && !Arrays.equals(devVirtualAddr, mainAddr)) {
                    XLog.i(TAG, "onDiscovery paired ble device : " + device.getName() + ", is bound by other devices");
                    deviceExt.setIsBoundByOtherDevice(true);
                }
            } else if (isPaired) {
                deviceExt.setIsBoundByOtherDevice(true);
            }
        } else {
            // Other versions compare the advertised phone virtual address with this phone's own.
            // Marking needs all three conditions: paired, both addresses present, and a mismatch.
            byte[] mainVirtualAddr = this.bluetoothContext.getConnectManager().getPhoneVirtualAddress();
            byte[] phoneVirtualAddr = scanMessage.getPhoneVirtualAddress();
            if (isPaired && phoneVirtualAddr != null && mainVirtualAddr != null && !Arrays.equals(phoneVirtualAddr, mainVirtualAddr)) {
                XLog.i(TAG, "onDiscovery paired ble device : " + device.getName() + ", is bound by other device");
                deviceExt.setIsBoundByOtherDevice(true);
            }
        }
        if (this.scanConfig != null) {
            deviceExt.setMap(this.scanConfig.getMap());
        }
        XLog.i(TAG, "isEdrConnectedByOtherDevice: " + deviceExt.isEdrConnectedByOtherDevice() + ", isBoundByOtherDevice: " + deviceExt.isBoundByOtherDevice());
        // A known device updates the stored entry rather than replacing it, so of the fields set
        // on the new deviceExt above, only the EDR-connected flag is copied onto the stored entry.
        if (this.discoveredDevices.contains(deviceExt)) {
            // Marking the device as seen in this window keeps bleRefreshTask from removing it.
            if (!this.currentScanDevices.contains(deviceExt)) {
                this.currentScanDevices.add(deviceExt);
            }
            for (BluetoothDeviceExt de : this.discoveredDevices) {
                if (!de.equals(deviceExt)) {
                    continue;
                }
                // One-step Kalman filter smoothing of the RSSI
                double q = kalmanProcessNoise;
                double r = kalmanMeasurementNoise;
                double x_last = de.getLastKalmanRssi();
                double p_last = de.getKalmanPLast();
                // Predict-update step: p_mid = p_last + q, the gain is kg = p_mid / (p_mid + r),
                // and the estimate moves kg of the way toward the new reading. For a new device (P
                // 1.0, estimate -60) and a reading of -70: p_mid is 1.02 and kg is 1.02 / 8.02 ≈
                // 0.127. P becomes about 0.890 and the estimate about -61.27.
                double p_mid = p_last + q;
                double kg = p_mid / (p_mid + r);
                de.setKalmanPLast((1.0d - kg) * p_mid);
                de.setLastKalmanRssi(x_last + ((((double) scanRssi) - x_last) * kg));
                // Separately, the plain RSSI is averaged with the new reading by integer division,
                // which truncates toward zero: -60 and -71 give -65.
                de.setRssi((de.getRssi() + scanRssi) / 2);
                de.setIsEdrConnectedByOtherDevice(deviceExt.isEdrConnectedByOtherDevice());
                break;
            }
            // Updates are announced again only when the config asks for realtime reports;
            // otherwise a known device is reported once per scan.
            if (this.scanConfig != null && this.scanConfig.isRealtimeScanReport()) {
                this.bluetoothContext.getConnectManager().notifyDiscovery(deviceExt);
            }
            return;
        }
        // A new device seeds its filter with the raw reading and initialKalmanP, joins both the
        // full list and the current window, and is announced.
        deviceExt.setLastKalmanRssi((double) scanRssi);
        deviceExt.setKalmanPLast(this.initialKalmanP);
        this.discoveredDevices.add(deviceExt);
        this.currentScanDevices.add(deviceExt);
        this.bluetoothContext.getConnectManager().notifyDiscovery(deviceExt);
    }

    public final boolean isEdrConnectedElsewhere(BluetoothDeviceExt bleDevice, BleScanMessage v3Msg) {
        // Same rule that is applied inline for versions 1 and 2: true when the advertisement
        // reports an EDR link and the local profile state of the EDR device is not 2
        // (STATE_CONNECTED).
        boolean edrConnected = v3Msg.isEdrConnected();
        int edrState = this.bluetoothContext.getEdrManager().getProfileConnectionState(bleDevice.getEdrDevice());
        return edrConnected && 2 != edrState;
    }

    public final void bindEdrAddress(BluetoothDeviceExt deviceExt, byte[] edrAddress) {
        // Converts the raw address bytes to address text and binds it only when the connect
        // manager returns a device for it; otherwise deviceExt is left unchanged.
        String edrDeviceAddress = CHexConver.hexDataCovetToAddress(edrAddress);
        BluetoothDevice edrDevice = this.bluetoothContext.getConnectManager().getRemoteDevice(edrDeviceAddress);
        if (edrDevice != null) {
            deviceExt.setEdrDevice(edrDevice);
            deviceExt.setEdrAddress(edrDeviceAddress);
        }
    }

    public final void bindEdrAddressV3(BluetoothDeviceExt deviceExt, byte[] edrMac) {
        // Same binding as bindEdrAddress, except that a warning is logged when no device is
        // returned.
        String edrAddrStr = CHexConver.hexDataCovetToAddress(edrMac);
        BluetoothDevice edrDevice = this.bluetoothContext.getConnectManager().getRemoteDevice(edrAddrStr);
        if (edrDevice == null) {
            XLog.w(TAG, "setDeviceEdrInfoForVersion3 edrDevice 2");
            return;
        }
        deviceExt.setEdrDevice(edrDevice);
        deviceExt.setEdrAddress(edrAddrStr);
    }

    public final boolean isMiuiAccountDeviceConnectible(BluetoothDevice device, BleScanMessage bleScanMessage) {
        String deviceName = bleScanMessage.getDeviceName();
        String address = device.getAddress();
        // Decision order: a master-to-slave connected flag of 0 rejects the device, and a bonded
        // device is accepted when miuiRom is true. Otherwise the connectible flag must be 1 and at
        // least one of discoverable, bonded or EDR-connected must hold. For example, an unbonded
        // device with connectible 1, discoverable 0 and no EDR link is rejected.
        if (bleScanMessage.getTwsMaster2SlaveConnected() == 0) {
            XLog.w(TAG, "isMiuiAccountDeviceConnectible: tws master 2 slave disconnected:" + deviceName + ", " + address);
            return false;
        }
        boolean connectible = bleScanMessage.getTwsConnectible() == 1;
        boolean discoverable = bleScanMessage.getTwsDiscoverable() == 1;
        // Uses the platform bond state of this device, not anything from the advertisement.
        boolean bonded = device.getBondState() == BluetoothDevice.BOND_BONDED;
        boolean isEdrConnected = bleScanMessage.isEdrConnected();
        XLog.d(TAG, "isMiuiAccountDeviceConnectible: v3 device:" + deviceName + ", " + address + ", type:" + device.getType() + ", connectible:" + connectible + ", discoverable:" + discoverable + ", bonded:" + bonded + ", edr:" + isEdrConnected);
        if (this.miuiRom && bonded) {
            XLog.d(TAG, "isMiuiAccountDeviceConnectible: bonded in miui:" + deviceName + ", " + address);
            return true;
        } else if (!connectible) {
            XLog.w(TAG, "isMiuiAccountDeviceConnectible: " + deviceName + ", " + address + " not connectible.");
            return false;
        } else if (discoverable || bonded || isEdrConnected) {
            return true;
        } else {
            XLog.w(TAG, "isMiuiAccountDeviceConnectible: " + deviceName + ", " + address + " not discoverable, not bonded. edr not connected.");
            return false;
        }
    }

    public class DiscoveryReceiver extends BroadcastReceiver {
        public DiscoveryReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    switch (action) {
                        case "android.bluetooth.adapter.action.DISCOVERY_FINISHED":
                            BluetoothDiscovery.this.handleEdrScanFinished();
                            break;
                        case "android.bluetooth.adapter.action.DISCOVERY_STARTED":
                            BluetoothDiscovery.this.handleEdrScanStarted();
                            break;
                        case "android.bluetooth.device.action.FOUND": {
                            BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                            // The RSSI defaults to Short.MIN_VALUE when the broadcast has none.
                            // The name extra may be null or empty, in which case onEdrNameFound
                            // drops the device.
                            int scannedRssi = intent.getShortExtra("android.bluetooth.device.extra.RSSI", Short.MIN_VALUE);
                            String bleName = intent.getStringExtra("android.bluetooth.device.extra.NAME");
                            BluetoothDiscovery.this.onEdrNameFound(device, bleName, scannedRssi);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Timing record of one LE scan: the start time comes from elapsedRealtime, and the duration
     * stays 0 until endScanSession fills it in.
     */
    public static class ScanSession {
        public long durationMs = 0;
        public long timestampMs;

        public ScanSession(long timestamp) {
            this.timestampMs = timestamp;
        }

        @Override
        public String toString() {
            return "LastScan{" + "duration=" + this.durationMs + ", timestamp=" + this.timestampMs + '}';
        }
    }
}
