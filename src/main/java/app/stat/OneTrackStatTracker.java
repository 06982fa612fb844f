package app.stat;

import android.content.Context;

import com.xiaomi.finddevice.stat.OneTrackStat;

import java.util.HashMap;
import java.util.Map;

/**
 * StatTracker that records through OneTrack (OneTrackStat). Clicks and exposures are sent as the
 * events "click" and "expose" with the feature name in the "tip" parameter.
 */
public class OneTrackStatTracker extends StatTracker {
    public final OneTrackStat oneTrackStat;

    public OneTrackStatTracker(Context context, boolean international) {
        oneTrackStat = new OneTrackStat(context, international);
    }

    @Override
    public void trackClick(String featureName, Map<String, Object> params) {
        oneTrackStat.statEventWithTip("click", featureName, copy(params));
    }

    @Override
    public void trackExpose(String featureName, Map<String, Object> params) {
        oneTrackStat.statEventWithTip("expose", featureName, copy(params));
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
        oneTrackStat.track(eventName, params);
    }

    @Override
    public void trackStatistic(String value, Map<String, Object> params) {
        oneTrackStat.statEventWithTip("statistic", value, copy(params));
    }

    // statEventWithTip adds the tip to the map it is given, so the caller's map is copied first.
    private static Map<String, Object> copy(Map<String, Object> params) {
        return params == null ? null : new HashMap<>(params);
    }
}
