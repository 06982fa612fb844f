/*
 * Configures the generic base connector to bind a fixed component in another package, in the
 * default mode from WeltaraConfig. It turns the binder it receives into an
 * IContinuityServiceManager and supplies handlers backed by one lazily started HandlerThread
 * shared across instances.
 */
package app.continuity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.xiaomi.continuity.weltara.WeltaraConfig;

import androidx.annotation.NonNull;

import service.ServiceConnector;

public class ContinuityServiceConnector extends ServiceConnector.BaseConnector<IContinuityServiceManager> {

    public static volatile HandlerThread connectorThread;

    public ContinuityServiceConnector(Context context) {
        super(context, new Intent().setClassName(
                        "com.xiaomi.mi_connect_service", "com.xiaomi.continuity.ContinuityServiceManagerService"),
                WeltaraConfig.getDefaultMode(),
                null);
    }

    @Override
    public IContinuityServiceManager toInterface(IBinder binder) {
        return IContinuityServiceManager.Stub.asInterface(binder);
    }

    @Override
    public long getTimeoutMs() {
        // Returns -1 instead of a positive millisecond count.
        return -1L;
    }

    @Override
    public @NonNull Handler getHandler() {
        // Each call builds a new Handler, but every such Handler posts to the same shared looper.
        return new Handler(getHandlerThread().getLooper());
    }

    @NonNull
    public static HandlerThread getHandlerThread() {
        // This is double-checked locking. The volatile field makes the assigned thread visible to
        // other threads, and the second check inside the lock stops two callers from creating two
        // threads.
        if (connectorThread == null) {
            synchronized (ContinuityServiceConnector.class) {
                if (connectorThread == null) {
                    // Priority 0 is the platform's default thread priority.
                    connectorThread = new HandlerThread("continuity-service-manager-connector",
                            0);
                    // The thread must be started, because getLooper waits until the started thread
                    // has created its looper.
                    connectorThread.start();
                }
            }
        }
        return connectorThread;
    }

}
