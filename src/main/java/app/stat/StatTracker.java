/*
 * Keeps one process-wide analytics tracker, chosen by init and returned by getInstance, which
 * throws until init has run. Subclasses supply the track methods, and the final record methods
 * only pass through to them. Apart from that, the static currentSource records which entry point
 * opened the current page, taken from incoming intents, and isKnownSource tests a source against
 * the listed channel constants.
 */
package app.stat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;

import app.proxy.Logger;

public abstract class StatTracker {
    public static volatile StatTracker instance;

    public static final String INTENT_SOURCE_KEY = "intent_source";

    public static final String SOURCE_OTHER = "other";
    public static final String SOURCE_INTERNAL_JUMP = "internal_jump";
    public static final String SOURCE_MAC = "mac";

    public static final String SOURCE_CHANNEL_NOTIFICATION_LOST = "source_channel_notification_lost";
    public static final String SOURCE_CHANNEL_NOTIFICATION_ONLINE = "source_channel_notification_online";
    public static final String SOURCE_CHANNEL_NOTIFICATION_RETRIEVE = "source_channel_notification_retrieve";
    public static final String SOURCE_CHANNEL_NOTIFICATION_LOW_BATTERY = "source_channel_notification_low_battery";
    public static final String SOURCE_CHANNEL_BLUETOOTH = "source_channel_bluetooth";
    public static final String SOURCE_CHANNEL_IOT_DIALOG = "source_channel_iot_dialog";
    public static final String SOURCE_CHANNEL_TRACKING = "source_channel_tracking";
    public static final String SOURCE_CHANNEL_AI_ACTION = "source_channel_ai_action";

    public static final String SOURCE_EXTERNAL = "external";

    /**
     * Volatile so updates are seen across threads; stays null until updateSource first runs with
     * an intent not flagged as an internal jump.
     */
    public static volatile String currentSource;

    public enum StatType {
        ONETRACK, NONE
    }

    public static StatTracker getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("please call init first!!!");
        }
        return instance;
    }

    public StatTracker() {
        // do nothing
    }

    /**
     * Each call replaces the instance, so a later init swaps the tracker for every caller.
     */
    public static void init(Context context, StatType type, boolean international) {
        switch (type) {
            case ONETRACK:
                instance = new OneTrackStatTracker(context, international);
                break;
            case NONE:
                instance = new NoOpStatTracker();
                break;
        }
    }

    public static void updateSource(Intent intent) {
        // 内部跳转时，页面来源不更新
        if (intent.getBooleanExtra(SOURCE_INTERNAL_JUMP, false)) {
            return;
        }

        // Example: an intent_source extra of mac gives mac, while a missing or empty extra gives
        // other.
        String source = intent.getStringExtra(INTENT_SOURCE_KEY);
        currentSource = TextUtils.isEmpty(source) ? SOURCE_OTHER : source;
        Logger.log("source changed: " + currentSource);
    }

    /**
     * TextUtils.equals makes a null source return false rather than throw. SOURCE_OTHER,
     * SOURCE_MAC and SOURCE_INTERNAL_JUMP are not in this list and count as unknown.
     */
    public static boolean isKnownSource(String source) {
        return TextUtils.equals(source, SOURCE_CHANNEL_NOTIFICATION_LOST)
            || TextUtils.equals(source, SOURCE_CHANNEL_NOTIFICATION_ONLINE)
            || TextUtils.equals(source, SOURCE_CHANNEL_NOTIFICATION_RETRIEVE)
            || TextUtils.equals(source, SOURCE_CHANNEL_BLUETOOTH)
            || TextUtils.equals(source, SOURCE_CHANNEL_IOT_DIALOG)
            || TextUtils.equals(source, SOURCE_CHANNEL_NOTIFICATION_LOW_BATTERY)
            || TextUtils.equals(source, SOURCE_CHANNEL_TRACKING)
            || TextUtils.equals(source, SOURCE_EXTERNAL)
            || TextUtils.equals(source, SOURCE_CHANNEL_AI_ACTION);
    }

    /**
     * Being final, the record methods fix the public entry points, so subclasses change behaviour
     * only through the track methods; trackStatistic has no record counterpart.
     */
    public final void recordClick(String featureName, Map<String, Object> params) {
        trackClick(featureName, params);
    }

    public final void recordExpose(String featureName, Map<String, Object> params) {
        trackExpose(featureName, params);
    }

    public final void recordEvent(String eventName, Map<String, Object> params) {
        trackEvent(eventName, params);
    }

    public abstract void trackClick(String featureName, Map<String, Object> params);

    public abstract void trackExpose(String featureName, Map<String, Object> params);

    public abstract void trackEvent(String eventName, Map<String, Object> params);

    public abstract void trackStatistic(String value, Map<String, Object> params);
}
