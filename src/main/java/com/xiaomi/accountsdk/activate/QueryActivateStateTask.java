/*
 * Request task behind notifySimState: once bound, it passes the slot index and callback to the
 * service's checkActivateState call; its caller does not keep the future.
 */
package com.xiaomi.accountsdk.activate;

import android.os.RemoteException;

class QueryActivateStateTask extends ActivateSdkHelper.ActivateRequestFuture {

    private final ActivateSdkHelper helper;
    private final int simIndex;

    QueryActivateStateTask(ActivateSdkHelper helper, final int simIndex) {
        helper.super();
        this.helper = helper;
        this.simIndex = simIndex;
    }

    @Override
    public void execute2(ActivateService connection, ActivateServiceResponse callback)
            throws RemoteException {
        connection.checkActivateState(simIndex, callback);
    }
}
