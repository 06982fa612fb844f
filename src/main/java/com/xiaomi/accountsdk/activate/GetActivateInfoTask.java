/*
 * Checks through verifyCode whether the service supports "getActivateInfo2". A result of 0 sends
 * the request to cancelActivate, any other result to activateWithExtras, and either reply
 * completes the future through the callback.
 */
package com.xiaomi.accountsdk.activate;

import android.os.RemoteException;

class GetActivateInfoTask extends ActivateSdkHelper.ActivateRequestFuture {

    private final ActivateSdkHelper helper;
    private final int simIndex;

    GetActivateInfoTask(ActivateSdkHelper helper, final int simIndex) {
        helper.super();
        this.helper = helper;
        this.simIndex = simIndex;
    }

    @Override
    public void execute2(ActivateService connection, ActivateServiceResponse callback)
            throws RemoteException {
        if (connection.verifyCode(1, "getActivateInfo2") == 0) {
            connection.cancelActivate(simIndex, callback);
        } else {
            connection.activateWithExtras(1, simIndex, callback, null);
        }
    }
}
