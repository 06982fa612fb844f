package connect;

import android.os.Bundle;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import an.WifiConfigSource;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.SecureConnectHandler;
import com.xiaomi.smarthome.library.bluetooth.BleConnectOptions;
import go.BleConnectListener;
import mo.WifiResultCallback;
import provision.core.ProvisionerHolder;

/**
 * Base of the connectors that bind a combo (BLE + Wi-Fi) device and hand it its Wi-Fi settings.
 * Holds the device's MAC and the settings of the configuration (the subclass reads the network
 * from the WifiConfigSource); a subclass starts the secure
 * connect in connect and its result comes back through onConnectResult to the listener given to
 * connect.
 */
public abstract class BleComboConnectorBase {
    public final String mac;

    public String bindKey;
    public int configType;
    public int wifiMode;
    public int configVersion;
    public int connectMode;
    public int timeout;
    public String extraConfig;
    public String extraInfo;

    /** The listener of the running connect; set by connect before the secure connect starts. */
    public BleConnectListener connectListener;
    /** Handle of the running secure connect. */
    public SecureConnectHandler secureConnect;
    /** Gets the progress of the configuration; may be null. */
    public WifiResultCallback wifiResultCallback;

    public BleComboConnectorBase(String mac, WifiConfigSource wifiConfigSource) {
        this.mac = mac;
    }

    public abstract void connect(BleConnectOptions bleConnectOptions, BleConnectListener bleConnectListener);

    /** The result of the secure connect, passed on to the connect's listener. */
    public void onConnectResult(int code, Bundle bundle) {
        BleConnectListener listener = this.connectListener;
        if (listener != null) {
            listener.onResponse(code, bundle);
        }
    }

    public String getUserId() {
        return ProvisionerHolder.getInstance().getUserId();
    }

    /** The id of this phone's time zone (for example "Asia/Shanghai"). */
    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    /** This phone's raw offset from GMT in seconds (daylight saving not counted). */
    public int getGmtOffset() {
        return (int) TimeUnit.SECONDS.convert(TimeZone.getDefault().getRawOffset(), TimeUnit.MILLISECONDS);
    }

    public String getCountryDomain() {
        return ProvisionerHolder.getInstance().getCountryDomain();
    }

    /**
     * The server the device is told to use. The tree holds no server address for combo devices,
     * so none is given (null).
     */
    public String getServerUrl() {
        return null;
    }
}
