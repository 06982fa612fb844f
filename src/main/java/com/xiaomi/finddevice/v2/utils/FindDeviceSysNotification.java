/*
 * Sends requests to show or dismiss a notification to a fixed component in the
 * com.xiaomi.finddevice package through ForegroundService.startSilently. show carries a whole
 * Notification serialized by toJSON, while dismiss carries only its integer type, which is the
 * value that pairs a dismissal with an earlier show. fromJSON reverses toJSON, and both directions
 * require a positive type and non-empty title and content.
 */
package com.xiaomi.finddevice.v2.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.finddevice.common.util.ForegroundService;

import org.json.JSONException;
import org.json.JSONObject;

public class FindDeviceSysNotification {
    private static final ComponentName RECEIVER_COMPONENT = new ComponentName("com.xiaomi.finddevice",
            "com.xiaomi.finddevice.v2.ui.FindDeviceSysNotificationReceiver");

    public static void show(final Context context, final Notification notification) {
        Intent intent = new Intent("action_show");
        intent.setComponent(RECEIVER_COMPONENT);
        // The notification travels as a JSON string, so the other side has to rebuild it with
        // fromJSON using these same keys.
        intent.putExtra("key_notification", notification.toJSON());
        ForegroundService.startSilently(context, intent);
    }

    public static void dismiss(final Context context, final int type) {
        Intent intent = new Intent("action_dismiss");
        intent.setComponent(RECEIVER_COMPONENT);
        // Only the int type is sent, the same value that show embeds under the type key.
        intent.putExtra("key_type", type);
        ForegroundService.startSilently(context, intent);
    }

    public static class Notification {
        private static final String JSON_KEY_TYPE = "json_key_type";
        private static final String JSON_KEY_TITLE = "json_key_title";
        private static final String JSON_KEY_CONTENT = "json_key_content";
        private static final String JSON_KEY_CANCELABLE = "json_key_cancelable";

        public final int type;
        public final String title;
        public final String content;
        public final boolean cancelable;

        public Notification(final int type, final String title, final String content, final boolean cancelable) {
            this.type = type;
            this.title = title;
            this.content = content;
            this.cancelable = cancelable;
            // The fields are assigned first, but a failed check throws, so no invalid instance is
            // returned; type 0 or a null or "" title is rejected.
            if (type <= 0) {
                throw new IllegalArgumentException("type <= 0");
            }
            if (TextUtils.isEmpty(title)) {
                throw new IllegalArgumentException("empty title. ");
            }
            if (TextUtils.isEmpty(content)) {
                throw new IllegalArgumentException("empty content. ");
            }
        }

        //attention!!! any changes of this JSON format need to be cautious
        public String toJSON() {
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put(JSON_KEY_TYPE, type);
                jsonObject.put(JSON_KEY_TITLE, title);
                jsonObject.put(JSON_KEY_CONTENT, content);
                jsonObject.put(JSON_KEY_CANCELABLE, cancelable);
                return jsonObject.toString();
            } catch (final JSONException e) {
                // The keys are non-null constants and the values are an int, a String and a
                // boolean, so the declared JSONException is rethrown unchecked.
                throw new IllegalStateException("Won't happen. ");
            }
        }

        public static Notification fromJSON(final String json) throws JSONException {
            if (json == null) {
                throw new NullPointerException("str == null");
            }
            final JSONObject obj = new JSONObject(json);
            // Missing keys make these getters throw JSONException.
            final int type = obj.getInt(JSON_KEY_TYPE);
            final String title = obj.getString(JSON_KEY_TITLE);
            final String content = obj.getString(JSON_KEY_CONTENT);
            final boolean cancelable = obj.getBoolean(JSON_KEY_CANCELABLE);
            // Rechecked so bad input fails with JSONException rather than the constructor's
            // IllegalArgumentException; a type of 0 fails here.
            if (type <= 0 || TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                throw new JSONException("Bad JSON " + json + ". ");
            }
            return new Notification(type, title, content, cancelable);
        }
    }
}
