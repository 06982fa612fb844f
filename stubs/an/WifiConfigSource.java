// Stand-in for an.WifiConfigSource of the smart-home SDK (outside code): the Wi-Fi network (SSID and
// password) a device is to join while it is configured. It only holds what it is given.
package an;

public class WifiConfigSource {
    private final String ssid;
    private final String password;

    public WifiConfigSource(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }
}
