/*
 * Request task behind getActivateStatusInfo: once bound, it sends the slot index to the service's
 * queryAccount call, whose reply through the callback completes the future.
 */
package com.xiaomi.accountsdk.activate;

import android.os.RemoteException;

public class GetActivateStatusTask extends ActivateSdkHelper.ActivateRequestFuture{
    private final ActivateSdkHelper helper;
    private final int simIndex;

    GetActivateStatusTask(ActivateSdkHelper helper, int simIndex) {
        helper.super();
        this.helper = helper;
        this.simIndex = simIndex;
    }

    @Override
    public void execute2(ActivateService connection, ActivateServiceResponse callback)
            throws RemoteException {
        connection.queryAccount(simIndex, callback);
    }
}
