/*
 * Collects fixed Chinese label strings that name the situations behind a location request. It also
 * holds two labels that say whether a broadcast came from an accessory or a phone.
 */
package com.xiaomi.finddevice.coreserver.business.location;

public class LocationScene {
    public static final String BLE_BROADCAST = "离线广播定位";
    public static final String LOCATE_COMMAND = "locate指令定位";
    public static final String NEAR_INFO_COMMAND = "nearinfo指令定位";
    public static final String TRUST_LOCATION = "信任位置定位";
    public static final String MAP_VIEW = "地图定位";
    public static final String AIRPODS_ACCESSORY = "AirPods配件定位";
    public static final String MMA_ACCESSORY = "MMA配件定位";
    public static final String ACL_CONNECTION_MONITOR = "ACL连接定位";
    public static final String FIRST_OPEN_ACCESSORY = "配件首次上报定位";
    public static final String LYR_STATE_CHANGE = "Lyra状态定位";
    public static final String LYR_SCHEDULE = "Lyra定时定位";
    public static final String DEV_TYPE_ACCESSORY = "配件广播";
    public static final String DEV_TYPE_PHONE = "手机广播";

    /**
     * The private constructor keeps the class from being instantiated, so it serves only as a
     * holder of constants.
     */
    private LocationScene() {
    }
}
