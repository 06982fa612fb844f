/*
 * Rate-limits actions per string key by remembering the time each key last passed the check.
 */
package com.xiaomi.finddevice.v2.fcsn;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 防抖工具类
 */
public class DebounceUtils {
    private static final Map<String, Long> lastCallMap = new ConcurrentHashMap<>();

    /**
     * 判断是否需要防抖（距上次调用不足debounceMs时返回true）
     */
    public static boolean shouldDebounce(String key, long debounceMs) {
        // The time is stored only when a call passes, so with 1000 ms the calls at 0, 600 and 1100
        // ms return false, true and false.
        long now = System.currentTimeMillis();
        synchronized (lastCallMap) {
            Long last = lastCallMap.get(key);
            if (last != null && now - last < debounceMs) return true;
            lastCallMap.put(key, now);
            return false;
        }
    }
}
