/*
 * Sends device commands and fans link events out to listeners. Outgoing commands try a direct BLE
 * send first. If that is not taken, they go through a ready channel manager, or else start a BLE
 * connect that carries the command. Work that connects, from autoConnect and sendCmdBle, is posted
 * to one HandlerThread, so it runs there in the order it was posted. Connect, disconnect and RSSI
 * events are delivered to two groups: per-command-type listeners in commandListeners and general
 * listeners in connectStateListeners. Both groups are copied before the callbacks run.
 */
package app.device.command;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import app.command.ChannelCmdManager;
import app.command.ChannelFactory;
import app.command.MmaCommandManager;

import app.proxy.Logger;

import ble2.BleConnManager;

import protocol.spec.RequestSpecParams;

import callback.AbstractManager;
import callback.CommandCallback2;

import wearable.protocol.CommandType;
import wearable.protocol.Region;

import app.device.CommandBuilder;
import app.device.DeviceUtils;

@RequiresApi(api = Build.VERSION_CODES.P)
public class CmdSender {
    /**
     * Of the channel names below, only CHANNEL_BLE is compared or assigned in this class; the
     * others are only declared here.
     */
    public static final String TAG = "CmdSender";
    public static final String CHANNEL_BLE = "channel_ble";
    public static final String CHANNEL_MMA = "channel_mma";
    public static final String CHANNEL_IOT = "channel_iot";

    public static final String CHANNEL_LYR_WATCH = "channel_lyr_watch";
    public static final String CHANNEL_LYR_IPHONE = "channel_lyr_iphone";
    public static final String CHANNEL_BINDER = "channel_binder";

    /**
     * Built at class load, so the handler thread below is started as soon as CmdSender is first
     * used.
     */
    public static final CmdSender INSTANCE = new CmdSender();

    /**
     * Each constructor call assigns this handler; autoConnect and sendCmdBle post their connect
     * work to it, so connects run one at a time on the "CmdSender" thread.
     */
    public static Handler handler;

    /**
     * Keyed by command type code, so put replaces any earlier listener for the same code and each
     * type keeps at most one; the concurrent map lets notify methods copy its values while other
     * threads add entries.
     */
    public final ConcurrentHashMap<Integer, AbstractManager> commandListeners = new ConcurrentHashMap<>();

    /**
     * Not thread-safe by itself; every access synchronizes on the list, and duplicates may be
     * stored because add does not check membership.
     */
    public final List<AbstractManager> connectStateListeners = new ArrayList<>();

    public CmdSender() {
        HandlerThread handlerThread = new HandlerThread("CmdSender");
        // The thread must be started before getLooper, which waits for the looper of a live thread
        // but returns null for one that was never started.
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        handler = new Handler(looper);
        Logger.info(TAG,"---CmdSender init---");
    }

    /**
     * 添加连接状态监听，任何ble2 state回调都能收到
     *
     * @param connectStateListener
     */
    public void addConnectStateListener(AbstractManager connectStateListener) {
        Logger.info(TAG, "addConnectStateListener listener: " + connectStateListener);
        // A null listener is logged and then ignored, so the list never holds null.
        if (connectStateListener == null){
            return;
        }
        synchronized (connectStateListeners) {
            connectStateListeners.add(connectStateListener);
        }
    }

    /**
     * 后台自动连接设备并获取设备信息，OTA进行中或已连接两台设备时不连接
     *
     * @param fid
     * @param edr
     * @param componentId
     * @param encodeKey
     * @param decodeKeyOneMap
     */
    public boolean autoConnect(String fid, String edr, int componentId, KeyInfo encodeKey, HashMap<Integer, HashSet<String>> decodeKeyOneMap) {
        // An OTA in progress blocks auto connect; the method returns false without posting
        // anything.
        if (FindPipeStateManager.getInstance().isOtaInProgress()) {
            Logger.info(TAG, "auto connect-> but otaState=" + FindPipeStateManager.getInstance().getOtaState());
            return false;
        }
        int curConnect = BleConnManager.INSTANCE.getConnectedCount();
        // At two or more connected devices the request is refused, so auto connect never starts a
        // third connection.
        if (curConnect >= 2) {
            Logger.warn(TAG, "auto connect-> but connected count=" + curConnect + " fid=" + fid + " address=" + edr + " componentId=" + componentId);
            return false;
        }
        Logger.warn("BleConnManager" + TAG, "auto connect---> fid=" + fid + " address=" + edr + " componentId=" + componentId);
        // The get-device-info request is built on the caller's thread; only the connect itself is
        // deferred to the handler thread.
        RequestSpecParams requestSpecParams = CommandBuilder.buildSessionGetDeviceInfo((byte) componentId);
        handler.post(() -> {
            connectAndRespond(fid, edr, componentId, encodeKey, decodeKeyOneMap, requestSpecParams);
        });
        // True means only that the connect was queued, not that it succeeded; the outcome arrives
        // through AutoConnectCallback.
        return true;
    }

    public void disconnect(String channel, String fid) {
        disconnectDelayed(channel, fid, false);
    }

    public void disconnectDelayed(String channel, String fid, boolean fromSdk) {
        Logger.info(TAG, "channel=" + channel + " fid=" + fid + " delay=" + fromSdk);
        // channel must not be null, since equals is called on it; any channel other than
        // CHANNEL_BLE does nothing here.
        if (channel.equals(CmdSender.CHANNEL_BLE)) {
            BleConnManager.INSTANCE.disconnectBle(fid, fromSdk);
        }
    }

    public final void connectAndRespond(String fid, String edr, int componentId, KeyInfo encodeKey, HashMap<Integer, HashSet<String>> decodeKeyOneMap, RequestSpecParams requestSpecParams) {
        // Timeout is 40 * 1000 = 40000 ms. The fourth argument is false here, while
        // dispatchConnect passes true for the same position.
        BleConnManager.INSTANCE.startConnect(fid, edr, componentId, false, encodeKey, decodeKeyOneMap, true,
                requestSpecParams, 40 * 1000, true, new AutoConnectCallback(componentId));
    }

    /**
     * 当通道连接成功后该回调，上层所有listener都会回调
     *
     * @param channel 通道，ble或iot
     * @param fid     fid
     * @param address for iot, address is server id
     */
    public void notifyConnected(String channel, String fid, String address) {
        Logger.info(TAG, "global onConnected channel=" + channel + " fid=" + fid + " address=" + address);
        // A null or empty fid stops the broadcast before any listener, in either group, is called.
        if (TextUtils.isEmpty(fid)) {
            return;
        }
        // Callbacks run on a snapshot of the values, so a listener may register or replace entries
        // while being notified. Command listeners are called before the connect-state listeners.
        ArrayList commandCallbackArrayList = new ArrayList<>(commandListeners.values());
        Iterator iterator = commandCallbackArrayList.iterator();
        while (iterator.hasNext()) {
            AbstractManager next = (AbstractManager) iterator.next();
            next.onConnected(channel, fid, address);
        }

        HashSet<AbstractManager> connectStates;
        synchronized (connectStateListeners) {
            // Copying into a HashSet drops duplicate registrations, so each listener gets one
            // call, but the order among connect-state listeners is not fixed. A listener held in
            // both groups is still called once per group.
            connectStates = new HashSet<>(connectStateListeners);
        }
        for (AbstractManager connectState : connectStates) {
            connectState.onConnected(channel, fid, address);
        }
    }

    /**
     * 通道连接断开回调，上层所有监听listener都会回调
     *
     * @param channel 通道，ble或iot
     * @param fid     fid
     * @param address for iot, address is server id
     */
    public void notifyDisconnected(String channel, String fid, String address, String reason) {
        Logger.info("CmdSender", "global onDisconnected channel=" + channel + " fid=" + fid + " address=" + address + " reason=" + reason);
        // Same guard as notifyConnected: an empty fid means no listener hears about the
        // disconnect.
        if (TextUtils.isEmpty(fid)) {
            return;
        }
        ArrayList list = new ArrayList<>(this.commandListeners.values());
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            AbstractManager next = (AbstractManager) iterator.next();
            next.onDisconnected(channel, fid, address, reason);
        }

        HashSet stateListeners;
        synchronized (connectStateListeners) {
            // Snapshot taken under the list lock, then callbacks run outside it so a listener can
            // call add or remove without deadlocking.
            stateListeners = new HashSet(connectStateListeners);
        }
        Iterator stateIterator = stateListeners.iterator();
        while (stateIterator.hasNext()) {
            ((AbstractManager) stateIterator.next()).onDisconnected(channel, fid, address, reason);
        }
    }

    /**
     * 接收通道的rssi回调
     *
     * @param channel
     * @param status
     * @param fid
     * @param rssi
     */
    public void notifyRssi(String channel, int status, String fid, int rssi) {
        // Unlike the connect callbacks, this guard checks channel rather than fid, so an RSSI
        // report with an empty fid is still delivered.
        if (TextUtils.isEmpty(channel)) {
            return;
        }
        ArrayList commandCallbackArrayList = new ArrayList(this.commandListeners.values());
        Iterator iterator = commandCallbackArrayList.iterator();
        while (iterator.hasNext()) {
            ((AbstractManager) iterator.next()).onReadRemoteRssi(channel, status, fid, rssi);
        }
        HashSet connectStates;
        synchronized (connectStateListeners) {
            connectStates = new HashSet(this.connectStateListeners);
        }
        Iterator it = connectStates.iterator();
        while (it.hasNext()) {
            ((AbstractManager) it.next()).onReadRemoteRssi(channel, status, fid, rssi);
        }
    }

    /**
     * Reads the link's RSSI of the device at the address passed as fid (BleDeviceManager.removeFid);
     * the reading comes back through notifyRssi to the listeners' onReadRemoteRssi.
     *
     * @param channel
     * @param fid
     * @param componentId
     */
    public void releaseFid(String channel, String fid, int componentId) {
        // Only the fid is passed on to BleDeviceManager.removeFid; channel and componentId are not
        // read here.
        BleDeviceManager.INSTANCE.removeFid(fid);
    }

    public void removeConnectStateListener(AbstractManager connectStateListener) {
        Logger.info(TAG, "removeConnectStateListener listener: " + connectStateListener);
        if (connectStateListener == null) {
            return;
        }
        // Removal under the same lock as add; it removes one occurrence, so a listener added twice
        // stays registered once.
        synchronized (connectStateListeners) {
            connectStateListeners.remove(connectStateListener);
        }
    }

    /*************************************public user api start**************************************/

    /**
     * 发送commandSpec指令，先走底层ble,再走高层通道（双通道、三方））
     *
     * @param channelInfo          设备信息
     * @param isLite               lite设备 默认false
     * @param encodeKey            需要的key
     * @param isTws                是否为双终端
     * @param decodeKeyOneMap      关联的decodeKey
     * @param requestSpecParams    requestSpecParams
     * @param callback             callback
     */
    public void sendCmd(ChannelInfo channelInfo, boolean isLite, KeyInfo encodeKey, boolean isTws, HashMap<Integer, HashSet<String>> decodeKeyOneMap, boolean isRespReq,
                        RequestSpecParams requestSpecParams, CommandCallback2 callback) {
        Logger.info(TAG, "sendCmd channelInfo=" + channelInfo + " isLite=" + isLite + " keyInfo=" + encodeKey);
        // Marking the operated device is queued on BleDeviceManager's thread rather than done
        // inline; it reads fid and target component from the same objects.
        BleDeviceManager.post(() -> markOperation(channelInfo, requestSpecParams));
        // The target component is adjusted for lite devices and written back into
        // requestSpecParams, so every later send path uses the adjusted id.
        int realComponentId = DeviceUtils.adjustDeviceType(isLite, requestSpecParams.getTargetComponentId());
        Logger.info(TAG, "sendCmd componentId=" + realComponentId + " requestSpecParams=" + requestSpecParams);
        requestSpecParams.setTargetComponentId((byte) realComponentId);
        boolean needSendBle = BleConnManager.INSTANCE.sendDirect(channelInfo.getFid(),isTws, true,isRespReq, requestSpecParams,
                channelInfo.isAckRequired(), callback);
        // A true result from sendDirect means the direct BLE path took the command, and the
        // channel is recorded as BLE.
        if (needSendBle) {
            channelInfo.setChannel(CHANNEL_BLE);
        } else {
            //有双通道连接时 走双通道
            ChannelCmdManager channelCmdManager = ChannelFactory.getInstance().getChannelCmdManager(channelInfo);
            // BOX-targeted commands, or a missing or unready channel manager, fall back. Lite
            // devices get error -6006 naming the current channel; others start a BLE connect that
            // carries the command.
            if (realComponentId == Region.BOX.getCode() || channelCmdManager == null || !channelCmdManager.isChannelReady(channelInfo)) {
                if (isLite) {
                    // The error uses channelInfo.getChannel() before any reassignment, so the
                    // message names the channel that was asked for.
                    callback.onErrCode(channelInfo.getEdrAddress(), channelInfo.getFid(), requestSpecParams.getNonceTs(), -6006, channelInfo.getChannel() + " not connected");
                } else {
                    channelInfo.setChannel(CHANNEL_BLE);
                    sendCmdBle(channelInfo, encodeKey, isTws, decodeKeyOneMap, isRespReq, requestSpecParams, callback);
                }
            } else {
                channelCmdManager.sendCommand(channelInfo, encodeKey, requestSpecParams.getNonceTs(), null, requestSpecParams, callback, 0, null, null);
            }
        }
        // Runs after every path, including the -6006 error path, so RSSI, precise-find and
        // device-info commands always register a state listener.
        registerNearbyStateListener(requestSpecParams.getCommandType().getCode(), channelInfo, callback);
    }

    public static void markOperation(ChannelInfo channelInfo, RequestSpecParams requestSpecParams) {
        // requestSpecParams' target component is read when this runs, not when it was posted.
        BleDeviceManager.INSTANCE.getEventListener().markOperationDevice(channelInfo.getFid(), requestSpecParams.getTargetComponentId());
    }

    /**
     * 由App协议包组装的根据channel发送高层指令
     *
     * @param channelInfo
     * @param encodeKey
     * @param requestSpecParams
     * @param callback
     */
    public void sendCmdOwner(ChannelInfo channelInfo, KeyInfo encodeKey, RequestSpecParams requestSpecParams, CommandCallback2 callback) {
        Logger.info(TAG, "sendCmdOwner channel=" + channelInfo + " keyInfo=" + encodeKey + " requestSpecParams=" + requestSpecParams);
        // A channel manager must exist for channelInfo; unlike sendCmd there is no null or
        // readiness check and no BLE fallback.
        ChannelCmdManager channelCmdManager = ChannelFactory.getInstance().getChannelCmdManager(channelInfo);
        channelCmdManager.sendCommand(channelInfo, encodeKey, requestSpecParams.getNonceTs(), null, requestSpecParams, callback, 0, null, null);
    }

    /**
     * 由App协议包组装的根据channel发送高层指令
     *
     * @param channelInfo
     * @param keyInfo
     * @param specByteData
     * @param callback
     */
    public void sendCmdOwnerSpec(ChannelInfo channelInfo, KeyInfo keyInfo, byte[] specByteData, CommandCallback2 callback) {
        // The nonce timestamp comes from the raw spec bytes, since no RequestSpecParams object is
        // passed to the manager here.
        long nonceTs = DeviceUtils.parseTimestamp(specByteData);
        Logger.info(TAG, "sendCmdOwner channel=" + channelInfo + " keyInfo=" + keyInfo + " by specByteData nonceTs=" + nonceTs);
        ChannelCmdManager channelCmdManager = ChannelFactory.getInstance().getChannelCmdManager(channelInfo);
        // The raw bytes go in the spec-data slot and the params slot is null, the reverse of
        // sendCmdOwner.
        channelCmdManager.sendCommand(channelInfo, keyInfo, nonceTs, specByteData, null, callback, 0, null, null);
    }

    public void sendLegacyCmd(ChannelInfo channelInfo, int cmdType, BaseParam baseParam, CommandCallback commandCallback) {
        Logger.info(TAG, "sendOldCmd fid=" + channelInfo + " cmdType=" + cmdType + " baseParam=" + baseParam);
        MmaCommandManager mmaCommandManager = MmaCommandManager.INSTANCE;
        // Always routed to MmaCommandManager whatever channel channelInfo names; only cmdType,
        // baseParam and the legacy callback are filled, and the spec arguments are null or zero.
        mmaCommandManager.sendCommand(channelInfo, null, 0, null, null, null, cmdType, baseParam, commandCallback);
    }

    /*************************************public user api end**************************************/



    /**
     * 由App协议包组装的根据ble发送高层指令
     *
     * @param channelInfo
     * @param encodeKey
     * @param isTws
     * @param decodeKeyOneMap
     * @param requestSpecParams
     * @param callback
     */
    public void sendCmdBle(ChannelInfo channelInfo, KeyInfo encodeKey, boolean isTws, HashMap<Integer, HashSet<String>> decodeKeyOneMap, boolean isRespReq,
                           RequestSpecParams requestSpecParams, CommandCallback2 callback) {
        Logger.info("BleConnManager" + TAG, "sentCmdBle fid=" + channelInfo + " keyInfo=" + encodeKey + " isTws=" + isTws + " requestSpecParams=" + requestSpecParams);
        int realComponentId = requestSpecParams.getTargetComponentId();
        // For TWS, a command aimed at a single earbud is widened to the bitwise OR of the LEFT and
        // RIGHT codes; any other component id, and every non-TWS request, keeps its id.
        if (isTws && (realComponentId == Region.LEFT.getCode() || realComponentId == Region.RIGHT.getCode())) {
            //双终端时，单独的左或右组件改为左右组合
            realComponentId = Region.RIGHT.getCode() | Region.LEFT.getCode();
            // requestSpecParams itself keeps the original target; only the id passed to
            // dispatchConnect is widened.
            Logger.info("BleConnManager" + TAG, "sentCmdBle isTws reset componentId " + requestSpecParams.getTargetComponentId() + " to " + realComponentId);
        }
        // Copied into a final local because the lambda cannot capture realComponentId, which is
        // reassigned above.
        int finalRealComponentId = realComponentId;
        handler.post(() -> {
            dispatchConnect(channelInfo, finalRealComponentId, encodeKey, decodeKeyOneMap, isRespReq, requestSpecParams, callback);
        });
    }

    public static void dispatchConnect(ChannelInfo channelInfo, int componentId, KeyInfo encodeKey, HashMap<Integer, HashSet<String>> decodeKeyOneMap, boolean isRespReq, RequestSpecParams requestSpecParams, CommandCallback2 callback) {
        // Timeout and ack flag come from channelInfo, unlike autoConnect's fixed 40000 ms; the
        // command's own callback receives the result.
        BleConnManager.INSTANCE.startConnect(channelInfo.getFid(), channelInfo.getEdrAddress(), componentId, true, encodeKey, decodeKeyOneMap, isRespReq,
                requestSpecParams, channelInfo.getTimeoutMs(), channelInfo.isAckRequired(), callback);
    }

    /**
     * 用于实时的设置查询，如rssi更新
     *
     * @param cmdType
     * @param channelInfo
     * @param callback
     */
    public final void registerNearbyStateListener(int cmdType, ChannelInfo channelInfo, CommandCallback2 callback) {
        Logger.info(TAG, "setNearByConnStateListener " + cmdType + " " + channelInfo);
        // Only these three command types get a listener; for any other type this method only logs.
        if (CommandType.RSSI_PRECISE_FIND_ENBALE.getCode() == cmdType
                || CommandType.UWB_PRECISE_FIND_ENABLE.getCode() == cmdType
                || CommandType.GET_DEVICE_INFO.getCode() == cmdType
        ) {
            // Captures channelInfo and callback, so the listener keeps reporting to the callback
            // of the latest command of this type.
            AbstractManager nearByConnectStateListener = new AbstractManager() {
                @Override
                public void onConnected(String channel, String fid, String address) {
                    Logger.info(TAG, "sendNearbyFindCmd onConnected fid=" + fid + " address=" + address + " channel=" + channel + " inputChannel" + channelInfo + " commandType=" + cmdType);
                }

                @Override
                public void onDisconnected(String channel, String fid, String address, String reason) {
                    Logger.info(TAG, "sendNearbyFindCmd onDisconnected fid=" + fid + " address=" + address + " channel=" + channel + " inputChannel" + channelInfo + " commandType=" + cmdType + " reason=" + reason);
                    //仅当channel和fid都相等时才调用onDisconnected
                    if (channelInfo != null && Objects.equals(channel, channelInfo.getChannel()) && Objects.equals(fid, channelInfo.getFid())) {
                        callback.onDisconnected();
                    }
                }

                @Override
                public void onReadRemoteRssi(String channel, int status, String fid, int rssi) {
                    // RSSI is forwarded unfiltered, so this callback also receives readings for
                    // other fids and channels.
                    callback.onReadRemoteRssi(channel, status, fid, rssi);
                }
            };
            // Replaces any listener already stored for this type, so an earlier command's callback
            // stops getting events once a newer one of the same type is sent.
            commandListeners.put(cmdType, nearByConnectStateListener);
        }
    }


}
