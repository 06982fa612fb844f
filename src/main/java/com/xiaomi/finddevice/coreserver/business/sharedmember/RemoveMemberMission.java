/*
 * Removes one shared member by user id as a single-task mission that ends when the removal
 * callback fires.
 */
package com.xiaomi.finddevice.coreserver.business.sharedmember;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.protocol.ShareMemberManager;

public class RemoveMemberMission extends Mission {

    String userId;

    public RemoveMemberMission(MissionStateListener listener, String memberId) {
        super(listener);
        this.userId = memberId;
    }

    @Override
    public Task createFirstTask() {
        return new RemoveMemberTask(userId);
    }

    /**
     * No step follows the removal, so the mission ends after it.
     */
    @Override
    public Task getNextTask(Task lastTask, Object outParams) {
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task lastTask, ErrorEvent event) {
        return null;
    }

    public static class RemoveMemberTask extends Task {

        public RemoveMemberTask(String userId) {
            super(userId);
        }

        @Override
        public void run(Object inData) {
            // The user id arrives as the task input set in the constructor and is passed to
            // removeShareMember as is.
            String userId = (String) inData;
            ShareMemberManager.getInstance().removeShareMember(userId, new ShareMemberManager.OnOperationCallback() {
                @Override
                public void onResult(boolean success) {
                    // The success flag is not passed on: the task finishes with null whether the
                    // removal succeeded or failed.
                    doFinish(null);
                }
            });
        }
    }
}
