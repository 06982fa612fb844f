// Stand-in for BaseWifiSettingUtils of the smart-home SDK's Wi-Fi infrastructure (outside code): the
// security, channel and band codes of a scanned network as the SDK sends them to a device. Those
// codes are the SDK's and not known here: plain stand-in answering 0 (for the channel: none, so
// callers that need a valid channel skip the network).
package com.xiaomi.smarthome.infrastruction.wifi;

public final class BaseWifiSettingUtils {
    private BaseWifiSettingUtils() {
    }

    public static int getSecurity(String capabilities) {
        return 0;
    }

    public static int getChannelByFrequency(int frequency) {
        return 0;
    }

    public static int getBandByFrequency(int frequency) {
        return 0;
    }
}
