/*
 * Turns on offline finding through an OfflineFindController, then stores the enabled flag and
 * enqueues an offline-status-changed job, finishing with true or false.
 */
package com.xiaomi.finddevice.coreserver.business.openOrCloseBusiness;

import action.FindDeviceAction;

import app.proxy.Logger;

import device.OfflineFindController;

import app.bluetooth.OfflineFindSettings;

import android.content.Context;

import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.job.BatchJobService;

public class TaskOpenPhoneOfflineFind extends com.xiaomi.finddevice.coreserver.Task {
	public static final String TAG = "TaskOpenPhoneOfflineFind";
	private final Context mContext;

	public TaskOpenPhoneOfflineFind(Object param) {
		super(param);
		// The mission parameter must be the Context itself.
		mContext = (Context) param;
	}

	@Override
	public void run(Object paramResult) {
		OfflineFindController offlineFindController = OfflineFindController.create(mContext,
				DeviceTypeBasedFactory.getDeviceCredentialManager(mContext));

		try {
			offlineFindController.openOfflineFind();
			// Set only after openOfflineFind succeeds, so a failed open leaves the stored flag and
			// job queue unchanged.
			OfflineFindSettings.setOfflineFindEnabled(mContext, true);
			BatchJobService.enqueue(mContext, FindDeviceAction.FIND_DEVICE_OFFLINE_STATUS_CHANGED);
			doFinish(true);
		} catch (Exception e) {
			Logger.error(TAG, "open phone offline find failed :" + e);
			doFinish(false);
		} finally {
			// Releases the controller on both the success and the failure path.
			offlineFindController.release();
		}
	}
}
