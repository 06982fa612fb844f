/*
 * Refreshes and checks the account auth token, then reports through doFinish whether AccountHelper
 * finds an account without a password, which is logged as the account being expired.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.phone.task;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.Task;

import app.device.common.AccountHelper;

import account.binding.AuthTokenException;

import accountutil.AuthTokenManager;

import app.proxy.Logger;

public class TaskQueryAccountExpired extends Task {

    private static final String TAG = "TaskQueryAccountExpired";

    private final Context mContext;

    public TaskQueryAccountExpired(Context params) {
        super(params);
        mContext = params;
    }

    @Override
    public void run(Object params) {
        // The steps are refresh, check, then refresh again. An AuthTokenException from any step
        // stops the remaining steps and is only logged, so the expiry check below still runs.
        try {
            AuthTokenManager.getInstance().refreshToken();
            AuthTokenManager.getInstance().checkToken();
            AuthTokenManager.getInstance().refreshToken();
        } catch (AuthTokenException e) {
            Logger.error(TAG, "queryAuthToken failed : " + e);
        }

        // The result depends on the local account state, not on whether the token calls succeeded.
        boolean isAccountExpired =  AccountHelper.hasAccountWithoutPassword(mContext);
        Logger.info(TAG, "isAccountExpired: " + isAccountExpired);
        doFinish(isAccountExpired);
    }
}
