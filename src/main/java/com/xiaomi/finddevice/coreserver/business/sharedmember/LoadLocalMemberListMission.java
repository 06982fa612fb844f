/*
 * Loads the shared-member list in two steps: first the locally stored list, then the list from the
 * cloud. getNextTask chains the cloud task only after the local one, so at most these two tasks
 * run, in that order. The local result reaches getNextTask but is not passed on, and the cloud
 * task starts with null input. A local failure still finishes with an empty list so the cloud step
 * runs, while a cloud failure aborts.
 */
package com.xiaomi.finddevice.coreserver.business.sharedmember;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.protocol.ShareInfo;
import com.xiaomi.finddevice.protocol.ShareMemberManager;

import androidx.annotation.NonNull;

import app.proxy.Logger;

import java.util.ArrayList;
import java.util.List;

public class LoadLocalMemberListMission extends Mission {

    public LoadLocalMemberListMission(MissionStateListener listener) {
        super(listener);
    }

    @Override
    public Task createFirstTask() {
        return new LoadLoaclMemberListTask(null);
    }

    @Override
    public Task getNextTask(Task lastTask, Object outParams) {
        Task nextTask = null;
        // Any other last task, here the cloud task, gives null and ends the sequence.
        if (lastTask instanceof LoadLoaclMemberListTask) {
            nextTask = new LoadCloudMemberListTask(null);
        }
        return nextTask;
    }

    /**
     * Errors come only from the cloud step, and they end the mission.
     */
    @Override
    public Task getNextTaskOnError(Task lastTask, ErrorEvent event) {
        return null;
    }

    public static class LoadLoaclMemberListTask extends Task {

        public LoadLoaclMemberListTask(Object inData) {
            super(inData);
        }

        @Override
        public void run(Object inData) {
            ShareMemberManager.getInstance().loadLocalData(new ShareMemberManager.ShareMemberLoadListener() {
                @Override
                public void onLoadSuccess(List<ShareInfo> shareInfos) {
                    Logger.warn("LoadMemberListTask onLoadSuccess");
                    doFinish(shareInfos);
                }

                @Override
                public void onLoadError(Exception e) {
                    Logger.warn("LoadMemberListTask onLoadError");
                    // Finishing with an empty list instead of aborting lets the mission go on to
                    // the cloud load.
                    doFinish(new ArrayList<ShareInfo>());
                }
            });
        }
    }

    public static class LoadCloudMemberListTask extends Task {

        public LoadCloudMemberListTask(Object inData) {
            super(inData);
        }

        @Override
        public void run(Object inData) {
            // Both outcomes arrive through the listener, so this task completes whenever
            // ShareMemberManager calls back.
            ShareMemberManager.getInstance().getShareMembers(new ShareMemberManager.ShareMemberLoadListener() {
                @Override
                public void onLoadSuccess(List<ShareInfo> shareInfos) {
                    Logger.warn("LoadCloudMemberListTask onLoadSuccess");
                    doFinish(shareInfos);
                }

                @Override
                public void onLoadError(@NonNull Exception e) {
                    // A cloud failure aborts with code -2, the exception's message and the
                    // exception.
                    ErrorEvent errorEvent = new ErrorEvent();
                    errorEvent.code = -2;
                    errorEvent.msg = e.getMessage();
                    errorEvent.exception = e;
                    doAbort(errorEvent);
                }
            }, true);
        }
    }
}
