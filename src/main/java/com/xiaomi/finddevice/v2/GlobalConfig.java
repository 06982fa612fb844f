/*
 * Holds one shared timeout: 30 * 1000 = 30,000 ms, or 30 seconds.
 */
package com.xiaomi.finddevice.v2;

public class GlobalConfig {
    public static final int PASSPORT_SDK_TIMEOUT_IN_MILLISEC = 30 * 1000;
}
