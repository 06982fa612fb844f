/*
 * Source categories for a location fix, each carrying the label string that clients store in
 * LocationResult. Clients map SDK type codes or provider names onto these constants, and unmapped
 * codes fall back to OTHER.
 */
package com.xiaomi.finddevice.coreserver.business.location;

public enum LocationBasis {
    UNKNOWN("unknown"),   // 未绑定 Basis 标签
    ERROR("error"),       // 定位失败标签
    GPS_INFO("gpsInfo"),  // GPS定位标签
    CELL_TOWER_INFO("cellTowerInfo"), // 基站定位标签
    WIFI_INFO("wifiInfo"),  // 路由器定位标签
    NETWORK_INFO("networkInfo"), // 网络数据定位标签
    SYSTEM_NETWORK_INFO("systemNetworkInfo"), // 系统定位
    OTHER("other");         // 其他定位类型标签

    private final String label;

    LocationBasis(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return "LocationBasis{" +
                "label='" + label + '\'' +
                '}';
    }
}
