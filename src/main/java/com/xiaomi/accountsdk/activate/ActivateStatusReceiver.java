/*
 * Keeps a cache of activation info for two SIM slots and tells registered listeners when a slot
 * changes. A broadcast received after register, or a triggerUpdate call, goes to updateAndNotify.
 * That method reloads the affected slots from ActivateInfoProvider on a background thread. Then,
 * on the main thread, it writes the event's fields into the cached bundle and passes that bundle
 * to every listener. The static getters read the cache and only log a warning if no load has
 * happened yet.
 */
package com.xiaomi.accountsdk.activate;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Get activation status and register notify.
 * Caches the activate info of each SIM slot and registers an ActivateStatusReceiver
 * to receive status change broadcasts and notify listeners.
 * */
public class ActivateStatusReceiver extends BroadcastReceiver {
    public static final String TAG = "ActivateStatusReceiver";

    public enum EventType {
        EVENT_NONE,
        EVENT_INSERTED,
        EVENT_REMOVED,
        EVENT_UNACTIVATED,
        EVENT_ACTIVATING,
        EVENT_ACTIVATED,
    }

    public interface StatusListener {
        void onStatusChanged(int simIndex, EventType eventType, Bundle activateInfo);
    }

    public static final int SIM_SLOT_COUNT = 2;
    /**
     * One bundle per slot, each starting empty, so the getters return defaults before the first
     * load; an index outside 0 to 1 throws IndexOutOfBoundsException.
     */
    public static final AtomicReferenceArray<Bundle> activateInfos
            = new AtomicReferenceArray<Bundle>(new Bundle[]{new Bundle(), new Bundle()});
    /**
     * Becomes true after the first load of any slot and never returns to false; it only decides
     * whether the getters log a warning.
     */
    public static volatile AtomicBoolean infoUpdated = new AtomicBoolean(false);

    public static ArrayList<StatusListener> listeners = new ArrayList<>();

    public static void addListener(StatusListener listener) {
        // Adding the same listener twice keeps one entry, so it is called once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(StatusListener listener) {
        listeners.remove(listener);
    }

    public static void dispatchEvent(int simIndex, EventType type, int featureIndices,
                                      int activateMethod, int errorCode, long notifyTime, long startTime) {
        // The cached bundle is changed in place, so getActivateInfo later returns it with the last
        // event's fields merged in.
        final Bundle activateInfo = activateInfos.get(simIndex);
        if (activateInfo != null) {
             // Feature indices are written only for the three status events; insert, remove and
             // EVENT_NONE keep whatever value was there.
             switch (type) {
                 case EVENT_ACTIVATED:
                 case EVENT_ACTIVATING:
                 case EVENT_UNACTIVATED:
                     activateInfo.putInt("extra_activate_feature_indices", featureIndices);
                     break;
                 default:
                     break;
             }

             if (type == EventType.EVENT_UNACTIVATED) {
                 activateInfo.putInt("extra_activate_err_code", errorCode);
             }

             // Times and method are written for every event. So triggerUpdate's EVENT_NONE call
             // stores notify time -1, start time -1 and method 0 over the earlier values.
             activateInfo.putLong("extra_activate_notify_time", notifyTime);
             activateInfo.putLong("extra_start_activate_up_time", startTime);
             activateInfo.putInt("extra_activate_method", activateMethod);
            for (StatusListener listener : listeners) {
                listener.onStatusChanged(simIndex, type, activateInfo);
            }
        }
    }

    /** you must call this with no your ui thread*/
    public static void refreshActivateInfo(Context context, int simIndex) {
        loadActivateInfo(context, simIndex);
    }

    public static int getActivateStatus(int simIndex) {
        if (!infoUpdated.get()) {
            Log.e(TAG, "activateInfo not update yet");
        }
        // The default 1 is returned when the slot has no status key, as after a load that found
        // nothing; onReceive maps status 1 to EVENT_UNACTIVATED.
        return activateInfos.get(simIndex).getInt("activate_status", 1);
    }

    public static Bundle getActivateInfo(int simIndex) {
        if (!infoUpdated.get()) {
            Log.e(TAG, "activateInfo not update yet");
        }
        return activateInfos.get(simIndex);
    }

    public static boolean isSimInserted(int simIndex) {
        if (!infoUpdated.get()) {
            Log.e(TAG, "activateInfo not update yet");
        }
        // A slot without the key reads as not inserted.
        return activateInfos.get(simIndex).getBoolean("sim_inserted");
    }

    /**
     * Runs a provider query, so it must be called off the main thread; updateAndNotify reaches it
     * through refreshActivateInfo in doInBackground.
     */
    public static void loadActivateInfo(Context context, final int simIndex) {
        Bundle activateInfo = ActivateInfoProvider.getInstance(context.getApplicationContext())
                .queryInfo(simIndex);

        // A null result still counts as an update: the slot is replaced with an empty bundle, so
        // the status reads 1 and isSimInserted reads false.
        if (activateInfo == null) {
            Log.w(TAG, "Updating activate info with empty value");
            activateInfos.set(simIndex, new Bundle());
            // compareAndSet only changes the flag on the first load.
            infoUpdated.compareAndSet(false, true);
        } else {
            Log.v(TAG,"Updating activate info for sim"
                    + " " + simIndex
                    + " inserted=" + activateInfo.getBoolean("sim_inserted")
                    + " status=" + activateInfo.getInt("activate_status", -1));

            activateInfos.set(simIndex, activateInfo);
            infoUpdated.compareAndSet(false, true);
        }
    }

    public static ActivateStatusReceiver receiver = null;
    public static void register(Context context) {
        // One receiver is registered per process; a second call, even with another context, does
        // nothing until unregister clears the static.
        if (receiver != null) {
            return;
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.xiaomi.action.ACTIVATE_STATUS_CHANGED");
            filter.addAction("com.xiaomi.action.BRIVATOR_SIM_STATE_CHANGED");
            receiver = new ActivateStatusReceiver();
            // From API 33 the flag form is used, with RECEIVER_EXPORTED, so broadcasts sent by
            // other apps still arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }
    }

    public static void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /** called on main thread*/
    public static void triggerUpdate(Context context, int simIndex) {
        // Passing -1 as simIndex reloads and notifies both slots; the event is always EVENT_NONE
        // with default field values.
        updateAndNotify(context, simIndex, EventType.EVENT_NONE, 0, 0, -1, -1, -1);
    }

    @SuppressLint("StaticFieldLeak")
    public static void updateAndNotify(Context context, int simIndex, EventType event, int featureIndices,
                                int activateMethod, int errCode, long notifyTime, long startTime) {
        // Loading happens in doInBackground and listeners are called in onPostExecute on the main
        // thread, so each listener sees the bundle that was just loaded.
        new AsyncTask<Void, Void, Bundle[]>() {

            @Override
            public Bundle[] doInBackground(Void... params) {
                // -1 means both slots; any other value is used as is, so an index other than 0 or
                // 1 throws from the cache.
                if (simIndex != -1) {
                    refreshActivateInfo(context, simIndex);
                } else {
                    refreshActivateInfo(context, 0);
                    refreshActivateInfo(context, 1);
                }
                return new Bundle[SIM_SLOT_COUNT];
            }

            @Override
            public void onPostExecute(Bundle[] result) {
                if (simIndex != -1) {
                    notifyEvent(simIndex, event, featureIndices, activateMethod, errCode, notifyTime, startTime);
                } else {
                    notifyEvent(0, event, featureIndices, activateMethod, errCode, notifyTime, startTime);
                    notifyEvent(1, event, featureIndices, activateMethod, errCode, notifyTime, startTime);
                }
            }
        }.execute();
    }

    public static void notifyEvent(int simIndex, EventType event, int featureIndices,
                                    int activateMethod, int errCode, long notifyTime, long startTime) {
        dispatchEvent(simIndex, event, featureIndices, activateMethod, errCode, notifyTime, startTime);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // These defaults are what listeners receive for fields a broadcast lacks; the sim-state
        // action sets only the index and insert or remove type, so its event carries method 0 and
        // times -1.
        EventType type = EventType.EVENT_NONE;
        int simIndex = -1;
        int featureIndices = 0;
        int errorCode = -1;
        int activateMethod = 0;
        long notifyTime = -1, activateStartUpTime = -1;
        if ("com.xiaomi.action.BRIVATOR_SIM_STATE_CHANGED".equals(action)) {
            simIndex = intent.getIntExtra("extra_sim_index", -1);
            boolean simInserted =
                    intent.getBooleanExtra("extra_sim_inserted", false);
            type = simInserted ? EventType.EVENT_INSERTED : EventType.EVENT_REMOVED;
        } else if ("com.xiaomi.action.ACTIVATE_STATUS_CHANGED".equals(action)) {
            simIndex = intent.getIntExtra("extra_sim_index", -1);
            // The status is read from the extra_sim_inserted key; when absent it is -1, which
            // matches no case below.
            int activateStatus = intent.getIntExtra("extra_sim_inserted", -1);
            featureIndices = intent.getIntExtra("extra_activate_feature_indices", 0);
            errorCode = intent.getIntExtra("extra_activate_err_code", -1);
            notifyTime = intent.getLongExtra("extra_activate_notify_time", -1);
            activateStartUpTime = intent.getLongExtra("extra_start_activate_up_time", -1);
            activateMethod = intent.getIntExtra("extra_activate_method", 0);
            // Any status other than 1, 2 or 3 leaves EVENT_NONE, which still reloads the slot and
            // notifies listeners.
            switch (activateStatus) {
                case 3:
                    type = EventType.EVENT_ACTIVATED;
                    break;
                case 2:
                    type = EventType.EVENT_ACTIVATING;
                    break;
                case 1:
                    type = EventType.EVENT_UNACTIVATED;
                    break;
            }
        } else {
            Log.e(TAG, "Unknown action " + action);
        }

        // Only slots 0 and 1 pass. -1, from an unknown action or a missing extra, is dropped
        // without a warning; any other value, for example 2, is logged and dropped. So a broadcast
        // never reaches the both-slots path of updateAndNotify.
        if (simIndex < 0 || simIndex >= SIM_SLOT_COUNT) {
            if (simIndex != -1) {
                Log.w(TAG, "Ignoring invalid sim index " + simIndex);
            }
            return;
        }

        updateAndNotify(context, simIndex, type, featureIndices, activateMethod,
                errorCode, notifyTime, activateStartUpTime);
    }
}
