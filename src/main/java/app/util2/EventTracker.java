/*
 * Contract for recording an event type together with a map of parameters.
 */
package app.util2;

import java.util.Map;

public interface EventTracker {
    void track(String type, Map<String, Object> params);
}
