package com.xiaomi.accountsdk.activate;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

/**
 * ActivateManager as the SIM activation job calls it: get, blockingGetActivateInfo and
 * startActivateSim pass through to the manager.
 */
public class ActivateManagerWrapper {
    private final ActivateManager mManager;

    private ActivateManagerWrapper(ActivateManager manager) {
        mManager = manager;
    }

    public static ActivateManagerWrapper get(Context context) {
        return new ActivateManagerWrapper(ActivateManager.get(context));
    }

    public Bundle blockingGetActivateInfo(int simIndex) {
        return mManager.blockingGetActivateInfo(simIndex);
    }

    public void startActivateSim(int simIndex, int activateMethod, ActivateServiceResponse response,
            boolean userConfirmedSmsSending, ComponentName completeReceiver, int activateFeature) {
        mManager.startActivateSim(simIndex, activateMethod, response, userConfirmedSmsSending,
                completeReceiver, activateFeature);
    }
}
