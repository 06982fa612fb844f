/*
 * Turns off find-device, either for this device or for another device named by a fid, and finishes
 * with a CloseResult. Any exception from the close call is logged and returned inside the result
 * instead of propagating, so doFinish is reached on both paths.
 */
package com.xiaomi.finddevice.coreserver.business.openOrCloseBusiness;

import app.proxy.Logger;

import fid.LocalFidUtils;

import android.content.Context;
import android.util.Pair;

import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

public class TaskClosePhoneFind extends com.xiaomi.finddevice.coreserver.Task {
	private static final String TAG = "TaskClosePhoneFind";
	private final Context mContext;
	private final String mTargetFid;

	public static class CloseResult {
		public final boolean success;
		public final Exception exception;

		public CloseResult(boolean success, Exception exception) {
			this.success = success;
			this.exception = exception;
		}
	}

	public TaskClosePhoneFind(Object param) {
		super(param);
		// The constructor parameter must be a Pair whose first element is a Context and second a
		// fid String (possibly null); any other shape fails these casts.
		Pair arg = (Pair) param;
		mContext = (Context) arg.first;
		mTargetFid = (String) arg.second;
	}

	@Override
	public void run(Object paramResult) {
		try {
			// A target fid of another device closes that device; otherwise this device is closed
			if (mTargetFid == null || LocalFidUtils.getLocalFid(mContext).equals(mTargetFid)) {
				FindDeviceStatusManagerInternal.get(mContext).close(mContext, false, false);
			} else {
				FindDeviceStatusManagerInternal.get(mContext).close(mContext, mTargetFid);
			}
			// Reached only if the chosen close call returned without throwing.
			doFinish(new CloseResult(true, null));
		} catch (Exception e) {
			Logger.error(TAG, "close phone find failed :" + e);
			doFinish(new CloseResult(false, e));
		}
	}
}
