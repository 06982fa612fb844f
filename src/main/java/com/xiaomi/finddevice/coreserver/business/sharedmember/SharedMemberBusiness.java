/*
 * Holds one in-memory list of shared members and keeps it in step with missions run through
 * CoreServer. Public methods build missions and hand them this object; their state changes come
 * back through onMoveToNext, onMissionFinish and onMissionError. Those callbacks rewrite the list
 * while holding a lock on the class object. notifyUpdate then caches every member's share image
 * URL and tells both listeners. updateMemberDetail also attaches a one-shot callback to the
 * mission it starts.
 */
package com.xiaomi.finddevice.coreserver.business.sharedmember;

import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.Business;
import com.xiaomi.finddevice.protocol.ShareInfo;

import java.util.ArrayList;
import java.util.List;

import app.bluetooth.DeviceImageCache;

import app.proxy.Logger;

public class SharedMemberBusiness implements Mission.MissionStateListener, Business {

    /**
     * The list is changed in place and never reassigned, so getMemberList returns a live list that
     * reflects later updates.
     */
    private List<ShareInfo> memberList = new ArrayList<ShareInfo>();
    private SharedMemberUpdateListener memberUpdateListener;
    private SharedMemberUpdateListener extraDetailListener;
    /**
     * Epoch milliseconds set by updateMemberList; it starts at 0, so the first attach-triggered
     * refresh always reloads.
     */
    long lastUpdateTime;
    private UpdateCallback updateCallback;
    /**
     * Only the mission from the latest updateMemberDetail call matches here, so results from
     * earlier update missions no longer reach the callback.
     */
    private Mission updateCallbackMission;

    private SharedMemberBusiness() {}

    /**
     * Class-loading holder: INSTANCE is created on the first get call, and JVM class
     * initialization makes that creation happen once.
     */
    public static class Holder {
        private static final SharedMemberBusiness INSTANCE = new SharedMemberBusiness();

        private Holder() {}

        public static SharedMemberBusiness get() {
            return INSTANCE;
        }
    }

    public static SharedMemberBusiness getInstance() {
        return Holder.get();
    }

    private void notifyUpdate() {
        // Caching runs for every member on every notification, before either listener is called.
        memberList.forEach(DeviceImageCache::cacheShareImageUrl);
        if (memberUpdateListener != null) {
            memberUpdateListener.onUpdate();
        }
        if (extraDetailListener != null) {
            extraDetailListener.onUpdate();
        }
    }

    public Mission getLoadCloudMemberDetailMission(String userId) {
        return new LoadCloudMemberDetailMission(this, userId);
    }

    public Mission getLoadCloudMemberListMission() {
        return new LoadCloudMemberListMission(this);
    }

    public Mission getLoadMemberListMission() {
        return new LoadLocalMemberListMission(this);
    }

    public void getMemberDetail(String userId) {
        CoreServer.getInstance().executeMission(getLoadCloudMemberDetailMission(userId));
    }

    public List<ShareInfo> getMemberList() {
        return memberList;
    }

    public void localUpdateDevice(ShareInfo shareInfo) {
        if(shareInfo == null){
            Logger.debug("device is null");
            return;
        }
        // If an equal ShareInfo is already present, the list is left alone but listeners are still
        // notified. Otherwise any entry with the same user id is dropped and the new one is
        // appended, which moves that member to the end.
        if (!memberList.contains(shareInfo)){
            memberList.removeIf(info -> info.getUserId().equals(shareInfo.getUserId()));
            memberList.add(shareInfo);
        }
        notifyUpdate();
    }

    @Override
    public void onMissionError(Mission mission, Task lastTask, ErrorEvent event) {

        // Errors from any mission reach memberUpdateListener, but extraDetailListener is never
        // told of errors.
        if(memberUpdateListener != null){
            memberUpdateListener.onError(event);
        }

        // The callback is cleared after one call, so a repeated event for the same mission does
        // nothing more.
        if (mission instanceof UpdateCloudMemberDetailMission && mission == updateCallbackMission && updateCallback != null) {
            updateCallback.onError(event);
            updateCallback = null;
        }
    }

    @Override
    public void onMissionFinish(Mission mission, Task lastTask, Object attachment) {

        if (mission instanceof UpdateCloudMemberDetailMission && mission == updateCallbackMission && updateCallback != null) {
            updateCallback.onSuccess();
            updateCallback = null;
        }
        // A removed member (its row already deleted) leaves the list too.
        if (mission instanceof RemoveMemberMission) {
            synchronized (this.getClass()) {
                memberList.removeIf(info -> info.getUserId().equals(((RemoveMemberMission) mission).userId));
                notifyUpdate();
            }
        }
    }

    @Override
    public void onMoveToNext(Mission mission, Task lastTask, Task nextTask, Object outParams) {
        // An empty local result is ignored and the current members stay. The cloud result below
        // replaces the list even when it is empty.
        if (lastTask instanceof LoadLocalMemberListMission.LoadLoaclMemberListTask && outParams instanceof List) {
            List<ShareInfo> memberList = (List<ShareInfo>) outParams;

            if(!memberList.isEmpty()){
                synchronized (this.getClass()) {
                    this.memberList.clear();
                    this.memberList.addAll(memberList);
                    notifyUpdate();
                }
            }
        }

        if (lastTask instanceof LoadLocalMemberListMission.LoadCloudMemberListTask && outParams instanceof List) {
            List<ShareInfo> memberList = (List<ShareInfo>) outParams;
            synchronized (this.getClass()) {
                this.memberList.clear();
                this.memberList.addAll(memberList);
                notifyUpdate();
            }
        }

        if (lastTask instanceof UpdateCloudMemberDetailMission.UpdateMemberCloudDetailTask) {
            Logger.debug("happen updateCloudMemberDetailMission.updateMemberCloudDetailTask");
        }

        // The copy is edited and then written back. For example, with [A, B, C] a detail for B
        // replaces index 1 and gives [A, B', C]. If no user id matches, the list comes back
        // unchanged but listeners are still notified.
        if (lastTask instanceof LoadCloudMemberDetailMission.GetMemberDetailTask && outParams instanceof ShareInfo) {
            ShareInfo memberDetail = (ShareInfo) outParams;
            synchronized (this.getClass()) {
                List<ShareInfo> list = new ArrayList<>(memberList);
                int index = -1;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getUserId().equals(memberDetail.getUserId())) {
                        index = i;
                        break;
                    }
                }

                if (index != -1) {
                    list.set(index, memberDetail);
                    Logger.info("Member found at index: " + index + ", replaced successfully");
                } else {
                    Logger.warn("Member not found in list, unable to replace");
                }

                memberList.clear();
                memberList.addAll(list);

                notifyUpdate();
            }
        }

        // Only the first entry with the matching user id is replaced. With no match, nothing
        // changes but listeners are notified anyway.
        if(lastTask instanceof UpdateLocalMemberDetailMission.UpdateMemberDetailDBTask && outParams instanceof ShareInfo){
            ShareInfo updatedInfo = (ShareInfo) outParams;

            synchronized (this.getClass()) {
                for (int i = 0; i < memberList.size(); i++) {
                    if (memberList.get(i).getUserId().equals(updatedInfo.getUserId())) {
                        Logger.debug("updateMemberDetailDBTask: " + updatedInfo);
                        memberList.set(i, updatedInfo);
                        break;
                    }
                }
                notifyUpdate();
            }
        }
    }

    public void removeMember(String userId){
        CoreServer.getInstance().executeMission(new RemoveMemberMission(this, userId));
    }

    public void setExtraDetailListener(SharedMemberUpdateListener listener) {
        this.extraDetailListener = listener;
    }

    public void setMemberUpdateListener(SharedMemberUpdateListener listener) {
        this.memberUpdateListener = listener;
        // A new listener gets data at once: an empty list triggers a reload, otherwise the current
        // list is announced. The announcement also goes to extraDetailListener.
        if (this.memberList == null || this.memberList.isEmpty()) {
            updateMemberList();
        } else {
            notifyUpdate();
        }
    }

    public Mission updateCloudMemberDetailMission(String userId, String isSharedToOther) {
        return new UpdateCloudMemberDetailMission(this, userId, isSharedToOther);
    }

    public void updateListFromListViewOnAttached(){
        // 2 * 60 * 1000 = 120000 ms. A reload happens only when more than two minutes have passed
        // since the last updateMemberList call.
        if(System.currentTimeMillis() - lastUpdateTime > 2 * 60 * 1000){
            Logger.info("updateList From MemberListViewOnAttached");
            updateMemberList();
        }
    }

    /**
     * The mission and callback are stored before executeMission, so a result delivered during that
     * call can still be matched.
     */
    public void updateMemberDetail(String userId, String isSharedToOther, UpdateCallback callback) {
        Mission mission = updateCloudMemberDetailMission(userId, isSharedToOther);
        this.updateCallbackMission = mission;
        this.updateCallback = callback;
        CoreServer.getInstance().executeMission(mission);
    }

    public void updateMemberList() {
        // The time is stamped when the load starts, not when it finishes or fails.
        lastUpdateTime = System.currentTimeMillis();
        CoreServer.getInstance().executeMission(getLoadMemberListMission());
    }

    /**
     * One-shot result of updateMemberDetail, called at most once per mission.
     */
    public interface UpdateCallback {
        void onSuccess();
        void onError(ErrorEvent error);
    }

    /**
     * onUpdate fires after every list change or refresh. onError is only invoked on
     * memberUpdateListener.
     */
    public interface SharedMemberUpdateListener{
        void onUpdate();
        void onError(ErrorEvent error);
    }
}
