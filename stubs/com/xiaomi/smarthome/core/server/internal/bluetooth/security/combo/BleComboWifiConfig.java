// Stand-in for BleComboWifiConfig of the smart-home SDK's secure-Bluetooth layer (outside code): the
// Wi-Fi settings a combo device is given while it binds. The connectors fill it and pass it on.
package com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo;

public class BleComboWifiConfig {
    public String userId;
    public int configType;
    public String bindKey;
    public String timezone;
    public int gmtOffset;
    public String countryDomain;
    public int wifiMode;
    public int configVersion;
    public String serverUrl;
    public int connectMode;
    public int timeout;
    public String extraConfig;
    public String extraInfo;
    public String ssid;
    public String password;
    public String routerExtra;
}
