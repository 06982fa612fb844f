/*
 * Receives events with a JSON payload, identified by the three integer codes declared here.
 */
package central.control;

import org.json.JSONObject;

public interface EventListener {
    public static final int EVENT_ONLINE = 1;
    public static final int EVENT_OFFLINE = 2;
    public static final int EVENT_UPDATE = 3;
    void onEvent(int event, JSONObject json);
}
