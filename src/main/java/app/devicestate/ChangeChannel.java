/*
 * Tags which state manager reported a change; allChannels returns a fresh array holding all six
 * constants.
 */
package app.devicestate;

public enum ChangeChannel {
    MMA,
    BLE,
    LYRA,
    AirPods,
    NONE, // 使用默认值
    BIND_BLE_CONN
    ;
    public static ChangeChannel[] allChannels() {
        return new ChangeChannel[]{MMA,BLE,LYRA,AirPods,NONE,BIND_BLE_CONN};
    }
}
