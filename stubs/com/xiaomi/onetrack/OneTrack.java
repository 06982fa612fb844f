// Stand-in for the OneTrack analytics SDK client com.xiaomi.onetrack.OneTrack (outside code): events
// are written to the log instead of being uploaded to the analytics service.
package com.xiaomi.onetrack;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class OneTrack {
    private static final String TAG = "OneTrack";

    public enum Mode {
        APP
    }

    private final Configuration configuration;

    private OneTrack(Configuration configuration) {
        this.configuration = configuration;
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        return new OneTrack(configuration);
    }

    public static void setAccessNetworkEnable(Context context, boolean enable) {
        Log.d(TAG, "network access " + enable);
    }

    public void track(String eventName, Map<String, Object> params) {
        Log.d(TAG, configuration.appId + " " + eventName + " " + params);
    }
}
