/*
 * Implements every tracking hook as an empty method, so calls are accepted and dropped;
 * StatTracker.init installs it for StatType.NONE.
 */
package app.stat;

import java.util.Map;

public class NoOpStatTracker extends StatTracker {

    @Override
    public void trackClick(String clickKey, Map<String, Object> params) {
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
    }

    @Override
    public void trackExpose(String exposeKey, Map<String, Object> params) {
    }

    @Override
    public void trackStatistic(String key, Map<String, Object> params) {
    }
}
