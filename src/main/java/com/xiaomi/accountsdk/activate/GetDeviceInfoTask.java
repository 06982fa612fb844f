/*
 * Request task behind queryActivateInfo: once bound, it passes the slot index and callback to the
 * service's unbindService method, whose reply completes the future.
 */
package com.xiaomi.accountsdk.activate;

import android.os.RemoteException;

class GetDeviceInfoTask extends ActivateSdkHelper.ActivateRequestFuture {

    private final ActivateSdkHelper helper;
    private final int simIndex;

    GetDeviceInfoTask(ActivateSdkHelper helper, final int simIndex) {
        helper.super();
        this.helper = helper;
        this.simIndex = simIndex;
    }

    @Override
    public void execute2(ActivateService connection, ActivateServiceResponse callback)
            throws RemoteException {
        connection.unbindService(simIndex, callback);
    }
}
