/*
 * Keeps a single process-wide lock state, a locked flag plus a data bundle, and persists both in
 * device-protected SharedPreferences so they survive a restart and can be read before the user
 * unlocks. lock, unlock and notify are the synchronized entry points; a lock state change is
 * saved, reported to SystemControlService, then followed by a window sync. The sync shows a
 * FindDeviceKeyguard only while locked and the user is unlocked, and dismisses it otherwise. Every
 * call into the keyguard is posted to the main looper, and init must run once before getInstance.
 */
package com.xiaomi.finddevice.v2.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserManager;

import com.xiaomi.finddevice.v2.SystemControlService;

import miui.cloud.common.XBundleSharedPerference;
import miui.cloud.common.XLogger;

public final class FindDeviceKeyguardManager {

    /**
     * Set once by init; getInstance throws until then.
     */
    private static FindDeviceKeyguardManager sInstance;

    public static void init(Context app) {
        XLogger.log("called. ");

        if (sInstance != null) {
            throw new IllegalStateException("Already initialized. ");
        }

        sInstance = new FindDeviceKeyguardManager(app);
    }

    private Context mCtx;
    private FindDeviceKeyguard mKeyguard;
    private SharedPreferences mConfig;
    private boolean mLocked;
    private Bundle mLockData;

    private FindDeviceKeyguardManager(Context ctx) {
        mCtx = ctx;
        mConfig = mCtx.createDeviceProtectedStorageContext()
            .getSharedPreferences("miui.finddevice.keyguard", Context.MODE_PRIVATE);

        // Restores the persisted state, so a device locked before a restart starts locked.
        mLocked = mConfig.getBoolean("key_locked", false);
        mLockData = XBundleSharedPerference.loadPreferencesBundle(mConfig, "key_lock_data");

        if (mLocked) {
            // Re-saves the state and reports it locked without syncing the window; syncWindow
            // below does that after the receivers are registered.
            handleLockStateChangeLocked(false);
        }

        registerUserSwitchReceiver(ctx);
        registerUserUnlockReceiver(ctx);

        syncWindow(false);
    }

    private void registerUserSwitchReceiver(Context ctx) {
    }

    private void registerUserUnlockReceiver(Context ctx) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A keyguard withheld while the user was locked is shown now; false means an
                // existing keyguard is not recreated.
                syncWindow(false);
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_UNLOCKED);
        ctx.registerReceiver(receiver, filter);
    }

    public static FindDeviceKeyguardManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException(
                    "Not initialized? Did you forget to call init in Application::onCreate? ");
        }

        return sInstance;
    }

    /**
     * When already locked only the bundle is replaced and pushed to the live keyguard; no new
     * window is shown and notifyLocked is not called again.
     */
    public synchronized void lock(Bundle data) {
        if (mLocked) {
            XLogger.log("Already locked. Update data. ");
            mLockData = data;
            handleDataChangeLocked();
        } else {
            XLogger.log("Do lock. ");
            mLocked = true;
            mLockData = data;
            handleLockStateChangeLocked();
        }
    }

    public synchronized void unlock() {
        if (!mLocked) {
            XLogger.log("Not locked. ");
            return;
        }

        mLocked = false;
        // The bundle is dropped along with the flag, so the saved state no longer carries the old
        // lock data.
        mLockData = null;

        handleLockStateChangeLocked();
    }

    /**
     * A notify while no keyguard exists is dropped, not queued.
     */
    public synchronized void notify(int cmd, Bundle param) {
        if (mKeyguard == null) {
            XLogger.log("No active guard. ");
            return;
        }

        performNotifyInMainThread(mKeyguard, cmd, param);
    }

    private void handleLockStateChangeLocked() {
        handleLockStateChangeLocked(true);
    }

    /**
     * commit writes synchronously, so the state is on disk before the service is notified and the
     * window changes.
     */
    private void handleLockStateChangeLocked(boolean syncWindow) {
        SharedPreferences.Editor ed = mConfig.edit();
        ed.putBoolean("key_locked", mLocked);
        XBundleSharedPerference.savePreferencesBundle(ed, "key_lock_data", mLockData);
        ed.commit();

        if (mLocked) {
            SystemControlService.notifyLocked(mCtx);
        } else {
            SystemControlService.notifyUnlocked(mCtx);
        }

        if (syncWindow) {
            syncWindowLocked(false);
        }
    }

    /**
     * Synchronized wrapper for the constructor and the unlock receiver, which do not already hold
     * the monitor.
     */
    private synchronized void syncWindow(boolean repeatedlyShow) {
        syncWindowLocked(repeatedlyShow);
    }

    private void syncWindowLocked(boolean repeatedlyShow) {
        // While the user is still locked no keyguard is shown even if mLocked is true; any
        // existing one is dismissed.
        if (!mLocked || !UserManager.get(mCtx).isUserUnlocked()) {
            if (mKeyguard != null) {
                performShowDismissInMainThread(mKeyguard, false);
                mKeyguard = null;
            }

            return;
        }

        // We had already pop up, do nothing.
        if (!repeatedlyShow && mKeyguard != null) {
            return;
        }

        // Dismiss before show again.
        if (mKeyguard != null) {
            performShowDismissInMainThread(mKeyguard, false);
            mKeyguard = null;
        }

        // mKeyguard is set right away although the show runs later on the main thread, so a later
        // sync sees it as already shown.
        mKeyguard = new FindDeviceKeyguard(mCtx, mLockData);
        performShowDismissInMainThread(mKeyguard, true);
    }

    /**
     * Persists only the bundle; the locked flag is left as it is.
     */
    private void handleDataChangeLocked() {
        if (!mLocked) {
            throw new IllegalStateException(
                    "Can not change data when we are not locked. ");
        }

        // Save to make sure we are always the latest one.
        SharedPreferences.Editor ed = mConfig.edit();
        XBundleSharedPerference.savePreferencesBundle(ed, "key_lock_data", mLockData);
        ed.commit();

        if (mKeyguard == null) {
            XLogger.log("No active guard. ");
            return;
        }

        performSetDataInMainThread(mKeyguard, mLockData);
    }

    /**
     * Each call creates a main-looper Handler and posts one message, so work runs on the main
     * thread in posting order. The guard is captured, so reassigning mKeyguard later does not
     * change the queued action.
     */
    private static void performShowDismissInMainThread(final FindDeviceKeyguard guard, final boolean show) {
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (show) {
                    guard.show();
                } else {
                    guard.dismiss();
                }
            }
        };

        h.sendEmptyMessage(0);
    }

    private static void performSetDataInMainThread(final FindDeviceKeyguard guard, final Bundle data) {
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                guard.setData(data);
            }
        };

        h.sendEmptyMessage(0);
    }

    private static void performNotifyInMainThread(final FindDeviceKeyguard guard, final int cmd, final Bundle param) {
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                guard.notify(cmd, param);
            }
        };

        h.sendEmptyMessage(0);
    }

}
