/*
 * Keeps a stored set of system notifications and shows them again, opens their target screen on a
 * tap and retires them, all in response to intents sent to this service. Each start enters a
 * hidden foreground state, checks the owner and the intent, dispatches on the action and then
 * stops that start id. Shown notifications are stored as JSON in one device-protected preferences
 * file, keyed by type, next to a global show counter and a per-type copy of the last counter value
 * handed out. Posting attaches tap and delete PendingIntents back to this service that carry that
 * counter value. A delete clears the stored entry only while its value is still the type's latest.
 */
package com.xiaomi.finddevice.v2.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import app.device.common.ForegroundNotifications;
import app.device.common.OwnerChecker;
import app.device.common.StatReporter;

import app.bluetooth.NotificationIntents.NotificationInfo;

import app.proxy.Logger;

import app.telephony.NotificationChannels;

import com.xiaomi.finddevice.FindDeviceResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONException;

public class FindDeviceSysNotificationReceiver extends Service {
    public static final String NOTIFICATION_TAG = FindDeviceSysNotificationReceiver.class.getName();
    public static final String EXTRA_INTENT_SOURCE = "intent_source";
    /**
     * Both status intents are built in the static block with the same action, package, new-task
     * flag and source extra.
     */
    public static final Intent sStatusIntentForMiuiTypes;
    public static final Intent sStatusIntentForType64;
    /**
     * Ordered chain of 16, 32 and 48 used by showNotification: a type's position decides which
     * types it replaces and which ones block it.
     */
    public static final List<Integer> chainedNotificationTypes;

    public FindDeviceSysNotificationReceiver() {
    }

    /**
     * Cancels only the visible notification and leaves the stored entry. Tag plus type as id
     * matches what postNotifications passes to notify.
     */
    public final void cancelNotification(int type) {
        NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_TAG, type);
    }

    /**
     * The stored JSON goes first, then the visible notification, so a later reshow-all will not
     * bring this type back.
     */
    public final void dismissNotification(int type) {
        removeNotification(type);
        cancelNotification(type);
    }

    /**
     * Static entry point that makes every stored notification post again through the same
     * onStartCommand path, including its owner check.
     */
    public static void requestReshowAll(Context context) {
        Intent intent = new Intent(context, FindDeviceSysNotificationReceiver.class);
        intent.setAction(ACTION_RESHOW_ALL);
        ForegroundNotifications.startForegroundServiceSafely(context, intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        handleTimeout(startId, fgsType);
    }

    /**
     * Called from the platform's foreground-service timeout callback. It logs, leaves the
     * foreground state and stops the whole service rather than one start id.
     */
    public void handleTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);

        Logger.error("onTimeout");
        ForegroundNotifications.stopForegroundAndSelf(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Runs before the owner and null checks, so every start, including the two early returns,
        // enters the foreground state that stopForegroundWithId later leaves.
        ForegroundNotifications.startHiddenForegroundDefault(this);

        if (!OwnerChecker.isOwner()) {
            Logger.warn("not owner, skip");
            ForegroundNotifications.stopForegroundWithId(this, startId);
            return START_NOT_STICKY;
        }

        if (intent == null) {
            Logger.warn("null intent");
            ForegroundNotifications.stopForegroundWithId(this, startId);
            return START_NOT_STICKY;
        }

        Logger.info("Handle intent: " + intent + ". ");
        // The "key_notification" extra holds a NotificationInfo as JSON. A missing extra or bad
        // JSON leaves info null, which is only logged.
        if ("action_show".equals(intent.getAction())) {
            String notificationJson = intent.getStringExtra(
                    "key_notification");

            NotificationInfo info = null;
            if (notificationJson != null) {
                try {
                    info = NotificationInfo.fromJson(notificationJson);
                } catch (JSONException ignore) {
                }
            }
            if (info == null) {
                Logger.warn("Bad notification " + notificationJson + ". ");
            } else {
                showNotification(info);
            }
        } else if ("action_dismiss".equals(intent.getAction())) {
            // A missing extra yields -1, so this branch and the trigger and cancel branches below
            // log and ignore any non-positive type.
            int type = intent.getIntExtra("key_type", -1);
            if (type <= 0) {
                Logger.warn("Bad notification type " + type + ". ");
            } else {
                dismissNotification(type);
            }
        } else if (ACTION_RESHOW_ALL.equals(intent.getAction())) {
            // -1 makes loadNotifications return every stored entry, so all of them are posted
            // again with fresh show sequence values.
            postNotifications(-1);
        } else if (ACTION_TRIGGER.equals(intent.getAction())) {
            int type = intent.getIntExtra(EXTRA_NOTIFICATION_TYPE, -1);
            int showSeq = intent.getIntExtra(EXTRA_NOTIFICATION_SHOW_SEQ, -1);
            boolean cancelable = intent.getBooleanExtra(EXTRA_NOTIFICATION_CANCELABLE, false);
            if (type <= 0) {
                Logger.warn("Bad notification type " + type + ". ");
            } else {
                handleTrigger(type, showSeq, cancelable);
            }
        } else if (ACTION_CANCEL.equals(intent.getAction())) {
            int type = intent.getIntExtra(EXTRA_NOTIFICATION_TYPE, -1);
            int showSeq = intent.getIntExtra(EXTRA_NOTIFICATION_SHOW_SEQ, -1);
            if (type <= 0) {
                Logger.warn("Bad notification type " + type + ". ");
            } else {
                removeIfLatest(type, showSeq);
            }
        }

        // Every action branch ends here, so each handled start releases its foreground state.
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        ForegroundNotifications.stopForegroundWithId(this, startId);
        return START_NOT_STICKY;
    }

    /**
     * Tap handler. The sequence is only logged, so a tap on an older posting still opens the
     * screen. Types 16, 32 and 48 open the shared status intent with the type in its
     * "notification" extra, 64 opens its own intent and reports a click, and any other type does
     * nothing.
     */
    public final void handleTrigger(int type, int showSeq, boolean cancelable) {
        int currentSeq = getShowSeq(type);
        Logger.info("Intent seq: " + showSeq + ", current seq: " + currentSeq + ". ");

        if (type == 16 || type == 32 || type == 48) {
            // A copy, so the type extra goes on a new intent and the static template stays
            // unchanged for later taps.
            Intent intent = new Intent(sStatusIntentForMiuiTypes);
            intent.putExtra("notification", type);
            this.startActivity(intent);
        } else if (type == 64) {
            this.startActivity(sStatusIntentForType64);
            StatReporter.reportNotificationClick(this);
        }
    }

    /**
     * Delete handler that clears only the stored entry. Example: a type 64 notification is posted
     * with 6 and then posted again with 7. A delete intent from the first posting carries 6, the
     * current value is 7, so the stored entry survives.
     */
    public final void removeIfLatest(int type, int showSeq) {
        int currentSeq = getShowSeq(type);
        Logger.info("Intent seq: " + showSeq + ", current seq: " + currentSeq + ". ");
        if (currentSeq != showSeq) {
            return;
        }

        removeNotification(type);
    }

    public final void showNotification(NotificationInfo notification) {
        Set<Integer> showingTypes = loadShownTypes();
        int curType = notification.type;

        // A chained type replaces the earlier ones and is not shown while a later one is showing.
        int curTypeIndex = chainedNotificationTypes.indexOf(curType);
        // Example: showing 32 while 48 is stored dismisses 16 and 32, then finds 48 and drops the
        // new one. Showing 48 dismisses all three and is then saved and posted. showingTypes was
        // loaded before these dismissals.
        if (curTypeIndex >= 0) {
            for (int i = 0; i <= curTypeIndex; i += 1) {
                dismissNotification(chainedNotificationTypes.get(i));
            }

            int typesCount = chainedNotificationTypes.size();
            for (int i = curTypeIndex + 1; i < typesCount; i += 1) {
                if (showingTypes.contains(chainedNotificationTypes.get(i))) {
                    notification = null;
                    break;
                }
            }
        }
        if (notification != null) {
            // Reports a show only when type 64 is not already stored, so showing it again does not
            // report twice.
            if (curType == 64 &&
                    !showingTypes.contains(curType)) {
                StatReporter.reportNotificationShow(this);
            }

            // Saved before posting because postNotifications reads the entry back from
            // preferences. apply updates the in-memory map at once, so that read sees it.
            saveNotification(notification);
            postNotifications(curType);
        }
    }

    /**
     * One key per type: saving the same type again overwrites its earlier JSON.
     */
    public final void saveNotification(NotificationInfo notification) {
        SharedPreferences prefs = createDeviceProtectedStorageContext().getSharedPreferences(
                SYS_NOTIFICATION_PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString(NOTIFICATION_KEY_PREFIX + notification.type, notification.toJson())
                .apply();
    }

    /**
     * Returns 0 for a type that was never posted, a value that the -1 default of a missing extra
     * never matches.
     */
    public final int getShowSeq(int type) {
        SharedPreferences prefs = createDeviceProtectedStorageContext().getSharedPreferences(
                SYS_NOTIFICATION_PREFS, Context.MODE_PRIVATE);
        return prefs.getInt(SHOW_SEQ_KEY_PREFIX + type, 0);
    }

    /**
     * Example: with the global counter at 5, posting type 16 writes 6 to both the global key and
     * the type 16 key and returns 6. The next post of any type gets 7, so values are not reused
     * across types.
     */
    public final int nextShowSeq(int type) {
        SharedPreferences prefs = createDeviceProtectedStorageContext().getSharedPreferences(
                SYS_NOTIFICATION_PREFS, Context.MODE_PRIVATE);
        int seq = prefs.getInt(SHOW_SEQ_KEY, 0) + 1;
        prefs.edit().putInt(SHOW_SEQ_KEY, seq).putInt(SHOW_SEQ_KEY_PREFIX + type, seq)
                .apply();
        return seq;
    }

    public final void removeNotification(int type) {
        SharedPreferences prefs = createDeviceProtectedStorageContext().getSharedPreferences(
                SYS_NOTIFICATION_PREFS, Context.MODE_PRIVATE);
        prefs.edit().remove(NOTIFICATION_KEY_PREFIX + type).apply();
    }

    /**
     * The TreeSet of types is built by a full load that parses every stored entry.
     */
    public final Set<Integer> loadShownTypes() {
        TreeSet<Integer> result = new TreeSet<>();
        for (NotificationInfo notification : loadNotifications(-1)) {
            result.add(notification.type);
        }
        return result;
    }

    /**
     * A positive type reads one key and gives an empty array if that key is absent. Any other
     * value takes the whole preference map. Keys without the notification prefix, such as the
     * integer sequence keys, are skipped before the String cast.
     */
    public final NotificationInfo[] loadNotifications(int type) {
        SharedPreferences prefs = createDeviceProtectedStorageContext().getSharedPreferences(
                SYS_NOTIFICATION_PREFS, Context.MODE_PRIVATE);
        Map<String, ?> entries = null;
        if (type > 0) {
            String key = NOTIFICATION_KEY_PREFIX + type;
            String json = prefs.getString(key, null);
            if (json != null) {
                entries = new TreeMap<>();
                ((TreeMap<String, String>) entries).put(NOTIFICATION_KEY_PREFIX + type, json);
            }
        } else {
            entries = prefs.getAll();
        }
        if (entries == null) {
            entries = new TreeMap<>();
        }

        ArrayList<NotificationInfo> result = new ArrayList<>();
        for (Map.Entry<String, ?> entry : entries.entrySet()) {
            if (!entry.getKey().startsWith(NOTIFICATION_KEY_PREFIX)) {
                continue;
            }

            String json = (String) entry.getValue();
            NotificationInfo info = null;
            try {
                info = NotificationInfo.fromJson(json);
            } catch (JSONException e) {
                // Stored values are written only by saveNotification through toJson, so a parse
                // failure is treated as an impossible state and thrown unchecked.
                throw new IllegalStateException("Won't happen. ");
            }
            result.add(info);
        }

        return result.toArray(new NotificationInfo[0]);
    }

    /**
     * -1 posts every stored notification, and a positive type posts only that one. Each post
     * replaces any earlier one with the same tag and type id.
     */
    public final void postNotifications(int ofType) {
        NotificationInfo[] notifications = loadNotifications(ofType);
        for (NotificationInfo notification : notifications) {
            Intent intent = new Intent(this, FindDeviceSysNotificationReceiver.class);
            intent.putExtra(EXTRA_NOTIFICATION_TYPE, notification.type);
            // Each post takes a new sequence value, which makes earlier delete intents for this
            // type stale in removeIfLatest.
            intent.putExtra(EXTRA_NOTIFICATION_SHOW_SEQ, nextShowSeq(notification.type));
            intent.putExtra(EXTRA_NOTIFICATION_CANCELABLE, notification.cancelable);

            Intent triggerIntent = new Intent(intent);
            triggerIntent.setAction(ACTION_TRIGGER);
            // The tap and delete PendingIntents share the type as request code but differ in
            // action, so they stay distinct. FLAG_CANCEL_CURRENT replaces the ones from this
            // type's previous post.
            PendingIntent triggerPIntent = PendingIntent.getService(this,
                    notification.type, triggerIntent, PendingIntent.FLAG_CANCEL_CURRENT |
                            PendingIntent.FLAG_IMMUTABLE);

            Intent cancelIntent = new Intent(intent);
            cancelIntent.setAction(ACTION_CANCEL);
            PendingIntent cancelPIntent = PendingIntent.getService(this,
                    notification.type, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT |
                            PendingIntent.FLAG_IMMUTABLE);

            Notification.Builder builder = new Notification.Builder(this)
                    .setContentIntent(triggerPIntent)
                    .setContentTitle(notification.title)
                    .setContentText(notification.content)
                    .setSmallIcon(FindDeviceResources.Drawable2.application_small)
                    .setDefaults(Notification.DEFAULT_ALL);
            // Cancelable notifications get the delete intent, so swiping them away clears their
            // stored entry. Others are ongoing and have no delete intent, so their entry is
            // removed only through dismissNotification.
            if (notification.cancelable) {
                builder.setDeleteIntent(cancelPIntent);
            } else {
                builder.setOngoing(true);
            }

            builder.setPriority(Notification.PRIORITY_MAX);
            NotificationChannels.setDefaultChannel((Context)this, builder);
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.notify(NOTIFICATION_TAG, notification.type,
                    builder.build());
        }
    }

    public static final String ACTION_TRIGGER = "private_action_trigger";
    public static final String ACTION_CANCEL = "private_action_cancel";
    public static final String ACTION_RESHOW_ALL = "private_action_reshow_all";

    /**
     * Every file here is opened through createDeviceProtectedStorageContext, so its data is
     * readable before the user first unlocks after boot.
     */
    public static final String SYS_NOTIFICATION_PREFS = "sys_notification";
    public static final String NOTIFICATION_KEY_PREFIX = "storage_key_notification_prefix_";
    public static final String SHOW_SEQ_KEY_PREFIX = "storage_key_showseq_prefix_";
    public static final String SHOW_SEQ_KEY = "storage_key_showseq";

    public static final String EXTRA_NOTIFICATION_TYPE = "key_notification_type";
    public static final String EXTRA_NOTIFICATION_CANCELABLE = "key_notification_cancelable";
    public static final String EXTRA_NOTIFICATION_SHOW_SEQ = "key_notification_show_seq";

    public static final String EXTRA_NOTIFICATION = "notification";

    static {
        sStatusIntentForMiuiTypes = new Intent();
        sStatusIntentForMiuiTypes.setAction("com.xiaomi.finddevice.FINDDEVICE_STATUS");
        sStatusIntentForMiuiTypes.setPackage("com.xiaomi.finddevice");
        sStatusIntentForMiuiTypes.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sStatusIntentForMiuiTypes.putExtra(EXTRA_INTENT_SOURCE, "push");

        sStatusIntentForType64 = new Intent();
        sStatusIntentForType64.setAction("com.xiaomi.finddevice.FINDDEVICE_STATUS");
        sStatusIntentForType64.setPackage("com.xiaomi.finddevice");
        sStatusIntentForType64.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sStatusIntentForType64.putExtra(EXTRA_INTENT_SOURCE, "push");

        chainedNotificationTypes = Arrays.asList(16, 32, 48);
    }
}
