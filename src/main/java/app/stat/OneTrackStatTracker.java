package app.stat;

import android.content.Context;

import com.xiaomi.finddevice.stat.OneTrackStat;

import java.util.Map;

/**
 * The tracker for domestic builds: clicks, exposures, events and statistics all go to OneTrack
 * under their own names, through the app's OneTrack client.
 */
public class OneTrackStatTracker extends StatTracker {
    private final OneTrackStat oneTrack;

    public OneTrackStatTracker(Context context, boolean international) {
        oneTrack = new OneTrackStat(context, international);
    }

    @Override
    public void trackClick(String featureName, Map<String, Object> params) {
        oneTrack.track(featureName, params);
    }

    @Override
    public void trackExpose(String featureName, Map<String, Object> params) {
        oneTrack.track(featureName, params);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
        oneTrack.track(eventName, params);
    }

    @Override
    public void trackStatistic(String value, Map<String, Object> params) {
        oneTrack.track(value, params);
    }
}
