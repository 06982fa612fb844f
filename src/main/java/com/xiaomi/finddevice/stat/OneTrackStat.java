/*
 * Statistics backend that forwards events to a OneTrack instance. The constructor configures it
 * with app mode, the default channel, automatic activity tracking, exception catching and the
 * given international flag.
 */
package com.xiaomi.finddevice.stat;

import android.content.Context;

import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OneTrack;

import java.util.HashMap;
import java.util.Map;

public class OneTrackStat extends FindDeviceStatInterface {

    private final String APP_ID = "YOUR_ONETRACK_APP_ID";

    private final OneTrack mOneTrack;

    public OneTrackStat(Context context, boolean isInternational) {
        Configuration config = new Configuration.Builder()
                .setAppId(APP_ID)
                .setMode(OneTrack.Mode.APP)
                .setChannel("default")
                .setAutoTrackActivityAction(true)
                .setExceptionCatcherEnable(true)
                .setInternational(isInternational)
                .build();

        mOneTrack = OneTrack.createInstance(context, config);
        // Network access for OneTrack is switched on for this context once the instance exists.
        OneTrack.setAccessNetworkEnable(context, true);
    }

    @Override
    public void track(String eventName, Map<String, Object> params) {

        // A null parameter map is replaced by an empty one, so OneTrack always receives a map.
        Map<String, Object> confirmedParams = (params == null) ?
                new HashMap<>() : params;

        mOneTrack.track(eventName, confirmedParams);
    }
}
