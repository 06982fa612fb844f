/*
 * Singleton that starts an UpdateAppleNotifyMission on CoreServer and adapts the mission's
 * listener to the two-method UpdateNotifyCallback. Errors pass through with their code and
 * message; a finished mission's output is cast to AppleDeviceNotifyInfo and reported with tag 1.
 */
package com.xiaomi.finddevice.coreserver.business.trustlocation;

import android.content.Context;

import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.v2.data.AppleDeviceNotifyInfo;

import androidx.annotation.NonNull;

import app.proxy.Logger;

public class AppleDeviceUpdateNotifyBusiness {

    /**
     * volatile with double-checked locking in getInstance makes only one instance, and other
     * threads see it fully built.
     */
    private static volatile AppleDeviceUpdateNotifyBusiness INSTANCE = null;
    private static final String TAG = "BusinessAppleDeviceNotify";

    private AppleDeviceUpdateNotifyBusiness() {
    }

    public static AppleDeviceUpdateNotifyBusiness getInstance() {
        if (INSTANCE == null) {
            synchronized (AppleDeviceUpdateNotifyBusiness.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppleDeviceUpdateNotifyBusiness();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns right after submitting the mission; results arrive only through the callback. The
     * mission constructor takes appleLyraFid before featureStatus, not in this method's parameter
     * order.
     */
    public void updateNotify(
            @NonNull Context context,
            @NonNull FDevice fDevice,
            @NonNull String appleFid,
            boolean featureStatus,
            @NonNull String appleLyraFid,
            @NonNull UpdateNotifyCallback callback
    ) {
        UpdateAppleNotifyMission mission = new UpdateAppleNotifyMission(
                new Mission.MissionStateListener() {

                    @Override
                    public void onMissionError(Mission mission, Task lastTask, ErrorEvent errorEvent) {
                        Logger.log(TAG, "updateNotify error: " + errorEvent.msg);
                        callback.onResultError(errorEvent.code, errorEvent.msg);
                    }

                    @Override
                    public void onMissionFinish(Mission mission, Task lastTask, Object lastOutParams) {
                        try {
                            // Output of another type turns into error -1, "Invalid response
                            // format"; a null output casts without error and is passed on as it
                            // is.
                            AppleDeviceNotifyInfo result = (AppleDeviceNotifyInfo) lastOutParams;
                            callback.onResultFinish(result, 1);
                        } catch (ClassCastException e) {
                            Logger.log(TAG, "Invalid mission output: " + e.getMessage());
                            callback.onResultError(-1, "Invalid response format");
                        }
                    }
                },
                context,
                fDevice,
                appleFid,
                appleLyraFid,
                featureStatus
        );

        CoreServer.getInstance().executeMission(mission);
    }

    public interface UpdateNotifyCallback{
        void onResultError(int code, String message);
        void onResultFinish(@NonNull AppleDeviceNotifyInfo updateNotifyInfo, int tag
        );
    }


}
