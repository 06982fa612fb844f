/*
 * Holds shared constants for Bluetooth LE code: key strings, integer codes grouped with identifier
 * strings, action and extra names, on/off flag values, four state numbers and a signal-strength
 * cutoff.
 */
package app.ble;

public class BleConstants {
    public static final String keyLocalRemoved = "key.local.removed";
    public static final String keyDialogAlerted = "key.dialog.alerted";
    public static final String keyMiuiBind = "key.miui.bind";
    public static final String keyOptions = "key.options";
    public static final int primaryRequestCode = 0x16;
    public static final int secondaryRequestCode = 0xFE95;
    public static final int uwbTagFirstCode = 0x06;
    public static final int uwbTagSecondCode = 0x5B;
    /**
     * The identifier strings here and below are compared as plain text, so any change must match
     * exactly wherever they are used.
     */
    public static final String uwbTag = "yeelink.uwb.tag1";
    public static final int uwbTagThirdCode = 0x161E;
    public static final String actionRemoteRefreshed = "action.remote.refreshed";
    public static final String actionSearchStart = "action.search.start";
    public static final String actionSearchStop = "action.search.stop";
    public static final String actionSearchCancel = "action.search.cancel";
    public static final String actionDeviceRecognized = "action.device.recognized";
    public static final String extraDevice = "extra.device";
    public static final int demoFirstCode = 0x05;
    public static final int demoSecondCode = 0x009C;
    public static final String demoId = "xiaomi.bledemo.v1";
    public static final int flagOff = 0x00;
    public static final int flagOn = 0x01;
    /**
     * Unlike the other members, these four are not final, so any code can reassign them and every
     * reader sees the new value.
     */
    public static int stateOne = 0x01;
    public static int stateTwo = 0x02;
    public static int stateThree = 0x03;
    public static int stateFour = 0x04;
    /**
     * RSSI readings are negative, so -55 lies above this cutoff and -70 below it.
     */
    public static final int rssiThreshold = -60;
}
