// Stand-in for com.xiaomi.onetrack.OneTrack of the maker's analytics SDK (outside code the tree
// lacks): the collection server is not on this host, so tracked events are only logged.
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
    }

    public void track(String eventName, Map<String, Object> params) {
        Log.d(TAG, configuration.appId + " " + eventName + " " + params);
    }
}
