/*
 * Wraps one ActivateManager obtained from a Context and forwards each call to it with its
 * arguments unchanged, so e must be called first to get an instance, and d and t then return or do
 * whatever the matching ActivateManager method does.
 */
package com.xiaomi.accountsdk.activate;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

/**
 * ActivateManager under the short names some callers use: e get, d blockingGetActivateInfo,
 * t startActivateSim.
 */
public class a_2 {
    private final ActivateManager mManager;

    private a_2(ActivateManager manager) {
        mManager = manager;
    }

    public static a_2 e(Context context) {
        return new a_2(ActivateManager.get(context));
    }

    public Bundle d(int simIndex) {
        return mManager.blockingGetActivateInfo(simIndex);
    }

    public void t(int simIndex, int activateMethod, ActivateServiceResponse response,
            boolean userConfirmedSmsSending, ComponentName completeReceiver, int activateFeature) {
        mManager.startActivateSim(simIndex, activateMethod, response, userConfirmedSmsSending,
                completeReceiver, activateFeature);
    }
}
