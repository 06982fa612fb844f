/*
 * Service that tracks why system control must stay enforced: ongoing locating sessions by id, a
 * noising flag and a locked flag. Static notify helpers check ownership and send an action intent;
 * onStartCommand dispatches it to a handler that updates state. Start, lock and wipe events call
 * OwnerChecker.enforceSystemControl. After each command, the foreground state is stopped once no
 * locating id remains and neither flag is set. A main-looper Handler reruns guardSystemControl
 * every 15 seconds until onDestroy, re-enforcing control while locked.
 */
package com.xiaomi.finddevice.v2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import app.device.common.ForegroundNotifications;
import app.device.common.OwnerChecker;

import java.util.HashSet;

import app.proxy.Logger;

public class SystemControlService extends Service {
    private static final String FAKE_ACTION = "FAKE_ACTION";
    private static final String NOTIFY_START_LOCATING_ACTION = "NOTIFY_START_LOCATING_ACTION";
    private static final String NOTIFY_END_LOCATING_ACTION = "NOTIFY_END_LOCATING_ACTION";
    private static final String NOTIFY_START_NOISING_ACTION = "NOTIFY_START_NOISING_ACTION";
    private static final String NOTIFY_END_NOISING_ACTION = "NOTIFY_END_NOISING_ACITON";
    private static final String NOTIFY_LOCKED = "NOTIFY_LOCATED_ACTION";
    private static final String NOTIFY_UNLOCKED = "NOTIFY_UNLOCKED_ACTION";
    private static final String NOTIFY_WIPE_DATA_ACTION = "NOTIFY_WIPE_DATA_ACTION";
    private static final String START_END_LOCATING_ID = "START_END_LOCATING_ID";
    /**
     * 1 * 15 * 1000 = 15,000 ms between guard checks.
     */
    private static final long GUARD_SYSTEM_CONTROL_INTERVAL_IN_MILLISEC = 1 * 15 * 1000;
    /**
     * Ids of locating sessions that were started and not yet ended. Because this is a set, two
     * starts with the same id are cleared by a single end.
     */
    private HashSet<Long> mOnGoingLocatingIdSet;
    private boolean mNoising;
    private boolean mLocked;
    private Handler mGuardSystemControlTimer;

    /**
     * Each notify helper sends nothing when OwnerChecker.isOwner() is false. Otherwise it passes
     * an intent with the event's action, plus the id for locating, to
     * ForegroundNotifications.startForegroundServiceSafely.
     */
    public static void notifyStartLocating(Context context, long id) {
        if (!OwnerChecker.isOwner()) {
            Logger.e("not owner, skip");
            return;
        }

        Intent i = new Intent(context, SystemControlService.class);
        i.setAction(NOTIFY_START_LOCATING_ACTION);
        i.putExtra(START_END_LOCATING_ID, id);
        ForegroundNotifications.startForegroundServiceSafely(context, i);
    }

    public static void notifyEndLocating(Context context, long id) {
        if (!OwnerChecker.isOwner()) {
            Logger.e("not owner, skip");
            return;
        }

        Intent i = new Intent(context, SystemControlService.class);
        i.setAction(NOTIFY_END_LOCATING_ACTION);
        i.putExtra(START_END_LOCATING_ID, id);
        ForegroundNotifications.startForegroundServiceSafely(context, i);
    }

    public static void notifyStartNoising(Context context) {
        if (!OwnerChecker.isOwner()) {
            Logger.e("not owner, skip");
            return;
        }

        Intent i = new Intent(context, SystemControlService.class);
        i.setAction(NOTIFY_START_NOISING_ACTION);
        ForegroundNotifications.startForegroundServiceSafely(context, i);
    }

    public static void notifyEndNoising(Context context) {
        if (!OwnerChecker.isOwner()) {
            Logger.e("not owner, skip");
            return;
        }

        Intent i = new Intent(context, SystemControlService.class);
        i.setAction(NOTIFY_END_NOISING_ACTION);
        ForegroundNotifications.startForegroundServiceSafely(context, i);
    }

    public static void notifyLocked(Context context) {
        if (!OwnerChecker.isOwner()) {
            Logger.e("not owner, skip");
            return;
        }

        Intent i = new Intent(context, SystemControlService.class);
        i.setAction(NOTIFY_LOCKED);
        ForegroundNotifications.startForegroundServiceSafely(context, i);
    }

    public static void notifyUnlocked(Context context) {
        if (!OwnerChecker.isOwner()) {
            Logger.e("not owner, skip");
            return;
        }

        Intent i = new Intent(context, SystemControlService.class);
        i.setAction(NOTIFY_UNLOCKED);
        ForegroundNotifications.startForegroundServiceSafely(context, i);
    }

    public static void notifyWipeData(Context context) {
        if (!OwnerChecker.isOwner()) {
            Logger.e("not owner, skip");
            return;
        }

        Intent i = new Intent(context, SystemControlService.class);
        i.setAction(NOTIFY_WIPE_DATA_ACTION);
        ForegroundNotifications.startForegroundServiceSafely(context, i);
    }

    /**
     * Start events record state and enforce system control at once. The matching end events only
     * clear state and do not undo any enforcement.
     */
    private void onStartLocating(long id) {
        Logger.d("Called with id: ", id);
        mOnGoingLocatingIdSet.add(id);
        OwnerChecker.enforceSystemControl(this);
    }

    private void onEndLocating(long id) {
        Logger.d("Called with id: ", id);
        mOnGoingLocatingIdSet.remove(id);
    }

    private void onStartNoising() {
        Logger.d("Called");
        mNoising = true;
        OwnerChecker.enforceSystemControl(this);
    }

    private void onEndNoising() {
        Logger.d("Called. ");
        mNoising = false;
    }

    private void onLocked() {
        Logger.d("Called. ");
        mLocked = true;
        OwnerChecker.enforceSystemControl(this);
    }

    private void onUnlocked() {
        Logger.d("Called.");
        mLocked = false;
    }

    /**
     * Wipe only enforces system control and sets no state, so on its own it does not keep the
     * service from stopping.
     */
    private void onWipeData() {
        Logger.d("Called. ");
        OwnerChecker.enforceSystemControl(this);
    }

    /**
     * True only when nothing is pending: no ongoing locating id, not noising and not locked.
     */
    private boolean shouldStop() {
        return mOnGoingLocatingIdSet.isEmpty() && !mNoising && !mLocked;
    }

    private void dumpState() {
        Logger.d("Locating?", mOnGoingLocatingIdSet, "Noising?", mNoising, "Locked?", mLocked);
    }

    /**
     * Only the locked state is re-enforced on each tick; locating and noising rely on the
     * enforcement done when they started. The finally block reschedules even if enforcement
     * throws, so the 15-second loop keeps running.
     */
    private void guardSystemControl() {
        try {
            Logger.d("called. ");
            dumpState();
            if (mLocked) {
                OwnerChecker.enforceSystemControl(this);
            }
        } finally {
            scheduleGuardSystemControl();
        }
    }

    /**
     * Uses message code 0, the only code this class sends, so cancelGuardSystemControl's
     * removeMessages(0) stops the loop.
     */
    private void scheduleGuardSystemControl() {
        mGuardSystemControlTimer.sendEmptyMessageDelayed(0, GUARD_SYSTEM_CONTROL_INTERVAL_IN_MILLISEC);
    }

    private void cancelGuardSystemControl() {
        mGuardSystemControlTimer.removeMessages(0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Logger.d("created. ");
        super.onCreate();
        mOnGoingLocatingIdSet = new HashSet<Long>();
        // Bound to the main looper, so guard checks run on the main thread one at a time alongside
        // onStartCommand.
        mGuardSystemControlTimer = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                SystemControlService.this.guardSystemControl();
            }
        };

        scheduleGuardSystemControl();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelGuardSystemControl();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs before the intent is examined, so it also happens for a null intent and before any
        // branch below can throw.
        ForegroundNotifications.startHiddenForegroundDefault(this);

        // A null intent is mapped to FAKE_ACTION, which matches no branch, so the call only dumps
        // state and runs the stop check.
        if (intent == null) {
            intent = new Intent(FAKE_ACTION);
        }

        String action = intent.getAction();
        if (action.equals(NOTIFY_START_LOCATING_ACTION)) {
            // -1 is the missing-extra sentinel, so a locating id of -1 cannot be used, and a
            // locating action without an id throws IllegalStateException.
            long id = intent.getLongExtra(START_END_LOCATING_ID, -1);
            if (id == -1) {
                throw new IllegalStateException("NO ID. ");
            }
            onStartLocating(id);
        } else if (action.equals(NOTIFY_END_LOCATING_ACTION)) {
            long id = intent.getLongExtra(START_END_LOCATING_ID, -1);
            if (id == -1) {
                throw new IllegalStateException("NO ID. ");
            }
            onEndLocating(id);
        } else if (action.equals(NOTIFY_START_NOISING_ACTION)) {
            onStartNoising();
        } else if (action.equals(NOTIFY_END_NOISING_ACTION)) {
            onEndNoising();
        } else if (action.equals(NOTIFY_LOCKED)) {
            onLocked();
        } else if (action.equals(NOTIFY_UNLOCKED)) {
            onUnlocked();
        } else if (action.equals(NOTIFY_WIPE_DATA_ACTION)) {
            onWipeData();
        }

        dumpState();

        // Example: start locating 7, then end locating 7. The set is now empty and neither flag is
        // set, so stopForegroundWithId gets this command's startId. If noising were still on, the
        // service would keep running.
        if (shouldStop()) {
            Logger.d("STOP");
            ForegroundNotifications.stopForegroundWithId(this, startId);
        } else {
            Logger.d("DO NOT STOP. ");
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until a new intent arrives, and the in-memory state is lost.
        return START_NOT_STICKY;
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        Logger.i("onTimeout startId:" + startId);
        ForegroundNotifications.stopForegroundWithId(this, startId);
    }
}
