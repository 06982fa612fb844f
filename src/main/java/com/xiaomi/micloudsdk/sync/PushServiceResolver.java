/*
 * Hands push-service bind requests to the com.xiaomi.xmsf package by starting its service with the
 * target Intent as an extra. It can also keep the device awake until the request is handled.
 * startPushWithWakeLock tags the Intent with a fresh id, sends it and stores a timed partial wake
 * lock under that id in the shared wakeLocks map. releaseWakeLock later reads the id back from the
 * Intent and releases the matching lock.
 */
package com.xiaomi.micloudsdk.sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseArray;

import java.util.List;

public class PushServiceResolver {

    public static final String ACTION_BIND_PUSH_SERVICE = "com.xiaomi.xmsf.sync.BIND_PUSH_SERVICE";

    public static final String EXTRA_BIND_INTENT = "key_to_bind_intent";

    public static final String TAG = "BrivaTorPushResolver";

    public static final String XMSF_PACKAGE = "com.xiaomi.xmsf";

    public static final String EXTRA_WAKE_LOCK_ID = "extra_micloudsync_wake_lock_id";

    public static final String BRIVATOR_SYNC_PACKAGE = "com.miui.micloudsync";

    public static final String BRIVATOR_CLOUDSERVICE_PACKAGE = "com.miui.cloudservice";

    public static final String BRIVATOR_PUSH_SERVICE_CLASS = "com.miui.micloudsync.push.BrivatorPushService";

    public static final String CLOUDSERVICE_PUSH_SERVICE_CLASS = "com.miui.cloudservice.push.BrivaTorPushService";

    /**
     * Holds wake locks keyed by the id carried in the Intent; every read and write of this map is
     * synchronized on the map itself.
     */
    public static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<>();

    public static int nextWakeLockId = 1;

    /**
     * Throws an IllegalArgumentException if the given intent is null.
     */
    public static void requireIntent(Intent intent) {
        if (intent == null) throw new IllegalArgumentException("Must specify intent to bind!");
    }

    public static void releaseWakeLock(Intent intent) {
        // Id 0 means no lock was attached, because ids are handed out from 1 upward.
        int wakeLockId = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (wakeLockId == 0) return;
        synchronized (wakeLocks) {
            PowerManager.WakeLock wl = wakeLocks.get(wakeLockId);
            if (wl != null) {
                wl.release();
                wakeLocks.remove(wakeLockId);
            } else {
                Log.w(TAG, "No wake lock...");
            }
        }
    }

    public static ComponentName getPushServiceComponent(Context context) {
        // The cloudservice component is preferred; if no service resolves for it, the micloudsync
        // component is returned without checking that it resolves.
        ComponentName componentName = new ComponentName(BRIVATOR_CLOUDSERVICE_PACKAGE, CLOUDSERVICE_PUSH_SERVICE_CLASS);
        Intent intent = new Intent().setComponent(componentName);
        List<ResolveInfo> list = context.getPackageManager().queryIntentServices(intent, 0);
        if (list == null || list.isEmpty()) {
            componentName = new ComponentName(BRIVATOR_SYNC_PACKAGE, BRIVATOR_PUSH_SERVICE_CLASS);
        }
        return componentName;
    }

    public static void sendBindIntent(Context context, Intent intent) {
        Intent startIntent = new Intent(ACTION_BIND_PUSH_SERVICE);
        startIntent.setPackage(XMSF_PACKAGE);
        startIntent.putExtra(EXTRA_BIND_INTENT, intent);
        context.startService(startIntent);
    }

    public static void bindPushService(Context context, Intent intent) {
        requireIntent(intent);
        sendBindIntent(context, intent);
    }

    public static void startPushWithWakeLock(Context context, Intent intent) {
        requireIntent(intent);

        synchronized(wakeLocks) {
            int wakeLockId = nextWakeLockId;
            nextWakeLockId++;
            // Overflow wraps the counter to a negative value, as with Integer.MAX_VALUE + 1;
            // resetting it to 1 keeps 0 free as the no-lock marker.
            if (nextWakeLockId <= 0) {
                nextWakeLockId = 1;
            }

            intent.putExtra(EXTRA_WAKE_LOCK_ID, wakeLockId);

            // Because the send happens inside the lock, a release for this id on another thread
            // waits until the wake lock is stored below.
            sendBindIntent(context, intent);

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "push:" + intent.getAction());
            // Because the lock is not reference counted, a single release frees it; the 60-second
            // timeout frees it even if releaseWakeLock never runs.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(60 * 1000L /*60 sec*/);

            wakeLocks.put(wakeLockId, wakeLock);
        }
    }
}
