/*
 * Creates ordinary named threads through one shared instance, so thread creation has a single
 * entry point.
 */
package com.xiaomi.finddevice.common;

public class FindDeviceThreadFactory {

    private static FindDeviceThreadFactory sInstance = new FindDeviceThreadFactory();

    public static FindDeviceThreadFactory get() {
        return sInstance;
    }

    public Thread newThread(Runnable runnable, String threadName) {
        return new Thread(runnable, threadName);
    }
}
