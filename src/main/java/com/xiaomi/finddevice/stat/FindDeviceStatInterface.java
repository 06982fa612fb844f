/*
 * Holds one process-wide statistics backend, chosen by init and handed out by getInstance, which
 * throws until init has run. Callers either call the abstract track directly or go through
 * statEventWithTip, which folds an optional tip into the parameter map before passing it to the
 * backend.
 */
package com.xiaomi.finddevice.stat;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class FindDeviceStatInterface {

    /**
     * Volatile so that an instance written by init on one thread is seen by getInstance on
     * another.
     */
    private static volatile FindDeviceStatInterface sInstance;

    public enum FindStatType {
        ONETRACK, /* 非国际包使用onetrack 埋点 */
        NONE /* 国际包不埋点 */
    }

    public abstract void track(String eventName, Map<String, Object> params);

    private void track(String eventName, String tip, Map<String, Object> params) {
        if (!TextUtils.isEmpty(tip)) {
            if (params == null) {
                params = new HashMap<>();
            }
            // When the caller passes a map, the tip is written into that same map and stays there
            // after the call. An empty or null tip adds nothing.
            params.put("tip", tip);
        }

        track(eventName, params);
    }


    public static void init(Context context, FindStatType type, boolean isInternational) {
        switch (type) {
            case ONETRACK:
                sInstance = new OneTrackStat(context, isInternational);
                break;
            case NONE:
                sInstance = new EmptyStat();
        }
    }

    public static FindDeviceStatInterface getInstance() {
        if (sInstance == null) {
            throw new IllegalArgumentException("please call init first!!!");
        }

        return sInstance;
    }

    public final void statEventWithTip(String eventName, String tip, Map<String, Object> params) {
        track(eventName, tip, params);
    }


}
