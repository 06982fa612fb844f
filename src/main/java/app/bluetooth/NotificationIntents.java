/*
 * Sends show and dismiss requests for system notifications as explicit intents to one fixed
 * component, started through ForegroundNotifications.startForegroundServiceSafely. A dismiss
 * carries only the integer type under KEY_TYPE. A show carries a NotificationInfo serialized by
 * toJson under KEY_NOTIFICATION, which fromJson can turn back into an equal set of fields.
 */
package app.bluetooth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.device.common.ForegroundNotifications;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationIntents {

    public static final String ACTION_SHOW = "action_show";
    public static final String ACTION_DISMISS = "action_dismiss";

    public static final String KEY_TYPE = "key_type";
    public static final String KEY_NOTIFICATION = "key_notification";

    /**
     * Notification type codes; the NotificationInfo constructor accepts any positive type, not
     * only these.
     */
    public static final int TYPE_16 = 16;
    public static final int TYPE_32 = 32;
    public static final int TYPE_48 = 48;

    @SuppressWarnings("unused")
    public static final int TYPE_64 = 64;

    public static final ComponentName RECEIVER = new ComponentName("com.xiaomi.finddevice",
            "com.xiaomi.finddevice.v2.ui.FindDeviceSysNotificationReceiver");

    // region sendDismiss

    public static void sendDismiss(final Context context, final int type) {
        final Intent i = new Intent(ACTION_DISMISS);
        // Setting the component makes the intent explicit, so it is routed only to RECEIVER.
        i.setComponent(RECEIVER);
        i.putExtra(KEY_TYPE, type);
        ForegroundNotifications.startForegroundServiceSafely(context, i);
    }


    // endregion
    public static void sendShow(final Context context, final NotificationInfo info) {
        final Intent i = new Intent(ACTION_SHOW);
        i.setComponent(RECEIVER);
        i.putExtra(KEY_NOTIFICATION, info.toJson());
        ForegroundNotifications.startForegroundServiceSafely(context, i);
    }

    // region NotificationInfo definition.

    /**
     * Info bundled in Intent extra of ACTION_SHOW.
     */
    public static class NotificationInfo {

        public static final String JSON_KEY_TYPE = "json_key_type";
        public static final String JSON_KEY_TITLE = "json_key_title";
        public static final String JSON_KEY_CONTENT = "json_key_content";
        public static final String JSON_KEY_CANCELABLE = "json_key_cancelable";

        public final int type;

        public final String title;

        public final String content;

        public final boolean cancelable;

        /**
         * Fields are assigned before the checks, but a failed check throws, so no invalid instance
         * escapes. The type must be positive, and title and content must be non-empty.
         */
        public NotificationInfo(final int type, final String title, final String content, final boolean cancelable) {
            this.type = type;
            this.title = title;
            this.content = content;
            this.cancelable = cancelable;

            if (type <= 0)
                throw new IllegalArgumentException("type <= 0");
            else if (TextUtils.isEmpty(title))
                throw new IllegalArgumentException("empty title. ");
            else if (TextUtils.isEmpty(content))
                throw new IllegalArgumentException("empty content. ");
        }

        /**
         * Inverse of toJson. Every key is required, and a missing or mistyped value throws
         * JSONException. Values that would fail the constructor's checks are also reported as
         * JSONException rather than IllegalArgumentException.
         */
        public static NotificationInfo fromJson(final String str) throws JSONException {
            if (null == str) throw new NullPointerException("str == null");
            final JSONObject json = new JSONObject(str);

            final int type = json.getInt(JSON_KEY_TYPE);
            final String title = json.getString(JSON_KEY_TITLE);
            final String content = json.getString(JSON_KEY_CONTENT);
            final boolean cancelable = json.getBoolean(JSON_KEY_CANCELABLE);

            if (type <= 0 || TextUtils.isEmpty(title) || TextUtils.isEmpty(content))
                throw new JSONException("Bad JSON " + str + ". ");

            return new NotificationInfo(type, title, content, cancelable);
        }


        /**
         * JSONObject.put throws only for a null name or a non-finite number, neither of which can
         * occur with these constant keys and int and boolean values, so the checked exception is
         * converted to an unchecked one.
         */
        public String toJson() {
            try {
                return new JSONObject()
                        .put(JSON_KEY_TYPE, type)
                        .put(JSON_KEY_TITLE, title)
                        .put(JSON_KEY_CONTENT, content)
                        .put(JSON_KEY_CANCELABLE, cancelable)
                        .toString();
            } catch (JSONException e) {
                throw new IllegalStateException("Won't happen. ");
            }
        }


    }

}
