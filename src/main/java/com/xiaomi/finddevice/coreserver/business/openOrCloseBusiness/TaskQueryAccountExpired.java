/*
 * Queries auth tokens, ignoring token errors, then reports whether the account is expired; the
 * boolean passed to doFinish is the expired flag, not a success flag.
 */
package com.xiaomi.finddevice.coreserver.business.openOrCloseBusiness;

import app.proxy.Logger;

import auth.AuthTokenManager;

import android.content.Context;
import android.util.Log;

import account.AccountUtils;

import account.binding.AuthTokenException;

public class TaskQueryAccountExpired extends com.xiaomi.finddevice.coreserver.Task {
	private static final String TAG = "TaskQueryAccountExpired";
	private final Context mContext;

	public TaskQueryAccountExpired(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void run(Object paramResult) {
		// Token failures are logged and swallowed so the expiry check below still runs.
		try {
			AuthTokenManager.getInstance().queryAuthToken();
			AuthTokenManager.getInstance().getSmtpAppToken();
			AuthTokenManager.getInstance().queryAuthToken();
		} catch (AuthTokenException e) {
			Logger.error(TAG, "queryAuthToken failed : " + e);
		}

		// Evaluated whether or not the token calls above succeeded.
		boolean isAccountExpired = AccountUtils.isAccountExpired(mContext);
		Logger.log(Log.DEBUG, null, TAG, "isAccountExpired: " + isAccountExpired);
		doFinish(isAccountExpired);
	}
}
