/*
 * Forwards user-activity events to two optional static sinks that are set independently: an
 * AnalyticsListener, which gets a callback for the event kind with the bare page or place, and an
 * EventTracker, which gets one flat event name. Each track method first notifies the listener if
 * one is set. It then passes a prefixed name and the same properties map to sendToTracker, which
 * drops the event when no tracker is set. The one-argument overloads supply a new empty HashMap,
 * so those paths never pass on a null map.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据统计相关工具类
 *
 */

public class Analytics {
    public static AnalyticsListener listener;
    /**
     * Marked volatile so that a tracker set on one thread is seen by other threads calling
     * sendToTracker.
     */
    public static volatile EventTracker tracker;

    public interface AnalyticsListener {
        void onPageView(String page, Map<String, Object> properties);

        void onView(String page, Map<String, Object> properties);

        void onResume(String page, Map<String, Object> properties);

        void onClick(String click, Map<String, Object> properties);

        void onPause(String page, Map<String, Object> properties);

        void onEvent(String event, Map<String, Object> properties);
    }

    public interface EventTracker {
        void track(String event, Map<String, Object> properties);
    }

    public static void trackClick(String place) {
        trackClick(place, new HashMap<String, Object>());
    }

    /**
     * 单击事件
     *
     * @param place 使用点
     * @param properties Map
     */
    public static void trackClick(String place, Map<String, Object> properties) {
        // For example, place "phone_next" gives "click_phone_next" for the tracker, while the
        // listener still receives the bare place.
        String eventName = "click_" + place;
        if (listener != null) {
            listener.onClick(place, properties);
        }
        sendToTracker(eventName, properties);
    }

    public static void trackView(String place, String name) {
        trackView(place, name, new HashMap<String, Object>());
    }

    /**
     * 浏览事件
     *
     * @param place
     * @param name
     * @param properties
     */
    public static void trackView(String place, String name,
                                 Map<String, Object> properties) {
        // Place and name are joined with no separator, so place "home" and name "banner" give
        // "view_homebanner"; the listener receives only name, not place.
        String eventName = "view_" + place + name;
        if (listener != null) {
            listener.onView(name, properties);
        }
        sendToTracker(eventName, properties);
    }

    public static void trackPause(String place) {
        trackPause(place, new HashMap<String, Object>());
    }

    /**
     * 暂停事件
     *
     * @param place
     * @param properties
     */
    public static void trackPause(String place, Map<String, Object> properties) {
        String eventName = "pause_" + place;
        if (listener != null) {
            listener.onPause(place, properties);
        }
        sendToTracker(eventName, properties);
    }

    public static void trackEvent(String event) {
        trackEvent(event, new HashMap<String, Object>());
    }

    /**
     * 数据统计事件
     *
     * @param event
     * @param properties
     */
    public static void trackEvent(String event, Map<String, Object> properties) {
        // Unlike the other track methods, this adds no prefix: listener and tracker both get the
        // event name unchanged, so callers pass full names such as
        // AnalyticsEvents.CLICK_CHANGE_PWD_SUCCESS.
        if (listener != null) {
            listener.onEvent(event, properties);
        }
        sendToTracker(event, properties);
    }

    public static void trackResume(String place) {
        trackResume(place, new HashMap<String, Object>());
    }

    /**
     * 恢复事件
     *
     * @param place
     * @param properties
     */
    public static void trackResume(String place, Map<String, Object> properties) {
        String eventName = "resume_" + place;
        if (listener != null) {
            listener.onResume(place, properties);
        }
        sendToTracker(eventName, properties);
    }

    public static void setListener(AnalyticsListener l) {
        Analytics.listener = l;
    }

    public static void setTracker(EventTracker tracker) {
        Analytics.tracker = tracker;
    }

    /**
     * The only route to the tracker; with no tracker set, the event is discarded without any
     * error.
     */
    public static void sendToTracker(String event, Map<String, Object> properties) {
        if (tracker != null) {
            tracker.track(event, properties);
        }
    }

    public static void trackPageView(String page) {
        trackPageView(page, new HashMap<String, Object>());
    }

    /**
     * 页面访问事件
     * @param page String
     * @param properties Map
     */
    public static void trackPageView(String page, Map<String, Object> properties) {
        // Shares the "view_" prefix with trackView but adds nothing after the page, so
        // "setting_page" is sent as "view_setting_page".
        String eventName = "view_" + page;
        if (listener != null) {
            listener.onPageView(page, properties);
        }
        sendToTracker(eventName, properties);
    }

}
