/*
 * Sends erase-data and cancel-erase commands for a device through the core server, and reports
 * each outcome to one registered listener on the main thread. Each send method builds a fresh
 * mission. That mission's callback treats a response as success only when it is a non-empty list
 * whose first item is an FDevice. It then updates the local device list with that device before
 * posting the success callback. Errors are logged and posted as error callbacks. One shared
 * instance holds the application context and the listener, and setListener may swap the listener
 * at any time.
 */
package com.xiaomi.finddevice.coreserver.business.wipe;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.proxy.Logger;

import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.Business;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.protocol.FDevice;

import java.util.List;

public class EraseDataBusiness implements Business {
    /**
     * Volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile EraseDataBusiness sInstance;
    /**
     * Bound to the main looper, so listener methods run on the main thread whatever thread the
     * mission callbacks arrive on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private EraseDataStateListener mListener;
    private Context mContext;

    private EraseDataBusiness(Context context) {
        // The application context is kept so the singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used, because later calls return the existing instance.
     */
    public static EraseDataBusiness getInstance(Context context) {
        if (sInstance == null) {
            synchronized (EraseDataBusiness.class) {
                if (sInstance == null) {
                    sInstance = new EraseDataBusiness(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 创建取消擦除Mission
     */
    public Mission createCancelCommandMission(FDevice device) {
        return new CancelEraseMission(new Mission.MissionStateListener() {
            @Override
            public void onMissionError(Mission mission, Task task, ErrorEvent error) {
                Logger.log("CancelCommandBusiness sendCancelCommand error: " + error);
                // The null check runs now, and the posted lambda reads mListener again later, so a
                // listener cleared in between is still called only if set again.
                if (mListener != null) {
                    mMainHandler.post(() -> {
                        EraseDataStateListener listener = mListener;
                        if (listener != null) {
                            listener.onCancelEraseError(error);
                        }
                    });
                }
            }

            @Override
            public void onMissionFinish(Mission mission, Task task, Object response) {
                // Any other response shape is dropped silently: a non-list, an empty list, or a
                // list whose first item is not an FDevice. For example, an empty list returns here
                // and the listener hears nothing, neither success nor error.
                if (response instanceof List) {
                    List<?> result = (List<?>) response;
                    if (result.isEmpty() || !(result.get(0) instanceof FDevice))
                        return;
                    FDevice device = (FDevice) result.get(0);
                    // The local device list is updated before the callback is posted, so a
                    // listener reading that list sees the new device state.
                    DeviceListBusiness.getInstance().localUpdateDevice(device);
                    Logger.log("LostBusiness createCancelCommandMission finish: " + device);
                    if (mListener != null) {
                        mMainHandler.post(() -> {
                            EraseDataStateListener listener = mListener;
                            if (listener != null) {
                                listener.onCancelErase(device);
                            }
                        });
                    }
                }
            }
        }, mContext, device);
    }

    /**
     * 创建擦除数据Mission
     */
    public Mission createEraseDataCommandMission(FDevice device, String phoneNumber) {
        return new EraseDataMission(new Mission.MissionStateListener() {
            @Override
            public void onMissionError(Mission mission, Task task, ErrorEvent error) {
                Logger.log("EraseDataBusiness sendEraseDataCommand error: " + error);
                if (mListener != null) {
                    mMainHandler.post(() -> {
                        EraseDataStateListener listener = mListener;
                        if (listener != null) {
                            listener.onEraseDataError(error);
                        }
                    });
                }
            }

            @Override
            public void onMissionFinish(Mission mission, Task task, Object response) {
                if (response instanceof List) {
                    List<?> result = (List<?>) response;
                    // As in the cancel path, an unexpected response ends here with no callback at
                    // all.
                    if (result.isEmpty() || !(result.get(0) instanceof FDevice))
                        return;
                    FDevice device = (FDevice) result.get(0);
                    DeviceListBusiness.getInstance().localUpdateDevice(device);
                    Logger.log("LostBusiness sendLostCommand finish: " + device);
                    if (mListener != null) {
                        mMainHandler.post(() -> {
                            EraseDataStateListener listener = mListener;
                            if (listener != null) {
                                listener.onEraseData(device);
                            }
                        });
                    }
                }
            }
        }, mContext, device, phoneNumber);
    }

    /**
     * 执行取消擦除
     */
    public void sendCancelCommand(FDevice device) {
        // Each call builds a new mission, so two calls run as two independent missions.
        executeMission(createCancelCommandMission(device));
    }

    /**
     * 执行发送擦除
     */
    public void sendEraseDataCommand(FDevice device, String phoneNumber) {
        executeMission(createEraseDataCommandMission(device, phoneNumber));
    }

    /**
     * The posted callbacks read this field when they run, so a listener set here also receives
     * results from missions already in flight.
     */
    public void setListener(EraseDataStateListener listener) {
        mListener = listener;
    }

    private void executeMission(Mission mission) {
        // Execution and threading of the mission are left to the core server.
        CoreServer.getInstance().executeMission(mission);
    }

    /**
     * Every method is called on the main thread, through the main-looper handler.
     */
    public interface EraseDataStateListener {
        void onCancelErase(FDevice s);

        void onCancelEraseError(ErrorEvent errorEvent);

        void onEraseData(FDevice device);

        void onEraseDataError(ErrorEvent errorEvent);
    }
}
