/*
 * Turns off offline finding through an OfflineFindController, then clears the stored enabled flag
 * and enqueues an offline-status-changed job, finishing with true or false.
 */
package com.xiaomi.finddevice.coreserver.business.openOrCloseBusiness;

import action.FindDeviceAction;

import app.proxy.Logger;

import device.OfflineFindController;

import app.bluetooth.OfflineFindSettings;

import android.content.Context;

import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.job.BatchJobService;

public class TaskClosePhoneOfflineFind extends com.xiaomi.finddevice.coreserver.Task {
	public static final String TAG = "TaskClosePhoneOfflineFind";
	private final Context mContext;

	public TaskClosePhoneOfflineFind(Object param) {
		super(param);
		// The mission parameter must be the Context itself.
		mContext = (Context) param;
	}

	@Override
	public void run(Object paramResult) {
		OfflineFindController offlineFindController = OfflineFindController.create(mContext,
				DeviceTypeBasedFactory.getDeviceCredentialManager(mContext));
		try {
			offlineFindController.closeOfflineFind();
			// The settings flag and job are only updated after the controller close succeeds; an
			// exception skips both and finishes with false.
			OfflineFindSettings.setOfflineFindEnabled(mContext, false);
			BatchJobService.enqueue(mContext, FindDeviceAction.FIND_DEVICE_OFFLINE_STATUS_CHANGED);
			doFinish(true);
		} catch (Exception e) {
			Logger.error(TAG, "close phone offline find failed :" + e);
			doFinish(false);
		} finally {
			// Runs on success and failure, so the controller is released even after an exception.
			offlineFindController.release();
		}
	}
}
