/*
 * Plays or stops a sound on a headset, identified by its address, through
 * MiuiHeadsetServiceManager, as a mission that creates one task. The mission only stores its
 * constructor arguments and hands them to AirpodsNoiseTask in createFirstTask. Both next-task
 * hooks return null rather than a follow-up task. The task picks doAirPodsNoise or
 * stopAirPodsNoise from isPlay and passes that call's result to doFinish.
 */
package com.xiaomi.finddevice.coreserver.business.noise;

import android.content.Context;
import android.os.RemoteException;

import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;

import app.proxy.Logger;

public class AirpodsNoiseMission extends Mission {

    private final Context context;
    private final String address;
    private final boolean isPlay;

    public AirpodsNoiseMission(MissionStateListener listener, Context context, String address, boolean isPlay) {
        super(listener);
        this.context = context;
        this.address = address;
        this.isPlay = isPlay;

    }

    @Override
    public Task createFirstTask() {
        // The task starts with no previous result, so null is passed as lastTaskResult.
        return new AirpodsNoiseTask(context, address, isPlay, null);
    }

    @Override
    public Task getNextTask(Task done, Object doneResult) {
        return null;
    }

    @Override
    public Task getNextTaskOnError(Task done, ErrorEvent error) {
        return null;
    }


    public static class AirpodsNoiseTask extends Task {

        private final Context context;
        private final String address;
        private final boolean isPlay;

        public AirpodsNoiseTask(Context context, String address, boolean isPlay, Object lastTaskResult) {
            super(lastTaskResult);
            this.context = context;
            this.address = address;
            this.isPlay = isPlay;
        }

        @Override
        public void run(Object lastTaskResult) {
            try {
                doFinish(isPlay ? MiuiHeadsetServiceManager.getInstance(context).doAirPodsNoise(address) :
                        MiuiHeadsetServiceManager.getInstance(context).stopAirPodsNoise(address));
            } catch (RemoteException e) {
                Logger.error("doAirpodsNoise error: " + e);
                // A RemoteException from the binder call is logged, and the task still finishes,
                // with false. Callers therefore see an unsuccessful result instead of an
                // exception.
                doFinish(false);
            }
        }
    }
}
