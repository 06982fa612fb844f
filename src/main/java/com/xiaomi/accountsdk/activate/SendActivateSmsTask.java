/*
 * Request task behind sendActivateSms: once bound, it passes the slot index, the sendInfo string
 * (kept here as phoneNumber) and the callback to the service's sendVerifyCode call, whose reply
 * completes the future.
 */
package com.xiaomi.accountsdk.activate;

import android.os.RemoteException;

class SendActivateSmsTask extends ActivateSdkHelper.ActivateRequestFuture {

    private final ActivateSdkHelper helper;
    private final int simIndex;
    private final String phoneNumber;

    SendActivateSmsTask(ActivateSdkHelper helper, int simIndex, String phoneNumber) {
        helper.super();
        this.helper = helper;
        this.simIndex = simIndex;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void execute2(ActivateService connection, ActivateServiceResponse callback)
            throws RemoteException {
        connection.sendVerifyCode(simIndex, phoneNumber, callback);
    }
}
