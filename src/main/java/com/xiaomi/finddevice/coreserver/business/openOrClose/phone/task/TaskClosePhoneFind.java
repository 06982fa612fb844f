/*
 * Closes phone find either on this device or on another device given by its FID, then reports a
 * CloseResult through doFinish. The constructor unpacks a Pair of Context and target FID. run
 * compares that FID with this device's own FID to choose which close overload to call.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.phone.task;

import android.content.Context;
import android.util.Pair;

import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

import app.bluetooth.DeviceFidManager;

import app.proxy.Logger;

public class TaskClosePhoneFind extends Task {
    private static final String TAG = "TaskClosePhoneFind";

    private final Context mContext;
    private final String mTargetFid;

    public TaskClosePhoneFind(Object params) {
        super(params);
        // This is an unchecked cast: params must be a Pair whose first element is a Context and
        // whose second is a String, or a ClassCastException is thrown here.
        Pair<Context, String> data = (Pair<Context, String>) params;
        mContext = data.first;
        mTargetFid = data.second;
    }

    @Override
    public void run(Object params) {
        try {
            // A null target, or one equal to this device's FID, closes locally with both flags
            // false. mTargetFid is tested first, so a null target never reaches equals.
            if (mTargetFid == null || DeviceFidManager.getFid(mContext).equals(mTargetFid)) {
                FindDeviceStatusManagerInternal.get(mContext).close(mContext, false, false);
            } else {
                FindDeviceStatusManagerInternal.get(mContext).close(mContext, mTargetFid);
            }
            // A successful close carries no exception. Any exception from either close path
            // instead yields a failed CloseResult that holds it.
            doFinish(new CloseResult(true, null));
        } catch (Exception e) {
            Logger.error(TAG, "close phone find failed :" + e);
            doFinish(new CloseResult(false, e));
        }
    }

    /**
     * This is the value handed to doFinish, and exception is null whenever success is true.
     */
    public static class CloseResult {

        // 是否操作成功
        public final boolean success;

        // 异常信息
        public final Exception exception;

        public CloseResult(boolean success, Exception exception) {
            this.success = success;
            this.exception = exception;
        }
    }
}
