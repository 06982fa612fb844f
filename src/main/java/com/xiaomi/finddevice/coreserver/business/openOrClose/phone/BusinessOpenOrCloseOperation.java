/*
 * Exposes static entry points that each build a mission with an anonymous state listener and hand
 * it to the CoreServer singleton for execution. Each listener forwards the mission's start and
 * finish callbacks to the caller's listener on the UI thread. The context must be an Activity,
 * because every callback casts it to reach runOnUiThread. Each finish callback casts the untyped
 * outParams to the type its listener expects, so every mission must report that exact type.
 */
package com.xiaomi.finddevice.coreserver.business.openOrClose.phone;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.mission.ClosePhoneFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.mission.ClosePhoneOfflineFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.mission.OpenPhoneFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.mission.OpenPhoneOfflineFindMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.mission.QueryAccountExpiredMission;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.task.TaskClosePhoneFind;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.task.TaskOpenPhoneFind;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.task.TaskOpenPhoneOfflineFind;

import androidx.annotation.Nullable;

/**
 * @brief 业务：打开/关闭查找手机功能
 */
public class BusinessOpenOrCloseOperation {

    private static final String TAG = "BusinessOpenOrCloseOperation";

    public static final int DEVICE_ALREADY_BOUND_CODE = 86413;

    /**
     * Opens phone find; the mission's tasks can differ, so both callbacks check which task fired
     * before deciding what to report.
     */
    public static void openPhoneFind(final Context context, final BusinessOpenPhoneFindListener listener) {

        Mission mission = new OpenPhoneFindMission(new Mission.MissionStateListener() {
            @Override
            public void onStart(Mission mission, Task task) {
                // Begin is forwarded only for a TaskOpenPhoneFind start; starts of any other task
                // are silently ignored.
                if (task instanceof TaskOpenPhoneFind) {
                    ((Activity) context).runOnUiThread(listener::onOpenPhoneFindMissionBegin);
                }
            }

            @Override
            public void onMissionFinish(Mission mission, Task task, Object outParams) {
                // The default (true, null) survives when the finishing task is not
                // TaskOpenPhoneFind, for example when TaskOpenPhoneOfflineFind finishes with
                // outParams true: result stays (true, null), isOffline is true and
                // isOfflineSuccessful is true.
                Pair<Boolean, Integer> result = new Pair<>(true, null);
                boolean isOffline = task instanceof TaskOpenPhoneOfflineFind;
                boolean isOfflineSuccessful = false;
                if (task instanceof TaskOpenPhoneFind) {
                    result = (Pair<Boolean, Integer>) outParams;
                }
                if (isOffline) {
                    // Unboxing the cast would throw NullPointerException if the offline task
                    // reported null.
                    isOfflineSuccessful = (boolean) outParams;
                }
                // Effectively final copies are needed because the lambda cannot capture result and
                // isOfflineSuccessful, which are reassigned above.
                Pair<Boolean, Integer> finalResult = result;
                boolean finalIsOfflineSuccessful = isOfflineSuccessful;
                ((Activity) context).runOnUiThread(
                        () -> listener.onOpenPhoneFindMissionFinish(finalResult, isOffline, finalIsOfflineSuccessful));
            }

            @Override
            public void onMissionError(Mission mission, Task task, ErrorEvent errorEvent) {
            }
        }, context);
        CoreServer.getInstance().executeMission(mission);
    }

    /**
     * @brief 打开手机的离线查找
     */
    public static void openPhoneOfflineFind(final Context context,
            final BusinessOpenPhoneOfflineFindListener listener) {
        // Opens offline find alone, and both callbacks expect the offline task's own types.
        Mission mission = new OpenPhoneOfflineFindMission(new Mission.MissionStateListener() {
            @Override
            public void onStart(Mission mission, Task task) {
                if (task instanceof TaskOpenPhoneOfflineFind) {
                    ((Activity) context).runOnUiThread(listener::onOpenPhoneOfflineFindMissionBegin);
                }
            }

            @Override
            public void onMissionFinish(Mission mission, Task task, Object outParams) {
                // outParams must be a Boolean; null would fail when it is unboxed.
                boolean result = (boolean) outParams;
                ((Activity) context).runOnUiThread(() -> listener.onOpenPhoneOfflineFindMissionFinish(result));
            }

            @Override
            public void onMissionError(Mission mission, Task task, ErrorEvent errorEvent) {
            }
        }, context);
        CoreServer.getInstance().executeMission(mission);
    }

    /**
     * @brief 关闭手机的查找
     * @param context    @e Context
     * @param targetFid  查找手机设备的唯一id
     */
    public static void closePhoneFind(final Context context, @Nullable final String targetFid,
            final BusinessClosePhoneFindListener listener) {
        Mission mission = new ClosePhoneFindMission(new Mission.MissionStateListener() {
            @Override
            public void onStart(Mission mission, Task task) {
                ((Activity) context).runOnUiThread(listener::onClosePhoneFindMissionBegin);
            }

            @Override
            public void onMissionFinish(Mission mission, Task task, Object outParams) {
                // The mission must report a TaskClosePhoneFind.CloseResult, which reaches the
                // listener as is, possibly null, with no unwrapping here.
                TaskClosePhoneFind.CloseResult closeResult = (TaskClosePhoneFind.CloseResult) outParams;
                ((Activity) context).runOnUiThread(
                        () -> listener.onClosePhoneFindMissionFinish(closeResult));
            }

            @Override
            public void onMissionError(Mission mission, Task task, ErrorEvent errorEvent) {
            }
        }, context, targetFid);
        CoreServer.getInstance().executeMission(mission);
    }

    /**
     * @brief 关闭手机的离线查找
     */
    public static void closePhoneOfflineFind(final Context context,
            final BusinessClosePhoneOfflineFindListener listener) {
        Mission mission = new ClosePhoneOfflineFindMission(new Mission.MissionStateListener() {
            @Override
            public void onStart(Mission mission, Task task) {
                ((Activity) context).runOnUiThread(listener::onClosePhoneOfflineFindMissionBegin);
            }

            @Override
            public void onMissionFinish(Mission mission, Task task, Object outParams) {
                // As in openPhoneOfflineFind, a non-Boolean or null outParams fails here, before
                // the UI thread is reached.
                boolean result = (boolean) outParams;
                ((Activity) context).runOnUiThread(() -> listener.onClosePhoneOfflineFindMissionFinish(result));
            }

            @Override
            public void onMissionError(Mission mission, Task task, ErrorEvent errorEvent) {
            }
        }, context);
        CoreServer.getInstance().executeMission(mission);
    }

    /**
     * @brief 查询账号是否欠费
     * @param context @e Context
     */
    public static void queryAccountExpired(final Context context, final BusinessQueryAccountExpiredListener listener) {
        Mission mission = new QueryAccountExpiredMission(new Mission.MissionStateListener() {
            @Override
            public void onStart(Mission mission, Task task) {
                ((Activity) context).runOnUiThread(listener::onQueryBegin);
            }

            @Override
            public void onMissionFinish(Mission mission, Task task, Object outParams) {
                // The boolean is unboxed on the mission's callback thread, and only the primitive
                // is captured for the UI thread.
                boolean isAccountExpired = (boolean) outParams;
                ((Activity) context).runOnUiThread(() -> listener.onQueryFinish(isAccountExpired));
            }

            @Override
            public void onMissionError(Mission mission, Task task, ErrorEvent errorEvent) {
            }
        }, context);
        CoreServer.getInstance().executeMission(mission);
    }

    /**
     * Callbacks for openPhoneFind, all invoked on the Activity's UI thread.
     */
    public interface BusinessOpenPhoneFindListener {
        void onOpenPhoneFindMissionBegin();

        /**
         * openResult carries the online open outcome when isOffline is false; when isOffline is
         * true it is (true, null), and result holds the offline outcome instead.
         */
        void onOpenPhoneFindMissionFinish(Pair<Boolean, Integer> openResult, boolean isOffline, boolean result);
    }

    /**
     * Callbacks for openPhoneOfflineFind; the finish result is the boolean the mission reported.
     */
    public interface BusinessOpenPhoneOfflineFindListener {
        void onOpenPhoneOfflineFindMissionBegin();

        void onOpenPhoneOfflineFindMissionFinish(boolean result);
    }

    /**
     * Callbacks for closePhoneFind; begin may arrive once per task start.
     */
    public interface BusinessClosePhoneFindListener {
        void onClosePhoneFindMissionBegin();

        void onClosePhoneFindMissionFinish(TaskClosePhoneFind.CloseResult result);
    }

    /**
     * Callbacks for closePhoneOfflineFind, delivered on the UI thread like the others.
     */
    public interface BusinessClosePhoneOfflineFindListener {
        void onClosePhoneOfflineFindMissionBegin();

        void onClosePhoneOfflineFindMissionFinish(boolean result);
    }

    /**
     * Callbacks for queryAccountExpired; onQueryFinish receives true when the mission reports the
     * account as expired.
     */
    public interface BusinessQueryAccountExpiredListener {
        void onQueryBegin();

        void onQueryFinish(boolean isAccountExpired);
    }
}
