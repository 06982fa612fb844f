/*
 * Exposes a bound service that receives notify intents over the static-config binder interface and
 * passes them to subclasses. onBind hands out the shared stub only for the static-config action.
 * The stub's onNotify runs on a binder thread, sets the intent's extras class loader and posts
 * delivery to the main looper, so onNotifyReceived runs on the main thread in posting order.
 */
package com.xiaomi.continuity;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.xiaomi.continuity.weltara.utils.Log;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * notify service
 */
public abstract class ContinuityListenerService extends Service {
    public static final String TAG = "ContinuityListenerService";
    public final StaticConfigService.StaticConfigServiceStub binder =
            new StaticConfigService.StaticConfigServiceStub() {
                public final Handler handler = new Handler(Looper.getMainLooper());

                @Override
                public void onNotify(@NonNull Intent intent) {
                    Log.i(TAG, "onNotify:" + intent);
                    // Extras are unparcelled later, and they need the service's class loader to
                    // resolve app Parcelable types when the subclass reads them.
                    intent.setExtrasClassLoader(getClassLoader());
                    handler.post(() -> notifyReceived(intent));
                }

                public final void notifyReceived(Intent intent) {
                    onNotifyReceived(intent);
                }
            };

    @Override
    public final IBinder onBind(Intent intent) {
        if (Objects.equals(intent.getAction(), "com.xiaomi.continuity.action.STATIC_CONFIG_ACTION")) {
            return binder;
        } else {
            Log.w(TAG, "Tried to bind to wrong intent (should be com.xiaomi.continuity.action.STATIC_CONFIG_ACTION): "
                    + intent);
            return null;
        }
    }

    /**
     * notify data
     *
     * @param data notify data
     */
    @CallSuper
    public void onNotifyReceived(@NonNull Intent data) {
        // default do nothing
    }
}
