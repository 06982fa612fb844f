/*
 * Carries out feature activation on one SIM slot. After ActivateSdkHelper's binding connects,
 * execute2 hands the slot, feature value, method and user-confirmation flag to the service's
 * activate call. The service's reply then completes this future through the inherited callback.
 */
package com.xiaomi.accountsdk.activate;

import android.os.RemoteException;

class ActivateFeaturesTask extends ActivateSdkHelper.ActivateRequestFuture {

    private final ActivateSdkHelper helper;
    private final int simIndex;
    private final int feature;
    private final int method;
    private final boolean userConfirmed;

    ActivateFeaturesTask(ActivateSdkHelper helper, int simIndex, int feature,
                         int method, boolean userConfirmed) {
        // The qualified super call ties this inner future to the given helper, whose application
        // context is then used to bind and unbind.
        helper.super();
        this.helper = helper;
        this.simIndex = simIndex;
        this.feature = feature;
        this.method = method;
        this.userConfirmed = userConfirmed;
    }

    @Override
    public void execute2(ActivateService connection, ActivateServiceResponse callback)
            throws RemoteException {
        connection.activate(simIndex, feature, null, null, this.callback, method, userConfirmed);
    }
}
