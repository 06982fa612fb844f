/*
 * Entry point for putting another device into lost mode and for cancelling it. Each request builds
 * a mission with its own listener and hands it to CoreServer. The listener turns the mission's
 * outcome into LostStateListener calls posted on the main thread. On finish, the first device of a
 * returned list is written to DeviceListBusiness and then reported. One shared instance holds the
 * single listener set through setListener.
 */
package com.xiaomi.finddevice.coreserver.business.lost;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Mission.MissionStateListener;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.Business;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.protocol.FDevice;

import java.util.List;

import app.proxy.Logger;

public class LostBusiness implements Business {
    /**
     * Lazily created singleton built from the context passed to the first getInstance call;
     * contexts passed to later calls are ignored.
     */
    private static LostBusiness sInstance;

    private Context mContext;
    private LostStateListener mListener;
    /**
     * Every listener callback is posted through this handler, so callers receive results on the
     * main thread whichever thread finishes the mission.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private LostBusiness(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists. The inner
     * check stops two threads that both saw null from each creating an instance.
     */
    public static LostBusiness getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LostBusiness.class) {
                if (sInstance == null) {
                    sInstance = new LostBusiness(context);
                }
            }
        }
        return sInstance;
    }

    public void sendLostCommand(FDevice device, String phone, String message, boolean notify) {
        Mission mission = createSendLostCommandMission(device, phone, message, notify);
        executeMission(mission);
    }

    public void cancelLostCommand(FDevice device) {
        Mission mission = createCancelLostCommandMission(device);
        executeMission(mission);

    }

    /**
     * The public builders create a mission without running it; cancelLostCommand and
     * sendLostCommand pair them with executeMission.
     */
    public Mission createCancelLostCommandMission(FDevice device) {
        return new CancelLostCommandMission(new MissionStateListener() {
            @Override
            public void onMissionFinish(Mission mission, Task lastTask, Object outParams) {
                // A result that is not a List, including null, produces no callback at all.
                if (outParams instanceof List) {
                    List<FDevice> results = (List<FDevice>) outParams;
                    // An empty list or a non-FDevice first entry is reported as a cancel error with
                    // a null event, like the send path.
                    if (results == null || results.isEmpty() || !(results.get(0) instanceof FDevice)) {
                        LostStateListener listener = mListener;
                        if (listener != null) {
                            mMainHandler.post(() -> listener.onCancelLostError(null));
                        }
                        return;
                    }
                    // Only the first device is used: for a two-element list, only element 0 is
                    // stored and reported.
                    FDevice d = results.get(0);
                    DeviceListBusiness.getInstance().localUpdateDevice(d);
                    Logger.warn("LostBusiness sendCancelLostCommand finish: " + d);
                    LostStateListener listener = mListener;
                    if (listener != null) {
                        // The listener is captured before posting, so a later setListener(null)
                        // does not affect this callback.
                        mMainHandler.post(() -> listener.onCancelLost(d));
                    }
                }
            }

            @Override
            public void onMissionError(Mission mission, Task lastTask, ErrorEvent errorEvent) {
                Logger.warn("LostBusiness cancelLostCommand error: " + errorEvent);
                LostStateListener listener = mListener;
                if (listener != null) {
                    mMainHandler.post(() -> listener.onCancelLostError(errorEvent));
                }
            }
        }, mContext, device);
    }

    public Mission createSendLostCommandMission(FDevice device, String phone, String message, boolean notify) {
        return new SendLostCommandMission(new MissionStateListener() {
            @Override
            public void onMissionFinish(Mission mission, Task lastTask, Object outParams) {
                if (outParams instanceof List) {
                    List<FDevice> results = (List<FDevice>) outParams;
                    // These are the same checks as the cancel path. A List that is empty, or whose
                    // first item is not an FDevice, becomes onLostError with a null event.
                    if (results == null || results.isEmpty() || !(results.get(0) instanceof FDevice)) {
                        LostStateListener listener = mListener;
                        if (listener != null) {
                            mMainHandler.post(() -> listener.onLostError(null));
                        }
                        return;
                    }
                    FDevice d = results.get(0);
                    DeviceListBusiness.getInstance().localUpdateDevice(d);
                    Logger.warn("LostBusiness sendLostCommand finish: " + d);
                    // The listener is read once into a local, so the null check and the posted
                    // call see the same object.
                    LostStateListener listener = mListener;
                    if (listener != null) {
                        mMainHandler.post(() -> listener.onLost(d));
                    }
                }
            }

            @Override
            public void onMissionError(Mission mission, Task lastTask, ErrorEvent errorEvent) {
                Logger.warn("LostBusiness sendLostCommand error: " + errorEvent);
                LostStateListener listener = mListener;
                if (listener != null) {
                    mMainHandler.post(() -> listener.onLostError(errorEvent));
                }
            }
        }, mContext, device, phone, message, notify);
    }

    /**
     * Only one listener is held at a time. A new one replaces the old, and null stops callbacks
     * for results that have not yet been posted.
     */
    public void setListener(LostStateListener listener) {
        this.mListener = listener;
    }

    /**
     * Every mission started by this class runs through the shared CoreServer instance.
     */
    private void executeMission(Mission mission) {
        CoreServer server = CoreServer.getInstance();
        server.executeMission(mission);
    }

    /**
     * The error methods may receive a null event when a mission finishes without a usable device.
     */
    public interface LostStateListener {

        void onLost(FDevice device);

        void onCancelLost(FDevice device);

        void onLostError(ErrorEvent error);

        void onCancelLostError(ErrorEvent error);
    }
}
