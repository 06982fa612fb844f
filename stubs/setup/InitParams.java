// Stand-in for setup.InitParams of the smart-home SDK (outside code): the settings a device
// configuration process starts with, set in a chain, and read back by the process. It only holds
// what it is given; the scan and network state it is asked to reset is the SDK's and not here.
package setup;

import android.content.Context;
import android.net.wifi.ScanResult;

import org.json.JSONObject;

import plc.discovery.DeviceConnectionListener;

public class InitParams {
    private Context context;
    private String ssid;
    private String password;
    private String userId;
    private Long did;
    private String token;
    private String configType;
    private String countryCode;
    private String countryDomain;
    private int gmtOffset;
    private String timeZone;
    private JSONObject extraParams;
    private ScanResult scanResult;
    private long bindKeyTimestamp;
    private String bindKeyIndex;
    private DeviceConnectionListener deviceConnectionListener;
    private String model;
    private String localBindKey;

    public InitParams setContext(Context context) {
        this.context = context;
        return this;
    }

    public InitParams setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    public InitParams setPassword(String password) {
        this.password = password;
        return this;
    }

    public InitParams setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public InitParams setDid(Long did) {
        this.did = did;
        return this;
    }

    public InitParams setToken(String token) {
        this.token = token;
        return this;
    }

    public InitParams setConfigType(String configType) {
        this.configType = configType;
        return this;
    }

    public InitParams setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    public InitParams setCountryDomain(String countryDomain) {
        this.countryDomain = countryDomain;
        return this;
    }

    public InitParams setGmtOffset(int gmtOffset) {
        this.gmtOffset = gmtOffset;
        return this;
    }

    public InitParams setTimeZone(String timeZone) {
        this.timeZone = timeZone;
        return this;
    }

    public InitParams setExtraParams(JSONObject extraParams) {
        this.extraParams = extraParams;
        return this;
    }

    public InitParams setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
        return this;
    }

    public InitParams setBindKeyTimestamp(long bindKeyTimestamp) {
        this.bindKeyTimestamp = bindKeyTimestamp;
        return this;
    }

    public InitParams setBindKeyIndex(String bindKeyIndex) {
        this.bindKeyIndex = bindKeyIndex;
        return this;
    }

    public InitParams setDeviceConnectionListener(DeviceConnectionListener listener) {
        this.deviceConnectionListener = listener;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public String getUserId() {
        return userId;
    }

    public String getConfigType() {
        return configType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryDomain() {
        return countryDomain;
    }

    public int getGmtOffset() {
        return gmtOffset;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public long getBindKeyTimestamp() {
        return bindKeyTimestamp;
    }

    public String getBindKeyIndex() {
        return bindKeyIndex;
    }

    public DeviceConnectionListener getDeviceConnectionListener() {
        return deviceConnectionListener;
    }

    /** The model being configured; none is given through these settings (null). */
    public String getModel() {
        return model;
    }

    /** A bind key kept on the phone for the model; none here (null). */
    public String getLocalBindKey() {
        return localBindKey;
    }

    public void resetScanState() {
    }

    public void releaseNetworkRequest() {
    }

    public void clearCallbacks() {
    }
}
