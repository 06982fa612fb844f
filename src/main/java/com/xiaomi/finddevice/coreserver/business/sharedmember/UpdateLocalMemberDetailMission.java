/*
 * Writes a member's sharing setting into the local database and reads the stored record back. The
 * mission has a single task, UpdateMemberDetailDBTask, with nothing after it on success or error.
 * UpdateCloudMemberDetailMission also chains the same task class after its server update.
 */
package com.xiaomi.finddevice.coreserver.business.sharedmember;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.protocol.ShareInfo;
import com.xiaomi.finddevice.protocol.ShareMemberManager;

import app.proxy.Logger;

public class UpdateLocalMemberDetailMission extends Mission {

    String userId;

    String isShareToOther;

    public UpdateLocalMemberDetailMission(MissionStateListener listener, String userId, String isShareToOther) {
        super(listener);
        this.userId = userId;
        this.isShareToOther = isShareToOther;
    }

    @Override
    public Task createFirstTask() {
        return new UpdateMemberDetailDBTask(userId, isShareToOther);
    }

    @Override
    public Task getNextTask(Task lastTask, Object outParams) {
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task lastTask, ErrorEvent event) {
        return null;
    }

    public static class UpdateMemberDetailDBTask extends Task {

        private static final String TAG = "updateMemberDetailDBTask";

        private String isShareToOther;

        public UpdateMemberDetailDBTask(String inputParams, String isShareToOther) {
            super(inputParams);
            this.isShareToOther = isShareToOther;
        }

        @Override
        public void run(Object inParams) {
            Logger.debug(TAG, "updateMemberDetailTask run");
            String userId = (String) inParams;

            // Same input check as the cloud task: a null or empty user id aborts with code -2
            // before the database is touched.
            if (userId == null || userId.isEmpty()) {
                ErrorEvent error = new ErrorEvent();
                error.code = -2;
                error.msg = "Invalid userId";
                doAbort(error);
                return;
            }

            ShareMemberManager.getInstance().updateShareMembersDetailToDb(userId, isShareToOther);

            // Reads the record back after the write so the finished output reflects what was
            // stored; it goes to doFinish as is, without a null check.
            ShareInfo updatedInfo = ShareMemberManager.getInstance().getShareDetailFromDB(userId);
            Logger.debug(TAG, "updatedInfo:" + updatedInfo);
            doFinish(updatedInfo);
        }
    }
}
