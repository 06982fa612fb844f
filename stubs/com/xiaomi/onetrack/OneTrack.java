// Stand-in for com.xiaomi.onetrack.OneTrack, the client of the OneTrack analytics SDK (not on the
// host). Nothing leaves the device: track writes the event to logcat only.
package com.xiaomi.onetrack;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class OneTrack {
    public enum Mode {
        APP, SDK, PLUGIN
    }

    private static volatile boolean sAccessNetworkEnable;

    private final Configuration configuration;

    private OneTrack(Configuration configuration) {
        this.configuration = configuration;
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        return new OneTrack(configuration);
    }

    public static void setAccessNetworkEnable(Context context, boolean enable) {
        sAccessNetworkEnable = enable;
    }

    public void track(String eventName, Map<String, Object> params) {
        Log.d("OneTrack", eventName + " " + params);
    }
}
