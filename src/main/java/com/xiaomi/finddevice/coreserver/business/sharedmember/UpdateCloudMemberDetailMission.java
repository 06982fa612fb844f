/*
 * Pushes a member's sharing setting to the server and, on success, runs the local database update
 * task so the stored record matches. createFirstTask starts the server task, getNextTask chains
 * UpdateMemberDetailDBTask after it, and no task follows an error.
 */
package com.xiaomi.finddevice.coreserver.business.sharedmember;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.protocol.ShareMemberManager;

import app.proxy.Logger;

public class UpdateCloudMemberDetailMission extends Mission {

    String userId;

    String isShareToOther;

    public UpdateCloudMemberDetailMission(Mission.MissionStateListener listener, String userId, String isSharedToOther) {
        super(listener);
        this.userId = userId;
        isShareToOther = isSharedToOther;
    }

    @Override
    public Task createFirstTask() {
        return new UpdateMemberCloudDetailTask(userId, isShareToOther);
    }

    @Override
    public Task getNextTask(Task lastTask, Object attachment) {
        Logger.debug("updateCloudMemberDetailMission111","getNextTask");
        if (lastTask instanceof UpdateMemberCloudDetailTask) {
            // Reuses the database task from UpdateLocalMemberDetailMission with the same user id
            // and setting; SharedMemberBusiness recognises its ShareInfo output in onMoveToNext.
            return new UpdateLocalMemberDetailMission.UpdateMemberDetailDBTask(userId, isShareToOther);
        }
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task lastTask, ErrorEvent event) {
        return null;
    }


    public static class UpdateMemberCloudDetailTask extends Task {

        private static final String TAG = "updateMemberDetailCloudTask";

        private String isShareToOther;

        public UpdateMemberCloudDetailTask(String inputParams, String isShareToOther) {
            super(inputParams);
            this.isShareToOther = isShareToOther;
        }

        @Override
        public void run(Object inParams){
            Logger.debug(TAG, "updateMemberCloudDetailTask run");
            // The user id arrives as the task input; a null or empty id aborts with code -2 before
            // any server call.
            String userId = (String) inParams;

            if (userId == null || userId.isEmpty()) {
                ErrorEvent error = new ErrorEvent();
                error.code = -2;
                error.msg = "Invalid userId";
                doAbort(error);
                return ;
            }

            try {
                ShareMemberManager.getInstance().updateShareMemberDetailToServer(userId, isShareToOther);
                // Finishes with no output. Any exception from the server call becomes an abort
                // with code -2 and its message, so errors never escape run.
                doFinish(null);
            } catch (Exception e) {
                ErrorEvent error = new ErrorEvent();
                error.code = -2;
                error.msg = "Failed to update share member detail: " + e.getMessage();
                doAbort(error);
            }
        }
    }
}
