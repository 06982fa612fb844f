package app.stat;

import android.content.Context;

import java.util.Map;

import com.xiaomi.finddevice.stat.OneTrackStat;

/**
 * The tracker of home-region builds: each event goes to OneTrack under its name, with its report
 * code from EventTips as the "tip" parameter.
 */
public class OneTrackStatTracker extends StatTracker {
    private final OneTrackStat oneTrack;

    public OneTrackStatTracker(Context context, boolean international) {
        oneTrack = new OneTrackStat(context, international);
    }

    @Override
    public void trackClick(String featureName, Map<String, Object> params) {
        oneTrack.statEventWithTip(featureName, EventTips.clickTips.get(featureName), params);
    }

    @Override
    public void trackExpose(String featureName, Map<String, Object> params) {
        oneTrack.statEventWithTip(featureName, EventTips.exposeTips.get(featureName), params);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
        oneTrack.statEventWithTip(eventName, EventTips.eventTips.get(eventName), params);
    }

    @Override
    public void trackStatistic(String value, Map<String, Object> params) {
        oneTrack.statEventWithTip(value, EventTips.statisticTips.get(value), params);
    }
}
