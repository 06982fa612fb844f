/*
 * Runs time-limited low-latency BLE scans filtered on one service's data and passes each matching
 * advertisement, as JSON, to a new FindMyBroadcastHandler. Scan control belongs to the main
 * thread: startOrExtendScan and forceRestartScan2 throw elsewhere, and one scanEndRunnable posted
 * on mainHandler ends each session. Raw results are parsed on the BtParseWorker thread.
 * isScanning, scanStartTimeMs and scanEndTimeMs describe the current session, which
 * extendScanDuration lengthens in 10 s steps up to 30 s; a Bluetooth-enabled notification forces a
 * fresh scan.
 */
package app.device.common

import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.ParcelUuid
import android.os.SystemClock
import app.ble2.HexUtils
import app.bluetooth.NativePolicy
import app.proxy.Logger
import com.xiaomi.finddevice.Application
import com.xiaomi.finddevice.v2.fcsn.FindMyBroadcastHandler
import com.xiaomi.finddevice.v2.utils.BluetoothStateHelper
import org.json.JSONObject

object BluetoothScanManager : BluetoothStateHelper.StateListener {

    private const val TAG = "BluetoothScanManager"

    /** 默认扫描多长时间（ms） */
    private const val DEFAULT_SCAN_DURATION_MS = 10_000L

    /** 最大扫描多长时间（ms） */
    private const val MAX_SCAN_DURATION_MS = 30_000L

    /** 是否正在扫描 */
    var isScanning: Boolean = false
        private set

    /**
     * Both are SystemClock.elapsedRealtime values, and their difference is the planned total
     * length of the session, not the time already spent.
     */
    private var scanStartTimeMs: Long = 0L
    private var scanEndTimeMs: Long = 0L

    private val FIND_MY_SERVICE_UUID: ParcelUuid =
        ParcelUuid.fromString("0000fd2d-0000-1000-8000-00805f9b34fb")

    /**
     * All posts and removals of scanEndRunnable go through this main-looper handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Started when the object is initialised and not quit anywhere here; parsing and handler
     * dispatch run on it.
     */
    private val scanThread: HandlerThread = HandlerThread("BtParseWorker").apply { start() }
    private val scanHandler: Handler = Handler(scanThread.looper)

    /** 扫描结束回调 */
    private val scanEndRunnable = Runnable {
        onScanEnd()
    }

    /**
     * Null when the BluetoothManager service, its adapter or the LE scanner is unavailable; start
     * and stop then do nothing through the safe calls.
     */
    fun getBluetoothLeScanner(): BluetoothLeScanner? {
        val bluetoothAdapter =
            Application.getCurrent().getSystemService(BluetoothManager::class.java)?.adapter
        return bluetoothAdapter?.bluetoothLeScanner
    }

    private val scanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            scanHandler.post { parseScanResult2(result) }
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            scanHandler.post {
                for (r in results) {
                    parseScanResult2(r)
                }
            }
        }

        override fun onScanFailed(errorCode: Int) {
            // Only logged: isScanning stays true and the posted end timer still closes the
            // session.
            Logger.error(TAG, "Scan failed: $errorCode")
        }
    }


    /** 确保当前所有 API 调用都在 MAIN THREAD */
    private fun ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw IllegalStateException("BluetoothScanManager methods must be called on MAIN thread")
        }
    }

    /**
     * 解析扫描结果
     */
    private fun parseScanResult2(result: ScanResult) {
        try {
            val scanRecord = result.scanRecord ?: return
            val serviceDataBytes = scanRecord.getServiceData(FIND_MY_SERVICE_UUID) ?: return
            // The hardware filter already admits second bytes 0x00 to 0x03; this check keeps only
            // 0x02 or 0x03 after a first byte of 0x02, so 02 00 and 02 01 payloads are dropped
            // here.
            if (serviceDataBytes.size < 2 ||
                serviceDataBytes[0] != 0x02.toByte() ||
                !(serviceDataBytes[1] == 0x02.toByte() || serviceDataBytes[1] == 0x03.toByte())
            ) return

            // The whole service-data payload, header bytes included, is passed on as hex text
            // under this key.
            val broadcastEncryptBase64 = HexUtils.bytesToHex(serviceDataBytes)
            val json = JSONObject()
            json.put("broadcastContencryptBase64dFindMy", broadcastEncryptBase64)
            // This is the time of parsing on the worker thread, not the advertisement's own
            // timestamp, and it is sent as a decimal string.
            json.put(
                "broadcastElapseTs",
                SystemClock.elapsedRealtime().toString()
            )
            json.put("mac", result.device?.address ?: "")
            json.put("rssi", result.rssi)

            // A new handler is built for every accepted advertisement and is called with the tag
            // "findapp".
            val findMyBroadcastHandler =
                FindMyBroadcastHandler(Application.getCurrent())
            findMyBroadcastHandler.handle(json.toString(), "findapp")
        } catch (e: Exception) {
            // Errors stay confined to one result, so the worker keeps handling later ones.
            Logger.error(TAG, "parseScanResult() error: ${e.message}")
        }
    }

    /**
     * 开始硬件扫描
     */
    private fun startHardwareScan2() {
        val settings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build()
        try {
            // When the scanner is null, no scan starts, but startScanSession still posts the end
            // timer, so isScanning returns to false after the duration.
            getBluetoothLeScanner()?.startScan(buildScanFilters(), settings, scanCallback)
            Logger.info(TAG, "startHardwareScan() OK")
        } catch (e: Exception) {
            Logger.error(TAG, "startHardwareScan() failed: $e")
        }
    }

    /**
     * 强制重启扫描
     */
    private fun forceRestartScan2(): Unit {
        ensureMainThread()
        Logger.info(TAG, "forceRestartScan()")

        // The pending end is cancelled and the scan stopped first, so the timer that
        // startScanSession posts is the only one left.
        mainHandler.removeCallbacks(scanEndRunnable)
        stopScanSession2()

        isScanning = true
        // Unlike startOrExtendScan, a restart uses the policy duration, and any NativePolicy
        // exception falls back to 10,000 ms.
        startScanSession(getScanDurationMs())
    }

    private fun getScanDurationMs(): Long {
        return try {
            NativePolicy.getInstance().lowLatencyScanDuration
        } catch (e: Exception) {
            DEFAULT_SCAN_DURATION_MS
        }
    }

    private fun buildScanFilters(): List<ScanFilter> {
        // A payload matches when its bytes ANDed with the mask equal 0x02 & 0xFF and 0x02 & 0xFC,
        // so the first byte must be 0x02 and the second 0x00 to 0x03; for example, 0x03 & 0xFC =
        // 0x00 matches.
        val filter = ScanFilter.Builder()
            .setServiceData(
                FIND_MY_SERVICE_UUID,
                byteArrayOf(0x02.toByte(), 0x02.toByte()),
                byteArrayOf(0xFF.toByte(), 0xFC.toByte())
            )
            .build()
        return listOf<ScanFilter>(filter)
    }

    /** 外部入口：启动或延长扫描 */
    fun startOrExtendScan() {
        ensureMainThread()
        // A running session is lengthened rather than restarted, so repeated calls never reset the
        // scanner.
        if (isScanning) {
            extendScanDuration()
        } else {
            val duration = DEFAULT_SCAN_DURATION_MS
            Logger.info(TAG, "startOrExtendScan: start scan with $duration ms")
            isScanning = true
            startScanSession(duration)
        }
    }

    /** 停止扫描 */
    fun stopScanSession2() {
        try {
            getBluetoothLeScanner()?.stopScan(scanCallback)
            Logger.info(TAG, "stopHardwareScan() OK")
        } catch (e: Exception) {
            Logger.error(TAG, "stopHardwareScan() failed: $e")
        }
        // Cleared even if stopScan threw, so the next startOrExtendScan begins a new session.
        isScanning = false
        mainHandler.removeCallbacks(scanEndRunnable)
        Logger.info(TAG, "stopScanSession(): scan fully stopped")
    }

    private fun startScanSession(durationMs: Long) {
        scanStartTimeMs = SystemClock.elapsedRealtime()
        scanEndTimeMs = scanStartTimeMs + durationMs
        Logger.info(TAG, "Start scan: duration=${durationMs}ms")
        startHardwareScan2()
        mainHandler.postDelayed(scanEndRunnable, durationMs)
    }

    private fun extendScanDuration() {
        // This holds the planned total, not the time spent. For example, a 10,000 ms session
        // extends to 20,000, then 30,000; the next call gets min(40,000, 30,000) = 30,000, which
        // is not larger, so it returns unchanged.
        val elapsed = scanEndTimeMs - scanStartTimeMs
        val newDuration = (elapsed + DEFAULT_SCAN_DURATION_MS).coerceAtMost(MAX_SCAN_DURATION_MS)
        if (newDuration <= elapsed) return
        Logger.info(TAG, "extendScanDuration(scanning): $elapsed → $newDuration ms")
        scanEndTimeMs = scanStartTimeMs + newDuration
        val now = SystemClock.elapsedRealtime()
        // Measured from now: extending 4,000 ms into a 10,000 ms session sets the end to start +
        // 20,000, leaving 16,000 ms; a deadline already past clamps to 0 and fires at once.
        val remaining = (scanEndTimeMs - now).coerceAtLeast(0L)
        Logger.info(TAG, "extend current scan, remaining=$remaining ms")
        mainHandler.removeCallbacks(scanEndRunnable)
        mainHandler.postDelayed(scanEndRunnable, remaining)
    }

    private fun onScanEnd() {
        stopScanSession2()
        Logger.info(TAG, "scanEndRunnable: scan end reached")
    }

    override fun onStateChange(enabled: Boolean) {
        Logger.debug(TAG, "onBluetoothStateChanged: enabled=$enabled")
        // Disabling is ignored here, and enabling restarts even an idle manager; forceRestartScan2
        // throws unless this arrives on the main thread.
        if (enabled) forceRestartScan2()
    }
}
