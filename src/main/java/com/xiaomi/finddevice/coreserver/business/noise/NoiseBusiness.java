/*
 * Starts and stops a find-my ringing sound on several kinds of targets: this phone, a remote phone
 * or pad, iPhones, AirPods, track-mode devices addressed by eid, and Bluetooth or watch/band
 * accessories. Each outcome becomes a start, finish or error event for the registered
 * NoiseStateListener objects. Most paths run a Mission through CoreServer or send a command
 * through CmdSender, and their callbacks all funnel into onStartNoise, onFinishNoise and
 * onNoiseError, which post to the main thread. Stops started on the device side arrive through
 * three listeners that are registered once a ring is reported started, and that unregister
 * themselves when the stop comes in. Remote-phone rings are matched by a message id and backed by
 * a delayed poll. A matching push in onPhoneNoiseStatusChange cancels the poll, and a poll that
 * sees a playing state first makes later pushes be ignored.
 */
package com.xiaomi.finddevice.coreserver.business.noise;

import response.ResponseContent;
import response.ResponseSpecResult;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.bluetooth.ble.app.MiuiHeadsetCallback;
import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.data.CommonConfig;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param.SetDeviceConfigParam;
import com.xiaomi.finddevice.coreserver.CoreServer;
import com.xiaomi.finddevice.coreserver.ErrorEvent;
import com.xiaomi.finddevice.coreserver.Mission;
import com.xiaomi.finddevice.coreserver.MissionRunnerManager;
import com.xiaomi.finddevice.coreserver.Task;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.notnowmission.NotNowMission;
import com.xiaomi.finddevice.protocol.DeviceExtensionsKt;
import com.xiaomi.finddevice.protocol.DeviceWithComponent;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.NoiseInfo;
import com.xiaomi.finddevice.v2.RebootClearStorage;

import app.device.common.DeviceChannel;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.device.command.BleDeviceManager;
import app.device.command.ChannelInfo;
import app.device.command.CmdSender;
import app.device.command.KeyInfo;

import app.command.CmdManager;

import app.bluetooth.DeviceFidManager;

import app.proxy.Logger;

import callback.CommandCallback2;
import callback.DeviceCommandListener;
import callback.LyrChannelListener;

import app.device.CommandBuilder;
import app.device.DeviceUtils;

import wearable.protocol.CommandType;
import wearable.protocol.Region;
import wearable.protocol.ResultCode;

import protocol.spec.NoiseRequestSpecParams;
import protocol.spec.RequestSpecParams;

import app.stat.TrackEventParams;

public class NoiseBusiness {
    /**
     * Default ring length in ms (60 000). It is the fallback when a computed remaining time is not
     * positive, and the base from which the legacy-command path subtracts its round trip.
     */
    public static final long DEFAULT_NOISE_TIME = 1 * 60 * 1000;
    /**
     * Delay of 8 000 ms before the poll scheduled by doRemotePhoneNoise fetches the remote
     * device's noise info, in case no matching push has arrived by then.
     */
    private static final long GET_NOISE_INFO_DELAY = 8 * 1000;
    /**
     * Duration of 10 000 ms reported to listeners for iPhone and AirPods rings.
     */
    public static final long IPHONE_NOISE_TIME = 10 * 1000;
    /**
     * Codes handed to NoiseStateListener.onNoiseError. NOISE_CONFLICT covers a conflict or a
     * pushed failed state, and the negative codes come from parseErrorCode, mission results and
     * network errors.
     */
    public static final int NOISE_CONFLICT = 86412;
    public static final int CONNECT_ERROR = -996;
    public static final int PLAY_SOUND_ERROR = -997;
    public static final int NOISE_NETWORK_ERROR = -998;
    public static final int NOISE_ERROR_OTHER = -999;
    public static final String START_NOISE_MSG_ID = "7";
    public static final String STOP_NOISE_MSG_ID = "8";
    /**
     * State strings compared against pushed states and device NoiseInfo. Any other value fires no
     * listener event in either handler.
     */
    private static final String NOISE_STATE_PLAYING = "playing";
    private static final String NOISE_STATE_STOPPED = "stopped";
    private static final String NOISE_STATE_FAILED = "failed";
    //旧版本蓝牙耳机响铃命令相关字段
    private static final int OLD_EAR_PHONE_NOISE_MODE = 9;
    /**
     * Hex payloads chosen by sendOldNoiseCmdToBTDevice. Component "1" takes the LEFT pair, "2" the
     * RIGHT pair and any other id the BOTH pair. The first group is sent to ring and the second
     * group to stop.
     */
    private static final String OLD_EAR_PHONE_NOISE_LEFT = "0101";
    private static final String OLD_EAR_PHONE_NOISE_RIGHT = "0102";
    private static final String OLD_EAR_PHONE_NOISE_BOTH = "0103";
    private static final String OLD_EAR_PHONE_STOP_NOISE_LEFT = "0001";
    private static final String OLD_EAR_PHONE_STOP_NOISE_RIGHT = "0002";
    private static final String OLD_EAR_PHONE_STOP_NOISE_BOTH = "0003";

    /**
     * Lazily created singleton. The first caller's Context supplies the application context that
     * is kept for the whole instance lifetime.
     */
    private static NoiseBusiness sInstance;
    private Context mContext;
    /**
     * Message id returned by DoRemotePhoneMission. onPhoneNoiseStatusChange acts only on pushes
     * carrying this same id, and clears it on a stopped or failed state.
     */
    private String mSeekerNoiseMsgId;
    /**
     * Message id of the ring running on this phone, set by doLocalPhoneNoise. stopPhoneNoise stops
     * only when given the same id, and stopPhoneNoiseAndReport sends it with its report.
     */
    private String mLosterNoiseMsgId;
    private List<NoiseStateListener> mListenerList;
    /**
     * Every listener event is posted through this handler, so listeners always run on the main
     * thread whatever thread the command callback used.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Poll scheduled by doRemotePhoneNoise. It is null when none has been scheduled and is set
     * back to null when the poll finishes.
     */
    private NotNowMission mGetNoiseDelayMission;
    /**
     * Set once the delayed poll has seen a playing state. onPhoneNoiseStatusChange then drops
     * further pushes until doRemotePhoneNoise resets it.
     */
    private boolean mObtainNoiseResult;

    /**
     * Returns the shared instance, creating it on the first call. Context arguments passed on
     * later calls are ignored.
     */
    public static NoiseBusiness getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NoiseBusiness(context);
        }
        return sInstance;
    }

    private NoiseBusiness(Context context) {
        mContext = context.getApplicationContext();
        mListenerList = new ArrayList<>();
    }

    /**
     * Adding the same listener twice has no effect, so each listener receives each event once.
     */
    public void addListener(NoiseStateListener listener) {
        if (!mListenerList.contains(listener)) {
            mListenerList.add(listener);
        }
    }

    public void removeListener(NoiseStateListener listener) {
        mListenerList.remove(listener);
    }

    /**
     * Listener for a stop started on the device, registered after a ring starts in sendNoiseCmd or
     * doTrackModeNoise. On STOP_NOISE_EVENT it finishes the noise for the reporting fid and
     * unregisters itself; other command types leave it registered.
     */
    private final DeviceCommandListener mBTDeviceCommandListener = new DeviceCommandListener() {
        @Override
        public void onDeviceCommand(String address, String fid, RequestSpecParams requestSpecParams, byte[] extra) {
            if (requestSpecParams.getCommandType().equals(CommandType.STOP_NOISE_EVENT)) {
                Logger.info("onDeviceCommand received: " + fid);
                onFinishNoise(fid);
                BleDeviceManager.INSTANCE.removeCommandListener(mBTDeviceCommandListener);
            }
        }
    };

    /**
     * Headset ring-state callback registered by doAirPodsNoise. Only addresses prefixed with
     * RING_FIND_STATE_CHANGE are handled, and the rest of that string is taken as the device MAC.
     */
    private final MiuiHeadsetCallback mIMiuiHeadsetCallback = new MiuiHeadsetCallback.MiuiHeadsetCallbackStub() {
        @Override
        public void refreshStatus(String address, String status) throws RemoteException {
            if (!TextUtils.isEmpty(address) && address.startsWith("RING_FIND_STATE_CHANGE")) {
                Logger.info("refresh status received, address: " + address);
                String mac = address.replace("RING_FIND_STATE_CHANGE", "");
                if (TextUtils.isEmpty(mac)) {
                    Logger.warn("address is null, return");
                    return;
                }
                FDevice device = DeviceListBusiness.getInstance().getDeviceByMac(mac);
                // The noise is finished and the callback unregistered only when the MAC maps to a
                // listed device and status is anything other than "true". For example, status
                // "false" for a known MAC ends the ring.
                boolean isStop = "true".equals(status);
                if (device != null && !isStop) {
                    onFinishNoise(device.getFid());
                    MiuiHeadsetServiceManager.getInstance(mContext).unRegisterRingCallback(mIMiuiHeadsetCallback, mac);
                }
            }
        }
    };

    /**
     * Registered by doIPhoneNoise after a successful ring. On a STOP_NOISE sync command it
     * finishes the matched device's noise, unregisters itself and returns an encrypted SUCCESS
     * reply. Any other command, or an encryption failure, yields null.
     */
    private final LyrChannelListener mLyrChannelListener = new LyrChannelListener() {
        @Override
        public byte[] onChannelSyncCmdReceived(String lryFid, byte[] payload, RequestSpecParams requestSpecParams) {
            try {
                if (requestSpecParams.getCommandType().equals(CommandType.STOP_NOISE)) {
                    Logger.info("onChannelSyncCmdReceived received: " + lryFid);
                    FDevice device = DeviceListBusiness.getInstance().getDeviceByLryFid(lryFid);
                    if (device != null) {
                        onFinishNoise(device.getFid());
                    }
                    // Removed even when no device matches lryFid, so the listener is dropped after
                    // the first stop command it sees.
                    CmdManager.getInstance().removeListener(this);
                    return DeviceChannel.encryptRequest(requestSpecParams, ResultCode.SUCCESS);
                }
            } catch (GeneralSecurityException | IOException e) {
                Logger.info("onChannelSyncCmdReceived error: " + e.getMessage());
            }
            return null;
        }
    };

    /**
     * Rings the iPhone, or stops it when needPlaySound is false, through DoIphoneMission. A
     * SUCCESS ResultCode output picks the start or finish event; any other code or output type
     * becomes CONNECT_ERROR.
     */
    public void doIPhoneNoise(FDevice device, boolean needPlaySound) {
        String taskId = UUID.randomUUID().toString();
        // Component "0" wraps the whole device for event tracking.
        DeviceWithComponent deviceWithComponent = new DeviceWithComponent("0", device);
        TrackEventParams.INSTANCE.trackStart(deviceWithComponent, "noise", taskId);
        DoIphoneMission mission = new DoIphoneMission(new Mission.MissionStateListener() {
            @Override
            public void onMissionError(final Mission mission, final Task lastTask,
                                       final ErrorEvent missionEvent) {
                Logger.warn("doIPhoneNoise mission error, " + missionEvent);
                // Mission errors are dropped without an event or tracking result when no listener
                // is registered.
                if (mListenerList.isEmpty()) {
                    return;
                }
                onNoiseError(device.getFid(), CONNECT_ERROR);
                TrackEventParams.INSTANCE.trackResult(deviceWithComponent, "stop_noise", taskId, "failed",
                        missionEvent.toString());
            }

            @Override
            public void onMissionFinish(final Mission mission, final Task lastTask,
                                        final Object outParams) {
                Logger.warn("doIPhoneNoise finish: ", outParams + " status: " + needPlaySound);
                if (outParams instanceof ResultCode) {
                    if ((ResultCode) outParams == ResultCode.SUCCESS) {
                        if (needPlaySound) {
                            onStartNoise(device.getFid(), IPHONE_NOISE_TIME);
                            // The device's own stop command is listened for only while it rings;
                            // the stop branch below removes the listener again.
                            CmdManager.getInstance().addListener(mLyrChannelListener);
                            TrackEventParams.INSTANCE.trackResult(deviceWithComponent, "noise", taskId, "success", null);
                        } else {
                            onFinishNoise(device.getFid());
                            CmdManager.getInstance().removeListener(mLyrChannelListener);
                            TrackEventParams.INSTANCE.trackResult(deviceWithComponent, "stop_noise", taskId, "success", null);
                        }
                    } else {
                        onNoiseError(device.getFid(), CONNECT_ERROR);
                        TrackEventParams.INSTANCE.trackResult(deviceWithComponent, "stop_noise", taskId, "failed",
                                "connect_error");
                    }
                } else {
                    onNoiseError(device.getFid(), CONNECT_ERROR);
                    TrackEventParams.INSTANCE.trackResult(deviceWithComponent, "stop_noise", taskId, "failed",
                            "connect_error");
                }
            }
        }, mContext, needPlaySound, device);
        CoreServer.getInstance().executeMission(mission);
    }

    /**
     * Starts ringing this phone unless NoiseServiceManager is already running. In that case it
     * returns false and leaves the existing callback and message id untouched; otherwise it
     * replaces the callback, starts the service and remembers msgId for stopPhoneNoise.
     */
    public boolean doLocalPhoneNoise(final String fid, String name, String msgId, final boolean needReport) {
        final NoiseServiceManager manager = NoiseServiceManager.getInstance(mContext);
        if (manager.isServiceRunning()) {
            Logger.warn("noise service is running, noise conflict");
            return false;
        } else {
            manager.setCallback(new NoiseServiceManager.NoiseServiceCallback() {
                @Override
                public void onServiceStarted(long duration) {
                    if (needReport) {
                        // When needReport is set, the start is reported through ReportNoiseMission
                        // with true. stopPhoneNoiseAndReport sends the matching false report
                        // together with the stored id.
                        ReportNoiseMission mission = new ReportNoiseMission(mContext, true, 0, null);
                        CoreServer.getInstance().executeMission(mission);
                    }
                    // Listener events use this phone's own fid from DeviceFidManager, not the fid
                    // argument.
                    onStartNoise(DeviceFidManager.getFid(mContext), duration);
                }

                @Override
                public void onServiceStopped() {
                    onFinishNoise(DeviceFidManager.getFid(mContext));
                }

                @Override
                public void onStartFailed(NoiseServiceManager.FailedReason reason) {
                    // Start failures are only logged, and listeners get no error event.
                    Logger.info("NoiseBusiness", "noise failed: " + reason.name());
                }
            });
            manager.startService(fid, name);
            mLosterNoiseMsgId = msgId;
            return true;
        }
    }

    public void stopLocalPhoneNoise() {
        NoiseServiceManager.getInstance(mContext).stopService();
    }

    /**
     * Stops the service only for the request that started it. With a stored id of "a", an argument
     * of "b" returns false and the service keeps running.
     */
    public boolean stopPhoneNoise(String losterNoiseMsgId) {
        if (!losterNoiseMsgId.equals(mLosterNoiseMsgId)) {
            Logger.warn("loster noise id not equal, return " + losterNoiseMsgId + " : " + mLosterNoiseMsgId);
            return false;
        }
        NoiseServiceManager.getInstance(mContext).stopService();
        return true;
    }

    public void stopPhoneNoiseAndReport() {
        NoiseServiceManager.getInstance(mContext).stopService();
        ReportNoiseMission mission = new ReportNoiseMission(mContext, false, 0, mLosterNoiseMsgId);
        CoreServer.getInstance().executeMission(mission);
    }

    /**
     * Stops the AirPods ring through AirpodsNoiseMission with its play flag set to false.
     * Listeners are told only when the mission's Boolean output is true, and mission errors
     * produce no event.
     */
    public void stopAirPodsNoise(final FDevice device) {
        AirpodsNoiseMission mission = new AirpodsNoiseMission(new Mission.MissionStateListener() {
            @Override
            public void onMissionError(final Mission mission, final Task lastTask,
                                       final ErrorEvent missionEvent) {
            }

            @Override
            public void onMissionFinish(final Mission mission, final Task lastTask,
                                        final Object outParams) {
                if ((Boolean) outParams) {
                    onFinishNoise(device.getFid());
                }
            }
        }, mContext, device.getAccessoryDeviceInfo().getMac(), false);
        CoreServer.getInstance().executeMission(mission);
    }

    /**
     * Rings AirPods. A true output reports a 10 s start and registers the headset callback to
     * catch the stop; a false output reports NOISE_ERROR_OTHER.
     */
    public void doAirPodsNoise(final FDevice device) {
        AirpodsNoiseMission mission = new AirpodsNoiseMission(new Mission.MissionStateListener() {
            @Override
            public void onMissionError(final Mission mission, final Task lastTask,
                                       final ErrorEvent missionEvent) {
            }

            @Override
            public void onMissionFinish(final Mission mission, final Task lastTask,
                                        final Object outParams) {
                if ((Boolean) outParams) {
                    onStartNoise(device.getFid(), IPHONE_NOISE_TIME);
                    // A registration failure is only logged, because the ring has already been
                    // reported as started.
                    try {
                        MiuiHeadsetServiceManager.getInstance(mContext).registerRingCallback(mIMiuiHeadsetCallback, device.getAccessoryDeviceInfo().getMac());
                    } catch (Exception e) {
                        Logger.warn("registerRingCallback failed: " + e);
                    }
                } else {
                    onNoiseError(device.getFid(), NOISE_ERROR_OTHER);
                }
            }
        }, mContext, device.getAccessoryDeviceInfo().getMac(), true);
        CoreServer.getInstance().executeMission(mission);
    }

    /**
     * Sends a session noise command over the BLE channel to the single eid, filed under key 0 of
     * the eid map. The request's duration in seconds is reported in ms, so a duration of 30 is
     * reported as 30 000.
     */
    public void doTrackModeNoise(String deviceId, String eid) {
        String channelId = "channel_ble";
        HashMap<Integer, HashSet<String>> eidMap = new HashMap<>();
        HashSet<String> eidList = new HashSet<>(Collections.singletonList(eid));
        eidMap.put(0, eidList);
        final NoiseRequestSpecParams noiseRequestSpec = (NoiseRequestSpecParams) CommandBuilder.buildSessionNoise((byte)Integer.parseInt("0"));
        CmdSender.INSTANCE.sendCmd(new ChannelInfo(channelId, deviceId, ""), false, new KeyInfo(), false, eidMap, false, noiseRequestSpec, new CommandCallback2() {

            @Override
            public void onCommandResponse(String mac, String fid, ResponseSpecResult responseSpecResult, byte[] attachment) {
                Logger.info("onStartTrackNosie");
                // Any response counts as a start here. The stop listener is added so that a stop
                // from the device is picked up.
                BleDeviceManager.INSTANCE.addCommandListener(mBTDeviceCommandListener);
                onStartNoise(fid, noiseRequestSpec.getDuration() * 1000L);
            }

            @Override
            public void onErrCode(String mac, String fid,
                                      Long nonce, Integer errorCode, String errMsg) {
                // 查找错误，提示用户
                Logger.info("noise error, errorCode is " + errorCode + ", errorMsg is " + errMsg);
                // parseErrorCode maps the raw code to CONNECT_ERROR or PLAY_SOUND_ERROR.
                onNoiseError(fid, parseErrorCode(errorCode));
            }
        });
    }

    /**
     * Stop counterpart of doTrackModeNoise with the same channel and eid map. autoDisConnect is
     * passed through to CmdSender, any response finishes the noise, and errors fire no event.
     */
    public void stopTrackModeNoise(String deviceId, String eid, boolean autoDisConnect) {
        String channelId = "channel_ble";
        HashMap<Integer, HashSet<String>> eidMap = new HashMap<>();
        HashSet<String> eidList = new HashSet<>(Collections.singletonList(eid));
        eidMap.put(0, eidList);
        CmdSender.INSTANCE.sendCmd(new ChannelInfo(channelId, deviceId, ""), false, new KeyInfo(), false, eidMap, autoDisConnect, CommandBuilder.buildSessionStopNoise((byte)Integer.parseInt("0")), new CommandCallback2() {

            @Override
            public void onCommandResponse(String mac, String fid, ResponseSpecResult responseSpecResult, byte[] attachment) {
                onFinishNoise(fid);
            }

            @Override
            public void onErrCode(String mac, String fid,
                                      Long nonce, Integer errorCode, String errMsg) {

            }
        });
    }

    /**
     * 蓝牙设备，支持新版FindMy
     */
    public void doBluetoothDeviceNoise(DeviceWithComponent targetDevice) {
        String taskId = UUID.randomUUID().toString();
        // Legacy-mode devices take the old config-command path; all others first need signed
        // parameters from GetBluetoothNoiseParamMission.
        boolean isSupportNewFindMy = isSupportNewFind(targetDevice);
        Logger.info("doBluetoothDeviceNoise, component=" + targetDevice.getComponentId() + ", supportNewFindMy=" + isSupportNewFindMy);
        TrackEventParams.INSTANCE.trackStart(targetDevice, "noise", taskId);

        // 不支持新版FindMy将使用旧版指令
        if (!isSupportNewFindMy) {
            sendOldNoiseCmdToBTDevice(targetDevice, true, taskId);
        } else {
            //获取蓝牙设备签名参数，并发送响铃命令
            GetBluetoothNoiseParamMission mission = new GetBluetoothNoiseParamMission(
                    new Mission.MissionStateListener() {
                        @Override
                        public void onMissionError(Mission mission, Task task, ErrorEvent errorEvent) {
                        }

                        @Override
                        public void onMissionFinish(Mission mission, Task task, Object out) {
                            // A null mission output yields neither a listener event nor a tracking
                            // result.
                            if (out != null) {
                                BluetoothDeviceNoiseParam param = (BluetoothDeviceNoiseParam) out;
                                sendNoiseCmd(targetDevice, param, true, taskId);
                            }
                        }
                    }, targetDevice, true, false);
            CoreServer.getInstance().executeMission(mission);
        }
    }

    /**
     * Same flow as doBluetoothDeviceNoise, but it always goes through GetLryNoiseParamMission.
     * isSupportNewFindMy is computed only for the log line.
     */
    public void doLryDeviceNoise(DeviceWithComponent targetDevice) {
        String taskId = UUID.randomUUID().toString();
        boolean isSupportNewFindMy = isSupportNewFind(targetDevice);
        Logger.info("doLryDeviceNoise, component=" + targetDevice.getComponentId() + ", supportNewFindMy=" + isSupportNewFindMy);
        TrackEventParams.INSTANCE.trackStart(targetDevice, "noise", taskId);

        //获取lite Server签名参数，并发送响铃命令
        GetLryNoiseParamMission mission = new GetLryNoiseParamMission(
                new Mission.MissionStateListener() {
                    @Override
                    public void onMissionError(Mission mission, Task task, ErrorEvent errorEvent) {
                    }

                    @Override
                    public void onMissionFinish(Mission mission, Task task, Object out) {
                        if (out != null) {
                            LryDeviceNoiseParam param = (LryDeviceNoiseParam) out;
                            sendNoiseCmd(targetDevice, param, true, taskId);
                        }
                    }
                }, targetDevice, true, false);
        CoreServer.getInstance().executeMission(mission);
    }

    /**
     * Asks a remote phone or pad to ring or stop. The outcome arrives later, either as a push to
     * onPhoneNoiseStatusChange or through the delayed poll scheduled when the mission finishes.
     */
    public void doRemotePhoneNoise(final FDevice device, final boolean needPlaySound) {
        // Reset so that the next push or poll result for this request is accepted.
        mObtainNoiseResult = false;
        DoRemotePhoneMission mission = new DoRemotePhoneMission(new Mission.MissionStateListener() {
            @Override
            public void onMissionError(final Mission mission, final Task lastTask,
                                       final ErrorEvent missionEvent) {
                Logger.warn("NoiseBusiness mission error, " + missionEvent);
                if (mListenerList.isEmpty()) {
                    return;
                }
                Exception e = missionEvent.exception;
                // Only conflict and network exceptions reach listeners; other errors are only
                // logged.
                if (e instanceof NoiseConflictException) {
                    onNoiseError(device.getFid(), NOISE_CONFLICT);
                } else if (e instanceof NetworkException) {
                    onNoiseError(device.getFid(), NOISE_NETWORK_ERROR);
                }
            }

            @Override
            public void onMissionFinish(final Mission mission, final Task lastTask,
                                        final Object outParams) {
                Logger.warn("doRemotePhoneNoise finish: ", (String) outParams + " status: " + needPlaySound);
                // The message id is stored only for ring requests, so a stop request keeps the
                // previous id.
                if (outParams != null && needPlaySound) {
                    mSeekerNoiseMsgId = (String) outParams;
                }
                // Scheduled for both ring and stop requests; the field always holds the newest
                // poll.
                mGetNoiseDelayMission = startGetPhoneNoiseInfoDelayMission(mContext, device);
            }
        }, mContext, needPlaySound, device);
        CoreServer.getInstance().executeMission(mission);
    }

    /**
     * 发送主动停止响铃指令
     */
    public void stopDeviceNoise(DeviceWithComponent targetDevice, boolean isDisconnect) {
        String taskId = UUID.randomUUID().toString();
        TrackEventParams.INSTANCE.trackStart(targetDevice, "stop_noise", taskId);

        boolean isSupportNewFindMy = isSupportNewFind(targetDevice);
        Logger.info("stopDeviceNoise, component=" + targetDevice.getComponentId() + ", supportNewFindMy=" + isSupportNewFindMy);

        // 不支持新版FindMy，发送旧指令
        if (!isSupportNewFindMy) {
            sendOldNoiseCmdToBTDevice(targetDevice, false, taskId);
            return;
        } else {
            // 获取参数的任务仍在运行时，取消该任务并断开连接
            boolean isCancel = MissionRunnerManager.getInstance()
                    .cancelMission(GetBluetoothNoiseParamMission.class.getSimpleName());
            if (isCancel) {
                Logger.info("cancel stop mission success");
                //断开连接
                CmdSender.INSTANCE.disconnect("channel_ble", targetDevice.getDevice().getFid());
                return;
            }
        }

        Mission.MissionStateListener l =  new Mission.MissionStateListener() {
            @Override
            public void onMissionError(Mission mission, Task task, ErrorEvent errorEvent) {
                Logger.warn("stopDeviceNoise mission error: " + errorEvent);
            }

            @Override
            public void onMissionFinish(Mission mission, Task task, Object out) {
                // The mission output must be a BaseNoiseParam; anything else is logged and no stop
                // is sent.
                if (out instanceof BaseNoiseParam) {
                    sendNoiseCmd(targetDevice, (BaseNoiseParam) out, false, taskId);
                } else {
                    Logger.warn("stopDeviceNoise error, outParams is not BaseNoiseParam: " + out);
                }
            }
        };

        Mission mission = null;
        // Watch or band devices get their stop parameters from GetLryNoiseParamMission and all
        // others from GetBluetoothNoiseParamMission. isDisconnect is forwarded to either one.
        if (DeviceExtensionsKt.isWatchOrBand(targetDevice)) {
            mission = new GetLryNoiseParamMission(l, targetDevice, false, isDisconnect);
        } else {
            mission = new GetBluetoothNoiseParamMission(l, targetDevice, false, isDisconnect);
        }
        CoreServer.getInstance().executeMission(mission);
    }

    /**
     * Builds the one-entry legacy config payload for the component and sends it through
     * sendLegacyCmd. A response becomes a start or finish event. A ring error becomes a listener
     * error, while a stop error is only tracked.
     */
    private void sendOldNoiseCmdToBTDevice(final DeviceWithComponent deviceWithComponent, boolean isNoise, final String taskId) {
        String component = deviceWithComponent.getComponentId();
        String noiseStr = null;
        if (component.equals("1")) {
            noiseStr = isNoise ? OLD_EAR_PHONE_NOISE_LEFT : OLD_EAR_PHONE_STOP_NOISE_LEFT;
        } else if (component.equals("2")) {
            noiseStr = isNoise ? OLD_EAR_PHONE_NOISE_RIGHT : OLD_EAR_PHONE_STOP_NOISE_RIGHT;
        } else {
            noiseStr = isNoise ? OLD_EAR_PHONE_NOISE_BOTH : OLD_EAR_PHONE_STOP_NOISE_BOTH;
        }
        CommonConfig[] params = buildOldDeviceConfigParam(OLD_EAR_PHONE_NOISE_MODE, noiseStr);
        SetDeviceConfigParam param = new SetDeviceConfigParam(params);
        // The send time is recorded so that the reported ring length excludes the round trip.
        final long sendTime = SystemClock.elapsedRealtime();
        CmdSender.INSTANCE.sendLegacyCmd(new ChannelInfo(deviceWithComponent.getDevice().getFid(), deviceWithComponent.getDevice().getAccessoryDeviceInfo().getMac()), 242, param, new CommandCallback() {
            @Override
            public void onCommandResponse(BluetoothDeviceExt device, CommandBase baseResponse) {
                if (isNoise) {
                    // The remaining time is DEFAULT_NOISE_TIME minus the time elapsed since
                    // sending. For example, a reply after 1 500 ms reports 58 500 ms.
                    onStartNoise(DeviceExtensionsKt.getFidOrDid(deviceWithComponent),
                            (DEFAULT_NOISE_TIME - (SystemClock.elapsedRealtime() - sendTime)));
                    TrackEventParams.INSTANCE.trackResult(deviceWithComponent, "noise", taskId, "success", null);
                } else {
                    onFinishNoise(DeviceExtensionsKt.getFidOrDid(deviceWithComponent));
                    TrackEventParams.INSTANCE.trackResult(deviceWithComponent, "stop_noise", taskId, "success", null);
                }
            }

            @Override
            public void onErrCode(BluetoothDeviceExt device, BaseError error) {
                if (isNoise) {
                    Logger.warn("noise error, msg is " + error.getMessage());
                    onNoiseError(DeviceExtensionsKt.getFidOrDid(deviceWithComponent), parseErrorCode(error.getCode()));
                    TrackEventParams.INSTANCE.trackResult(deviceWithComponent, "noise", taskId, "failed",
                            error.getMessage());
                } else {
                    TrackEventParams.INSTANCE.trackResult(deviceWithComponent, "stop_noise", taskId, "failed",
                            error.getMessage());
                }
            }
        });
    }

    /**
     * 设置旧版本蓝牙设备命令参数
     *
     * @param command 命令 号
     * @param params  具体功能序号
     * @return configs 蓝牙耳机设置序号
     */
    private CommonConfig[] buildOldDeviceConfigParam(int command, String params) {
        CommonConfig[] configs = new CommonConfig[1];
        byte[] cmd = hexStringToBytes(params);
        // The first CommonConfig argument is the payload length plus 2, for example 4 for a
        // two-byte payload.
        CommonConfig commonConfig = new CommonConfig(cmd.length + 2, command, cmd);
        configs[0] = commonConfig;
        return configs;
    }

    /**
     * Converts each pair of hex digits into one byte, high nibble first, so "ab12" gives {0xAB,
     * 0x12}. The input is expected to hold an even number of hex digits, since an odd length makes
     * charAt(i + 1) throw.
     */
    private byte[] hexStringToBytes(String hexString) {
        int len = hexString.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }
        return bytes;
    }

    /**
     * Cancels the pending poll by its mission name and does nothing when no poll was ever
     * scheduled. The field itself is reset only when the poll finishes.
     */
    public void cancelGetPhoneNoiseInfoDelayMission() {
        if (mGetNoiseDelayMission == null) {
            return;
        }
        Logger.info("cancelGetPhoneNoiseInfoDelayMission");
        CoreServer.getInstance().cancelNotNowMission(mGetNoiseDelayMission.getMissionName(), false);
    }

    /**
     * Schedules DelayGetNoiseInfoMission with GET_NOISE_INFO_DELAY and returns it so it can be
     * cancelled. Its FDevice output is passed to onDetailDeviceChange, and a null output is only
     * logged.
     */
    private NotNowMission startGetPhoneNoiseInfoDelayMission(Context context, final FDevice targetDevice) {
        DelayGetNoiseInfoMission delayMission = new DelayGetNoiseInfoMission(new Mission.MissionStateListener() {
            @Override
            public void onMissionError(Mission mission, Task task, ErrorEvent errorEvent) {

            }

            @Override
            public void onMissionFinish(Mission mission, Task task, Object out) {
                mGetNoiseDelayMission = null;
                if (out == null) {
                    Logger.warn("startGetPhoneNoiseInfoDelayMission result is null");
                } else {
                    onDetailDeviceChange((FDevice) out);
                }
            }
        }, GET_NOISE_INFO_DELAY, context, targetDevice);
        CoreServer.getInstance().executeNotNowMission(delayMission);
        return delayMission;
    }

    /**
     * True only when Bluetooth is available and on, and a bonded device with the accessory's MAC
     * is reported connected by DeviceUtils. The first bonded address that matches decides the
     * result.
     */
    public boolean isAirpodsConnect(FDevice device) {
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return false;
        }
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            //蓝牙开关没打开
            return false;
        }
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice bondDevice : bondedDevices) {
            if (bondDevice.getAddress().equals(device.getAccessoryDeviceInfo().getMac())) {
                return DeviceUtils.isDeviceConnected(bondDevice);
            }
        }
        return false;
    }

    /**
     * True only when the device and its accessory info are present and the accessory is not in
     * legacy mode; a null at any level counts as legacy.
     */
    private boolean isSupportNewFind(DeviceWithComponent deviceWithComponent) {
        if (deviceWithComponent != null && deviceWithComponent.getDevice() != null
                && deviceWithComponent.getDevice().getAccessoryDeviceInfo() != null
                && !deviceWithComponent.getDevice().getAccessoryDeviceInfo().isLegacyMode()) {
            return true;
        } else {
            return false;
        }
    }

    // 按组件检查各部位的响应结果是否成功
    private boolean isSpecResponseSuccess(String compId, ResponseSpecResult result) {
        Logger.info("parseSpecResponse: compId: " + compId + ", result: " + result);
        Map<Region, ResponseContent> contents = result.getResponseMap();
        if (contents == null || contents.isEmpty()) {
            return true;
        }
        switch (compId) {
            case "0":
                for (ResponseContent content : contents.values()) {
                    if (content.getResponseCode() == ResultCode.SUCCESS) {
                        return true;
                    }
                }
                return false;
            case "1": {
                ResponseContent left = contents.get(Region.LEFT);
                if (left == null) {
                    Logger.info("response content null, : " + compId);
                    return true;
                }
                return left.getResponseCode() == ResultCode.SUCCESS;
            }
            case "2": {
                ResponseContent right = contents.get(Region.RIGHT);
                if (right == null) {
                    Logger.info("response content null, : " + compId);
                    return true;
                }
                return right.getResponseCode() == ResultCode.SUCCESS;
            }
            case "3": {
                ResponseContent left = contents.get(Region.LEFT);
                ResponseContent right = contents.get(Region.RIGHT);
                if (left == null && right == null) {
                    Logger.info("response content null, : " + compId);
                    return true;
                }
                boolean leftSuccess = left != null && left.getResponseCode() == ResultCode.SUCCESS;
                boolean rightSuccess = right != null && right.getResponseCode() == ResultCode.SUCCESS;
                return leftSuccess || rightSuccess;
            }
            case "4":
            case "5":
            case "6": {
                ResponseContent box = contents.get(Region.BOX);
                if (box == null) {
                    Logger.info("response content null, : " + compId);
                    return true;
                }
                return box.getResponseCode() == ResultCode.SUCCESS;
            }
            default:
                Logger.info("unknown compId: " + compId);
                return true;
        }
    }

    /**
     * Handles a pushed state for a remote ring. Device info is updated on every push, but
     * listeners hear only pushes whose id matches mSeekerNoiseMsgId while no poll result has been
     * taken.
     */
    public void onPhoneNoiseStatusChange(String noiseState, long endTime, String targetFid, String noiseMsgId) {
        Logger.info("onPhoneNoiseStatusChange, noiseStatus:" + noiseState
                + ", targetFid:" + targetFid + ", noiseMsgId:" + noiseMsgId);
        NoiseInfo noiseInfo = new NoiseInfo(noiseState, endTime, SystemClock.elapsedRealtime());
        DeviceListBusiness.getInstance().updatePhoneOrPadLocalInfo(targetFid, noiseInfo);
        if (mSeekerNoiseMsgId == null || (!mSeekerNoiseMsgId.equals(noiseMsgId))) {
            Logger.warn("seeker noise msgId not equals push msgId, return " + mSeekerNoiseMsgId
                    + "," + noiseMsgId);
            return;
        }

        if (mObtainNoiseResult){
            Logger.warn("has obtain result, return");
            return;
        }
        // A matching push makes the delayed poll unnecessary.
        cancelGetPhoneNoiseInfoDelayMission();
        if (mListenerList.isEmpty()) {
            Logger.warn("not listener, return.");
            return;
        }
        if (NOISE_STATE_PLAYING.equals(noiseState)) {
            Logger.info("change to playing..");
            long duration = calculateDuration(endTime);
            // Fallback when the end time has already passed; for example, a computed -2 000 ms
            // becomes 60 000.
            if (duration <= 0) {
                duration = DEFAULT_NOISE_TIME;
            }
            onStartNoise(targetFid, duration);
        } else if (NOISE_STATE_STOPPED.equals(noiseState)) {
            // Clearing the id makes later pushes for the finished request fail the id check above.
            mSeekerNoiseMsgId = null;
            Logger.info("change to stop..");
            onFinishNoise(targetFid);
        } else if (NOISE_STATE_FAILED.equals(noiseState)) {
            mSeekerNoiseMsgId = null;
            Logger.info("change to finish");
            // A failed state reaches listeners as NOISE_CONFLICT.
            onNoiseError(targetFid, NoiseBusiness.NOISE_CONFLICT);
        }
    }

    /**
     * Estimates the remaining ring time by shifting cloudTime forward by the time elapsed since
     * firstRequestTime. For example, cloudTime 1 000 000, a first request at 5 000 and now at 20
     * 000 give 1 015 000, so an end time of 1 060 000 leaves 45 000 ms. A negative result means
     * the end has passed.
     */
    public long calculateDuration(long calendarTime) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long firstRequestTime = RebootClearStorage.getFirstRequestTime(mContext);
        long cloudTime = RebootClearStorage.getCloudTime(mContext);
        long duration = calendarTime - (elapsedRealtime - firstRequestTime + cloudTime);
        Logger.info("elapsedRealtime is " + elapsedRealtime
                + "; first request time is " + firstRequestTime
                + "; cloud time is " + cloudTime
                + "; duration is " + duration);
        return duration;
    }

    /**
     * Handles the device returned by the delayed poll. Missing component info means no noise and
     * finishes it. A playing state marks the result as obtained and reports the remaining time,
     * with a 52 000 ms fallback; other states fire nothing.
     */
    private void onDetailDeviceChange(FDevice device) {
        NoiseInfo noiseInfo = null;

        if (device.getComponentInfo() != null && !device.getComponentInfo().isEmpty()) {
            noiseInfo = DeviceExtensionsKt.getCurrentComponentInfo(device).getNoiseInfo();
        }
        Logger.info("onDeviceChanged, noise info:" + noiseInfo);
        if (noiseInfo == null) {
            onFinishNoise(device.getFid());
        } else {
            String noiseStatus = noiseInfo.getNoiseStatus();
            if (noiseStatus.equals(NOISE_STATE_PLAYING)) {
                mObtainNoiseResult = true;
                long duration = calculateDuration(noiseInfo.getEndTime());
                if (duration <= 0) {
                    duration = 52 * 1000;
                }
                onStartNoise(device.getFid(), duration);
            }
        }
    }

    /**
     * Posted to the main looper so listeners run there whatever the calling thread; the duration
     * is in ms.
     */
    private void onStartNoise(final String fid, final long duration) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NoiseStateListener l : mListenerList) {
                    l.onStartNoise(fid, duration);
                }
            }
        });
    }

    private void onFinishNoise(final String fid) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // a copy: a listener may remove itself when told (the watch seeker does)
                for (NoiseStateListener l : new ArrayList<>(mListenerList)) {
                    l.onFinishNoise(fid);
                }
            }
        });
    }

    /**
     * Like onFinishNoise, this iterates over a copy so a listener may remove itself during the
     * callback.
     */
    private void onNoiseError(final String fid, final int error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NoiseStateListener l : new ArrayList<>(mListenerList)) {
                    l.onNoiseError(fid, error);
                }
            }
        });
    }

    /**
     * Sends a signed ring or stop built from noiseParam. A ring counts as started only when the
     * overall code is SUCCESS and isSpecResponseSuccess accepts the component's regions. The stop
     * listener is then added, and the request's duration is reported in ms.
     */
    private void sendNoiseCmd(DeviceWithComponent deviceWithComponent, BaseNoiseParam noiseParam, boolean isRing, String taskId) {
        ChannelInfo channelInfo = noiseParam.createChannelInfo(deviceWithComponent);
        if (channelInfo == null) {
            Logger.warn("sendNoiseCmd error, channelInfo is null");
            TrackEventParams.INSTANCE.trackResult(deviceWithComponent, isRing? "noise" : "stop_noise", taskId, "failed",
                    "channelInfo null");
            return;
        }
        CmdSender.INSTANCE.sendCmd(channelInfo,
                noiseParam.isLite,
                noiseParam.keyInfo,
                noiseParam.isBinaural,
                noiseParam.eidMap,
                noiseParam.autoDisconnect,
                noiseParam.requestSpecParams, new CommandCallback2() {
                    @Override
                    public void onCommandResponse(String mac, String fid, ResponseSpecResult responseSpecResult, byte[] attachment) {
                        if (isRing) {
                            if (responseSpecResult != null && responseSpecResult.getResponseCode() == ResultCode.SUCCESS &&
                                    isSpecResponseSuccess(deviceWithComponent.getComponentId(), responseSpecResult)) {
                                BleDeviceManager.INSTANCE.addCommandListener(mBTDeviceCommandListener);
                                onStartNoise(DeviceExtensionsKt.getFidOrDid(deviceWithComponent), ((NoiseRequestSpecParams)noiseParam.requestSpecParams).getDuration() * 1000L);
                                TrackEventParams.INSTANCE.trackResult(deviceWithComponent, "noise", taskId, "success", null);
                            } else {
                                Logger.info("PCF_ noise error, responseSpecResult is " + responseSpecResult);
                                onNoiseError(DeviceExtensionsKt.getFidOrDid(deviceWithComponent), PLAY_SOUND_ERROR);
                                TrackEventParams.INSTANCE.trackResult(deviceWithComponent, "noise", taskId, "failed",
                                        responseSpecResult == null ? "unknown error" : responseSpecResult.toString());
                            }
                        } else {
                            // For a stop, any response finishes the noise, whatever its result
                            // code.
                            onFinishNoise(DeviceExtensionsKt.getFidOrDid(deviceWithComponent));
                            TrackEventParams.INSTANCE.trackResult(deviceWithComponent, "stop_noise", taskId, "success", null);
                        }
                    }

                    @Override
                    public void onErrCode(String mac, String fid,
                                              Long nonce, Integer errorCode, String errMsg) {
                        // A ring error reaches listeners as a mapped error code. A stop error is
                        // only tracked, so listeners keep their ringing state.
                        if (isRing) {
                            Logger.info("PCF_ noise error, errorCode is " + errorCode + ", errorMsg is " + errMsg);
                            onNoiseError(DeviceExtensionsKt.getFidOrDid(deviceWithComponent), parseErrorCode(errorCode));
                            TrackEventParams.INSTANCE.trackResult(deviceWithComponent, "noise", taskId, "failed",
                                    errMsg);
                        } else {
                            TrackEventParams.INSTANCE.trackResult(deviceWithComponent, "stop_noise", taskId, "failed",
                                    errMsg);
                        }
                    }
                });
    }

    // 连接类错误码归为 CONNECT_ERROR，其余归为 PLAY_SOUND_ERROR
    private int parseErrorCode(int errorCode) {
        // For example, -6002 maps to CONNECT_ERROR, while any code outside the seven listed, such
        // as -6003, maps to PLAY_SOUND_ERROR.
        if (errorCode != -6001 && errorCode != -6002 && errorCode != -6006 && errorCode != -6007
                && errorCode != -6009 && errorCode != -6010 && errorCode != -6011) {
            return PLAY_SOUND_ERROR;
        }
        return CONNECT_ERROR;
    }


    /**
     * Looked for in the ErrorEvent of doRemotePhoneNoise's mission, where it is reported as
     * NOISE_NETWORK_ERROR.
     */
    public static class NetworkException extends RuntimeException {
    }

    /**
     * Looked for in the ErrorEvent of doRemotePhoneNoise's mission, where it is reported as
     * NOISE_CONFLICT.
     */
    public static class NoiseConflictException extends RuntimeException {
    }
}
