/*
 * Loads one shared member's detail from the remote source in a single task. The task rejects a
 * null or empty user id, then asks ShareMemberManager for the detail. It finishes with the
 * returned ShareInfo or aborts with the load error. Both next-task methods return null, so nothing
 * runs after that one task.
 */
package com.xiaomi.finddevice.coreserver.business.sharedmember;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.protocol.ShareInfo;
import com.xiaomi.finddevice.protocol.ShareMemberManager;

import app.proxy.Logger;

public class LoadCloudMemberDetailMission extends Mission {

    /**
     * Member id from the constructor, passed to the only task as its input.
     */
    String userId;

    public LoadCloudMemberDetailMission(MissionStateListener listener, String memberId) {
        super(listener);
        this.userId = memberId;
    }

    @Override
    public Task createFirstTask() {
        return new GetMemberDetailTask(userId);
    }

    @Override
    public Task getNextTask(Task lastTask, Object outParams) {
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task lastTask, ErrorEvent event) {
        return null;
    }

    public static class GetMemberDetailTask extends Task {

        private static final String TAG = "GetMemberDetailTask";

        public GetMemberDetailTask(String userId) {
            super(userId);
        }

        @Override
        public void run(Object inData) {
            Logger.warn(TAG, "GetMemberDetailTask run");
            String userId = (String) inData;
            // An invalid id aborts with code -2 before any load is tried.
            if (userId == null || userId.isEmpty()) {
                ErrorEvent errorEvent = new ErrorEvent();
                errorEvent.code = -2;
                errorEvent.msg = "Invalid userId";
                doAbort(errorEvent);
                return;
            }
            ShareMemberManager.getInstance().loadRemoteMemberDetailData(userId, new ShareMemberManager.MemberDetailListener() {
                @Override
                public void onDetailLoadSuccess(ShareInfo shareInfo) {
                    // Completion comes through the listener callback, so the task finishes when
                    // ShareMemberManager reports, not when run returns.
                    doFinish(shareInfo);
                }

                @Override
                public void onDetailLoadError(Exception e) {
                    Logger.warn(TAG, "Failed to get member detail", e);
                    // A load failure aborts with code -2, the exception's message and the
                    // exception itself.
                    ErrorEvent errorEvent = new ErrorEvent();
                    errorEvent.code = -2;
                    errorEvent.msg = e.getMessage();
                    errorEvent.exception = e;
                    doAbort(errorEvent);
                }
            });
        }
    }
}
