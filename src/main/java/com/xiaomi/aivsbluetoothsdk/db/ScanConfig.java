package com.xiaomi.aivsbluetoothsdk.db;

import java.util.HashMap;

/**
 * Scan configuration
 */
public class ScanConfig {

    /**
     * Plain holder of scan parameters; setters store values as given, with no range or unit
     * checks.
     */
    private int type;
    /** Scan timeout */
    private int timeout;
    /** Report delay in milliseconds */
    private long reportDelayMillis;
    /** Rssi threshold */
    private int rssiThreshold;
    /** Whether scanning in low power mode */
    private boolean bleLowPowerScan;
    /** Whether report in real time */
    private boolean isRealtimeScanReport;

    /** Holds the extra map of this configuration */
    private TrackPoint trackPoint = new TrackPoint();

    public ScanConfig() {

    }

    /**
     * Get the type
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * Get the timeout
     * @return the timeout
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Get the report delay milliseconds
     * @return the report delay milliseconds
     */
    public long getReportDelayMillis() {
        return reportDelayMillis;
    }

    /**
     * Get the rssi threshold
     */
    public int getRssiThreshold() {
        return rssiThreshold;
    }

    /**
     * Whether the ble scan low power
     */
    public boolean isBleLowPowerScan() {
        return bleLowPowerScan;
    }

    /**
     * Whether the scan report realtime
     */
    public boolean isRealtimeScanReport() {
        return isRealtimeScanReport;
    }

    /**
     * Returns the live map held by trackPoint, not a copy, and it is null if setMap was never
     * called.
     */
    public HashMap<String, Object> getMap() {
        return trackPoint.getExtras();
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setReportDelayMillis(long reportDelayMillis) {
        this.reportDelayMillis = reportDelayMillis;
    }

    public void setRssiThreshold(int rssiThreshold) {
        this.rssiThreshold = rssiThreshold;
    }

    public void setBleLowPowerScan(boolean bleLowPowerScan) {
        this.bleLowPowerScan = bleLowPowerScan;
    }

    public void setRealtimeScanReport(boolean isRealtimeScanReport) {
        this.isRealtimeScanReport = isRealtimeScanReport;
    }

    /**
     * Stores the map reference, so later changes by the caller show through getMap.
     */
    public void setMap(HashMap<String, Object> map) {
        trackPoint.setExtras(map);
    }

}
