/*
 * Holds the single process-wide push registration id, which starts as an empty string, and tells
 * registered listeners when a completed registration yields a different id. Access to the id and
 * the listener set is synchronized on the one instance.
 */
package com.xiaomi.finddevice.v2.push;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashSet;
import java.util.Set;

import miui.cloud.common.XLogger;

public class PushRegisterManager {
    private static final PushRegisterManager sInstance = new PushRegisterManager();

    private String mRegId = "";
    /**
     * A HashSet, so adding the same listener twice registers it once.
     */
    private Set<IRegIdChangeListener> mRegIdChangeListeners = new HashSet<>();

    public static PushRegisterManager get() {
        return sInstance;
    }

    public void register(Context appContext) {
        MiPushClient.registerPush(appContext, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
    }

    public synchronized void onRegisterCompleted(String regId) {
        // TextUtils.equals treats two nulls as equal, so a repeated id, or null after null,
        // produces no callback.
        if (TextUtils.equals(mRegId, regId)) {
            XLogger.log("RegId not changed. ");
            return;
        }
        XLogger.log(String.format("RegId changed from %s to %s. ", mRegId, regId));
        // Listeners are called under the lock and before mRegId is updated, so a listener calling
        // getRegId on this thread still gets the old id; the first change reports an empty string
        // as the old id.
        for (IRegIdChangeListener l : mRegIdChangeListeners) {
            l.onRegIdChanged(mRegId, regId);
        }
        mRegId = regId;
    }

    public synchronized void addRegIdChangeListener(IRegIdChangeListener l) {
        mRegIdChangeListeners.add(l);
    }

    public synchronized String getRegId() {
        return mRegId;
    }

    public interface IRegIdChangeListener {
        void onRegIdChanged(String oldRegId, String newRegId);
    }
}
