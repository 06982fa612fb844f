/*
 * Refreshes one shared member's details from the cloud, polling until the returned info time is
 * newer than the one held when the mission was built. Each task calls the cloud user-detail
 * request and finishes at once on a newer time, or after a 2500 delay otherwise. getNextTask
 * counts results and requests again while the data is stale. After a newer result, or after the
 * fifth result, it stores the returned info locally.
 */
package com.xiaomi.finddevice.coreserver.business.refresh;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.sharedmember.SharedMemberBusiness;
import com.xiaomi.finddevice.protocol.ShareInfo;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;

import account.auth.CloudApi;

import app.proxy.Logger;

public class FamilyDetailRefreshMission extends Mission {

    /**
     * Baseline info time taken from the given ShareInfo, or 0 when that time is null.
     */
    long updateTime = 0;

    ShareInfo shareInfo;

    public FamilyDetailRefreshMission(ShareInfo shareInfo, MissionStateListener listener) {
        super(listener);
        updateTime = shareInfo.getInfoTime() != null ? shareInfo.getInfoTime() : 0;
        this.shareInfo = shareInfo;
    }

    @Override
    public Task createFirstTask() {
        return new RefreshLoadDeviceDetailsTask(shareInfo.getUserId(), updateTime);
    }

    /**
     * Counts finished tasks so that polling stops after five results.
     */
    int requestNum = 0;

    @Override
    public Task getNextTask(Task lastTask, Object outParams) {
        requestNum++;
        // A result that is not a ShareInfo ends the mission with nothing stored.
        if (outParams instanceof ShareInfo) {
            ShareInfo taskShareInfo = (ShareInfo) outParams;
            long resultUpdateTime = taskShareInfo.getInfoTime() == null ? 0 : taskShareInfo.getInfoTime();

            // Reaching five results stores the returned info even when its time is not newer; the
            // device refresh does not do this.
            if (resultUpdateTime > updateTime || requestNum >= 5) {
                Logger.debug("updateTime:" + updateTime + ", resultUpdateTime " + resultUpdateTime + requestNum);

                SharedMemberBusiness.getInstance().localUpdateDevice(taskShareInfo);
                return null;
            }
            return new RefreshLoadDeviceDetailsTask(shareInfo.getUserId(), updateTime);
        }

        return null;
    }

    /**
     * Errors end the mission without a retry.
     */
    @Override
    public Task getNextTaskOnError(Task lastTask, ErrorEvent event) {
        return null;
    }

    public static class RefreshLoadDeviceDetailsTask extends Task {

        String TAG = "RefreshLoadDeviceDetailsTask";
        long updateTime;

        public RefreshLoadDeviceDetailsTask(String userId, long updateTime) {
            super(userId);
            this.updateTime = updateTime;
        }

        @Override
        public void run(Object inData) {
            Logger.warn(TAG, "GetMemberDetailTask run");
            String userId = (String) inData;
            ShareInfo shareInfo;
            try {
                shareInfo = CloudApi.create(Application.getCurrent(), DeviceTypeBasedFactory.getDeviceCredentialManager(Application.getCurrent())).getUserDetailInfo(userId, "true");

                // A missing info time counts as 0, so it is never newer than a baseline of 0 or
                // more.
                long resultUpdateTime = shareInfo.getInfoTime() == null ? 0 : shareInfo.getInfoTime();

                if ((resultUpdateTime > updateTime)) {
                    doFinish(shareInfo);
                } else {
                    doFinishDelay(shareInfo, 2500);
                }
            } catch (Exception e) {
                // Failures are logged and then rethrown wrapped in a RuntimeException, not
                // reported through doAbort.
                Logger.warn("getShareMembersDetailFromServer failed", e);
                throw new RuntimeException(e);
            }
        }
    }

}
