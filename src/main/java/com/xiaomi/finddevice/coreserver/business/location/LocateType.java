/*
 * Identifies which location client produced results, with one constant per client class.
 */
package com.xiaomi.finddevice.coreserver.business.location;

public enum LocateType {
    AUTONAVI,
    BAIDU,
    ORIGINAL // 安卓自带定位
}
