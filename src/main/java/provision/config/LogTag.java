/*
 * Tag strings that ConfigLog passes to emit and on to storeConfig as the key. With SOURCE
 * retention the annotation is dropped at compile time, leaving only the constants.
 */
package provision.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LogTag {
    String TAG_LOG_CONFIG = "Log-Config";

    String TAG_AP = "AP";

    String TAG_AP_SECURE = "AP-Secure";


    String TAG_COMBO = "Combo";

    String TAG_COMBO_BLE = "Combo-Ble";


    String TAG_COMMON_SCAN = "Common-Scan";

    String TAG_COMMON_POLL = "Common-Poll";

    String TAG_COMMON = "Common";


    String TAG_CHOOSE_WIFI = "Choose-Wifi";


    String TAG_CAMERA_QR = "Camera-QR";


    String TAG_PLC_GATEWAY = "Plc-Gateway";
}
