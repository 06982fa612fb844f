/*
 * Turns on phone find for this device and then refreshes the owner's share-location setting,
 * reporting a Pair of a success flag and an optional error code through doFinish. run opens
 * through FindDeviceStatusManagerInternal and, only on success, calls updateData, which delegates
 * to updateShareSettings. A quota-exceeded ApiException from open maps to error code 86413, and
 * other failures report a null code.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.phone.task;

import android.content.Context;
import android.util.Pair;

import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import account.auth.FindService;

import app.bluetooth.DeviceFidManager;
import app.bluetooth.ShareInfo2;

import app.proxy.Logger;

public class TaskOpenPhoneFind extends Task {
    private static final String TAG = "TaskOpenPhoneFind";
    private final Context mContext;

    public TaskOpenPhoneFind(Context params) {
        super(params);
        mContext = params;
    }

    private void updateData(Context context) {
        updateShareSettings(context);
    }

    /**
     * Errors here are logged and swallowed, so a failed share update does not turn a successful
     * open into a failure.
     */
    private void updateShareSettings(Context context) {
        FindDeviceStatusManagerInternal statusManager
                = FindDeviceStatusManagerInternal.get(context);
        try {
            ShareInfo2 shareInfo = statusManager.queryOwnerSetting(context);
            String myFid = DeviceFidManager.getFid(context);
            String location;
            if ("on".equals(shareInfo.getShareLocation()) && shareInfo.getShareFid() != null) {
                // 共享定位已开启且有分享设备时沿用该设备
                location = shareInfo.getShareFid();
            } else {
                // 否则使用本机 FID
                location = myFid;
            }
            // The chosen FID is written back with share location "on", so sharing ends up enabled
            // even when the query returned it as off.
            FindDeviceStatusManagerInternal.get(context).updateOwnerSetting(context, location,
                    "on");
        } catch (Exception e) {
            Logger.error(TAG, "openShareLocation share settings failed : " + e);
        }
    }

    @Override
    public void run(Object params) {
        try {
            FindDeviceStatusManagerInternal.get(mContext).open(mContext, false, false);
            // This runs only if open did not throw; an exception from open skips the share update.
            updateData(mContext);
            doFinish(new Pair<>(true, null));
        } catch (FindService.ApiException e) {
            // Only the quota-exceeded case gets a code. The return stops the generic failure
            // report from also being sent.
            if (e.isQuotaExceeded()) {
                Logger.error(TAG, "device already bound: " + e);
                doFinish(new Pair<>(false, 86413));
                return;
            }
            Logger.error(TAG, "open phone find failed: " + e);
            doFinish(new Pair<>(false, null));
        } catch (Exception e) {
            Logger.error(TAG, "open phone find failed: " + e);
            doFinish(new Pair<>(false, null));
        }
    }
}
