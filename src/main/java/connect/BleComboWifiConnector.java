/*
 * Builds a combo Wi-Fi provisioning config from the inherited connector settings plus the SSID and
 * password read at construction, then starts a secure combo BLE connection to the stored MAC. For
 * supported device models it also packs the user's selected extra routers into a hex blob sent
 * with the config. The final response from the connection is routed to onConnectResult, and
 * progress is forwarded to the Wi-Fi result callback when one is set.
 */
package connect;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.TextUtils;

import an.WifiConfigSource;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.BleSecurityManager;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.SecureConnectOptions;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo.BleComboWifiConfig;
import com.xiaomi.smarthome.infrastruction.wifi.BaseWifiSettingUtils;
import com.xiaomi.smarthome.library.bluetooth.BleConnectOptions;
import go.BleConnectListener;
import logging.LogCategory;
import logging.Logger2;
import mo.WifiResultCallback;
import settings.AppSettings;
import provision.core.ProvisionerHolder;
import app.util5.ByteArrays;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class BleComboWifiConnector extends BleComboConnectorBase {

    /**
     * Read once from the config source in the constructor, so later values from the source are not
     * picked up unless these fields are reassigned.
     */
    public String ssid;
    public String password;


    public BleComboWifiConnector(String path, WifiConfigSource wifiConfigSource) {
        super(path, wifiConfigSource);
        this.ssid = wifiConfigSource.getSsid();
        this.password = wifiConfigSource.getPassword();
    }

    /**
     * The caller's listener is kept in connectListener and not handed to the connection, which
     * gets an internal listener instead.
     */
    @Override
    public void connect(BleConnectOptions bleConnectOptions, BleConnectListener bleConnectListener) {
        BleComboWifiConfig config = new BleComboWifiConfig();
        config.userId = getUserId();
        config.configType = configType;
        config.bindKey = this.bindKey;
        config.timezone = BleComboConnectorBase.getTimezone();
        config.gmtOffset = getGmtOffset();
        config.countryDomain = getCountryDomain();
        config.wifiMode = wifiMode;
        config.configVersion = configVersion;
        config.serverUrl = getServerUrl();
        config.connectMode = connectMode;
        config.timeout = timeout;
        config.extraConfig = extraConfig;
        config.extraInfo = extraInfo;
        config.ssid = ssid;
        config.password = password;
        // The router extra is built only when the provisioner supports the stored device model;
        // with no stored model the lookup uses an empty string.
        String model = (String) AppSettings.getInstance().get("device_model", "");
        if (ProvisionerHolder.getInstance().isSupportedModel(model)) {
            try {
                // Entries are cast to ScanResult in the loop, so a list holding anything else
                // throws and is caught below, leaving routerExtra unset.
                List routers = (List) AppSettings.getInstance().get("router_extra_selections", new ArrayList());
                // Fixed capacity: too many routers overflow the buffer, which throws and is
                // handled by the same catch.
                ByteBuffer buffer = ByteBuffer.allocate(1024)
                        .order(ByteOrder.LITTLE_ENDIAN);
                // Each router entry: BSSID bytes, security, channel, band and signal level
                for (ScanResult result : (List<ScanResult>) routers) {
                    byte[] bssid = ByteArrays.hexToBytes(result.BSSID.replace(":", ""));
                    int securityByFrequency = BaseWifiSettingUtils.getSecurity(result.capabilities);
                    int frequency = result.frequency;
                    int channel = BaseWifiSettingUtils.getChannelByFrequency(frequency);
                    // Routers with an empty BSSID, or whose frequency maps to a channel of zero or
                    // less, add nothing to the buffer.
                    if (!TextUtils.isEmpty(result.BSSID) && channel > 0) {
                        buffer.put(bssid);
                        buffer.put((byte) securityByFrequency);
                        buffer.put(ByteArrays.intToBytes(channel));
                        buffer.put((byte) BaseWifiSettingUtils.getBandByFrequency(frequency));
                        // The signal level is narrowed to one byte, so for example -60 dBm is
                        // stored as 0xC4.
                        buffer.put((byte) result.level);
                        Logger2.log(LogCategory.KUAILIAN, "ConfigStep",
                                "router extra bssid:" + result.BSSID + ", bytes:" + ByteArrays.toHex(bssid) + ", rssi:" + result.level + ", rssibyte:" + ByteArrays.toHexReversed(new byte[]{(byte) result.level}) + ", ssid:" + result.SSID);
                    }
                }
                // Copies only the bytes actually written out of the backing array.
                int position = buffer.position();
                byte[] data = new byte[position];
                System.arraycopy(buffer.array(), 0, data, 0, position);
                // With fewer than 13 bytes written, routerExtra stays unset, so a scan list with
                // no usable routers sends no router extra.
                if (position >= 13) {
                    config.routerExtra = ByteArrays.toHex(data);
                }
            } catch (Exception ex) {
                // Any failure while building the extra is logged and swallowed, and the connection
                // still starts without it.
                Logger2.logError(LogCategory.KUAILIAN, "configstep", "router extra set error:" + ex.getMessage());
            }
        }
        this.connectListener = bleConnectListener;
        // State-change and notify events from this connection are ignored; only responses and
        // progress are acted on.
        this.secureConnect = BleSecurityManager.comboConnect(this.mac, config, new SecureConnectOptions.Builder().setBleConnectOptions(bleConnectOptions).build(), new BleConnectListener() {
            @Override
            public void onResponse(int code, Bundle bundle) {
                // The final response goes to the base class handler rather than straight to the
                // caller's listener.
                BleComboWifiConnector.this.onConnectResult(code, bundle);
            }

            @Override
            public void onProgress(int code, Bundle bundle) {
                // Read into a local once so the null check and the call use the same callback.
                WifiResultCallback wifiResultCallback = BleComboWifiConnector.this.wifiResultCallback;
                if (wifiResultCallback != null) {
                    wifiResultCallback.onProgress(code, bundle);
                }
            }

            @Override
            public void onStateChanged(int code, Bundle bundle) {
            }

            @Override
            public void onNotify(int code, Bundle bundle) {
            }
        });
    }
}
