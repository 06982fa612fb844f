/*
 * Request task behind getPhoneNumber that completes the future itself rather than leaving the
 * reply to the service. It checks support with verifyCode, then fetches a bundle with getExtraInfo
 * and hands it to the callback.
 */
package com.xiaomi.accountsdk.activate;

import android.os.Bundle;
import android.os.RemoteException;

class GetPhoneNumberTask extends ActivateSdkHelper.ActivateRequestFuture {

    private final ActivateSdkHelper helper;
    private final int simIndex;
    private final String extraInfo;

    GetPhoneNumberTask(ActivateSdkHelper helper, int simIndex, String type) {
        helper.super();
        this.helper = helper;
        this.simIndex = simIndex;
        this.extraInfo = type;
    }

    @Override
    public void execute2(ActivateService connection, ActivateServiceResponse callback)
            throws RemoteException {
        // A 0 from verifyCode fails the request with code 1, which errorFromCode turns into an
        // ActivateException.
        if (connection.verifyCode(1, "getPhoneNumber") == 0) {
            callback.onError(1, "not support");
            return;
        }

        Bundle result;
        // Sends the caller's package name and the type string given to getPhoneNumber.
        result = connection.getExtraInfo(1,
                simIndex, ActivateSdkHelper.getContext(helper).getPackageName(), extraInfo, null);

        callback.onResult(result);
    }
}
