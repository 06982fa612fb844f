/*
 * Requests garbage collection, runs pending finalizers, then requests collection again so objects
 * released by finalizers can also be reclaimed.
 */
package com.xiaomi.finddevice.common.util;

/**
 * VM Related Util
 */
public class VMUtil {

    public static void fullGC(){
        System.gc();
        System.runFinalization();
        System.gc();
    }
}
