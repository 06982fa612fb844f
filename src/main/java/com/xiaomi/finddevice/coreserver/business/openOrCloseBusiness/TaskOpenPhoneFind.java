/*
 * Turns on find-device for this device and then sets the owner location-sharing setting to "on",
 * finishing with a Pair of success flag and optional error code. A failure in the sharing update
 * is logged and swallowed, so the open can still report (true, null).
 */
package com.xiaomi.finddevice.coreserver.business.openOrCloseBusiness;

import app.proxy.Logger;

import device.DeviceAlreadyBoundException;

import settings.OwnerSetting;

import fid.LocalFidUtils;

import android.content.Context;
import android.util.Pair;

import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

public class TaskOpenPhoneFind extends com.xiaomi.finddevice.coreserver.Task {
	private static final String TAG = "TaskOpenPhoneFind";

	private final Context mContext;

	public TaskOpenPhoneFind(Context context) {
		super(context);
		mContext = context;
	}

	private void updateData(Context context) {
		updateShareSettings(context);
	}

	private void updateShareSettings(Context context) {
		FindDeviceStatusManagerInternal findDeviceStatusManagerInternal =
				FindDeviceStatusManagerInternal.get(context);
		// Exceptions here are caught locally, so they never reach run's handlers or change the
		// reported result.
		try {
			OwnerSetting ownerSetting = findDeviceStatusManagerInternal.queryOwnerSetting(context);
			String myFid = LocalFidUtils.getLocalFid(context);
			// Reuses the stored fid only when sharing is already "on" and a fid is present; e.g.
			// state "on" with fid X targets X, while state "off" or a null fid targets the local
			// fid.
			String targetFid = "on".equals(ownerSetting.state) && ownerSetting.fid != null ? ownerSetting.fid : myFid;
			// 开启授权分享位置，不管是开关是打开还是关闭都可以打开
			FindDeviceStatusManagerInternal.get(context).updateOwnerSetting(context, targetFid, "on");
		} catch (Exception e) {
			Logger.error(TAG, "openShareLocation share settings failed : " + e);
		}
	}

	@Override
	public void run(Object paramResult) {
		try {
			// updateData runs only after open returns normally; if open throws, the sharing
			// setting is left untouched.
			FindDeviceStatusManagerInternal.get(mContext).open(mContext, false, false);
			updateData(mContext);
			doFinish(new Pair<>(true, null));
		} catch (DeviceAlreadyBoundException e) {
			// Only the matching bound code is passed back to the caller; any other
			// DeviceAlreadyBoundException code collapses to (false, null) like a generic failure.
			if (e.getCode() == BusinessOpenOrCloseOperation.DEVICE_ALREADY_BOUND_CODE) {
				Logger.error(TAG, "device already bound: " + e);
				doFinish(new Pair<>(false, BusinessOpenOrCloseOperation.DEVICE_ALREADY_BOUND_CODE)); // 86413代表已存在
			} else {
				Logger.error(TAG, "open phone find failed: " + e);
				doFinish(new Pair<>(false, null));
			}
		} catch (Exception e) {
			Logger.error(TAG, "open phone find failed: " + e);
			doFinish(new Pair<>(false, null));
		}
	}
}
