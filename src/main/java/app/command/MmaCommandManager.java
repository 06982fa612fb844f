/*
 * Routes commands for one channel of Bluetooth devices. Callers hand requests to sendCommand,
 * which records the device's fid and key info and queues a ChannelRequest per address; it then
 * drains the queue at once if the device is already connected, or starts a connection first.
 * Connection results arrive through connectCallback and the engine listener: a connected state
 * drains the queue in trySendCmd, while a failure either retries the connect or fails every queued
 * request and releases the key info. Each queued request becomes an opcode 66 command sent through
 * the engine, and its reply is parsed against the session key or the protocol key. Session keys
 * are shared state kept per fid and fetched by a verify step when absent. Incoming opcode 66
 * commands of type 2 are decoded and passed to the registered device command listeners.
 */
package app.command;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommandBase;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.command.FindDeviceCmd;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.bluetooth.BleUtil;

import app.device.DeviceUtils;
import app.device.HexUtil;
import app.device.KeyPacketFactory;
import app.device.LeAudioHelper;
import app.device.command.ChannelInfo;
import app.device.command.BleDeviceManager;
import app.device.command.CmdSender;
import app.device.command.KeyInfo;
import app.bluetooth.util.AppContext;
import app.crypto.CommandDispatcher;
import app.crypto.MessageCodec;
import app.crypto.ResponseParser;
import app.proxy.Logger;

import bluetooth.connect.BluetoothConnectManager;

import engine.EngineHolder;

import protocol.spec.RequestSpecParams;

import encoding.Base64Util;


import response.ResponseSpecResult;

import listener.ChannelListener;
import callback.CommandCallback2;
import callback.DeviceCommandListener;

import wearable.protocol.KeyType;
import wearable.protocol.LocalData;
import wearable.protocol.ResultCode;

/**
 * Extends ChannelCmdManager, whose command queue, session key, fid and key info stores this class
 * reads and writes; the annotations limit it to Android 13 and up and silence the missing
 * permission lint on its Bluetooth calls.
 */
@SuppressLint("MissingPermission")
@RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
public class MmaCommandManager extends ChannelCmdManager {

    public final static int MAX_SIZE = 8;

    /**
     * Built when the class initializes, so the handler thread starts and the listener registers
     * with the engine on first use of the class.
     */
    public static final MmaCommandManager INSTANCE = new MmaCommandManager();

    /**
     * Static but assigned in the constructor: each new instance starts its own thread and replaces
     * this handler, so delayed connects and retries post to the thread of the most recently
     * created instance.
     */
    public static Handler commandHandler;

    /**
     * The tag is set first because the thread is named after it, and the thread is started before
     * its looper is taken, since an unstarted HandlerThread gives no looper; field initializers
     * have already run, so mmaEventListener is non-null when it is registered.
     */
    public MmaCommandManager() {
        tag = "CmdManagerMma";
        HandlerThread commandHandlerThread = new HandlerThread(tag);
        commandHandlerThread.start();

        commandHandler = new Handler(commandHandlerThread.getLooper());

        EngineHolder.Companion.getInstance().addChannelListener(mmaEventListener);
    }

    /**
     * Stays true until the first connected event from either path; while it is true, sendCommand
     * posts its connect attempt 200 ms later on the handler instead of connecting at once.
     */
    public volatile boolean isColdStart = true;

    /**
     * Passed to every tryToConnect call in this class, so connect results come back into
     * judgeConnectCallBack.
     */
    public final BluetoothConnectManager.ConnectCallback connectCallback = (deviceExt, status) -> judgeConnectCallBack(deviceExt, status);

    /**
     * Engine-wide listener for connection state and inbound device commands; both handlers rebuild
     * a ChannelInfo whose fid is looked up from the MAC store.
     */
    public final ChannelListener mmaEventListener = new ChannelListener() {

        @Override
        public void onConnectionStateChanged(BluetoothDeviceExt deviceExt, int status, String desc) {
            ChannelInfo channelInfo = new ChannelInfo(deviceExt);
            String fid = getFidByMac(channelInfo);
            channelInfo.setFid(fid);

            // Statuses 2 and 4 both count as connected: the cold-start flag clears, the retry
            // count is dropped, the queue drains and CmdSender is told of the connection. Statuses
            // 0 and 5 take the failure path with different reasons, and any other value is
            // ignored.
            switch (status) {
                case 2:
                case 4:
                    Logger.info(tag, "mmaEventListener device is connected trySendCmd" + status);
                    isColdStart = false;
                    removeRetryCount(deviceExt.getAddress());
                    trySendCmd(channelInfo);
                    CmdSender.INSTANCE.notifyConnected("channel_mma", fid, deviceExt.getAddress());
                    break;
                case 0:
                    handleConnError(channelInfo, "CONNECTION_DISCONNECT");
                    break;
                case 5:
                    handleConnError(channelInfo, "CONNECTION_FAILED");
                    break;
            }
        }

        @Override
        public void onCommandReceived(BluetoothDeviceExt deviceExt, CommandBase command) {
            int opCode = command.getOpCode();

            // Only opcode 66 with type 2 is handled; everything else is logged and dropped.
            if (opCode != 66 || command.getType() != 2) {
                Logger.warn(tag, "onDeviceCommand mma is not find device command" + command);
                return;
            }

            if (command instanceof FindDeviceCmd) {
                FindDeviceCmd findDeviceCmd = (FindDeviceCmd) command;
                try {
                    ChannelInfo channelInfo = new ChannelInfo(deviceExt);
                    String fid = getFidByMac(channelInfo);
                    // Decoding uses a data packet built from the session key stored under this
                    // device's fid.
                    LocalData localData = KeyPacketFactory.newDataPacket(getSessionKey(fid));
                    byte[] rspData = findDeviceCmd.getResponse().getRawData();
                    // Only payloads starting with the bytes 0xE0 0x01 are decoded as requests. A
                    // payload shorter than two bytes throws inside the try and is only logged,
                    // like any decode failure.
                    if (rspData[0] == (byte) 0xE0 && rspData[1] == (byte) 0x01) {
                        RequestSpecParams requestSpecParams = MessageCodec.decodeFrame(rspData, localData);
                        Logger.warn(tag, "onDeviceCommand mma params=" + requestSpecParams);
                        // The listener list is copied before the loop, so a listener that
                        // registers or unregisters during a callback does not change the list
                        // being walked. Each listener gets the MAC, the fid, the decoded params
                        // and the raw bytes.
                        ArrayList<DeviceCommandListener> deviceCommandListeners = new ArrayList<>(BleDeviceManager.CommandListeners.listeners);
                        for (DeviceCommandListener listener : deviceCommandListeners) {
                            listener.onDeviceCommand(deviceExt.getAddress(), fid, requestSpecParams, findDeviceCmd.getResponse().getRawData());
                        }
                    } else {
                        Logger.warn(tag, "onDeviceCommand mma rspData prefix-error，not request");
                    }
                } catch (Exception e) {
                    Logger.warn(tag, "onDeviceCommand mma exception=" + e);
                }

            } else {
                Logger.warn(tag, "onDeviceCommand mma cmd is not FindDeviceCmd" + command);
            }
        }
    };

    /**
     * Runs on BleDeviceManager.EXECUTOR. It verifies only when no key is stored for the fid, then
     * reads the key again, so the send uses whatever verify stored, which may be null.
     */
    private void verifyThenSend(String fid, ChannelInfo channelInfo, ChannelRequest request) {
        if (getSessionKey(fid) == null) {
            doVerify(channelInfo);
        }
        sendCmdBySession(channelInfo, request, getSessionKey(fid));
    }

    /**
     * Builds spec bytes from the request's key info, using a data packet over the given key, and
     * sends them. Any failure while building or sending reaches the request's response callback as
     * -6003 with the channel's EDR address.
     */
    private void sendCmdBySession(ChannelInfo channelInfo, ChannelRequest request, byte[] sessionKey) {
        try {
            Logger.info(tag, "toSendCmd bySession sessionKey=" + (sessionKey == null ? "null" : "***"));
            LocalData localData = KeyPacketFactory.newDataPacket(sessionKey);
            byte[] specData = CommandDispatcher.dispatch(request.keyInfo, localData);
            Logger.info(tag, "toSendCmd bySession rawData=" + HexUtil.bytesToHex(specData));
            BaseParam baseParam = new BaseParam();
            baseParam.setParamData(specData);
            sendCmd(channelInfo, baseParam, request, sessionKey);
        } catch (Exception e) {
            Logger.warn(tag, "toSendCmd bySession genRequestSpec error", e);
            request.responseCallback.onErrCode(channelInfo.getEdrAddress(), request.address, request.timestamp, -6003, "toSendCmd bySession genRequestSpec error" + e);
        }
    }

    /**
     * Verifies against the channel and stores the result under the channel's fid, even when verify
     * returns null.
     */
    private void doVerify(ChannelInfo channelInfo) {
        String channelFid = getFidByMac(channelInfo);
        byte[] sessionKey = verify(channelInfo);
        Logger.warn(tag, "doVerify putSessionKey" + channelFid + " sessionKey=" + (sessionKey == null ? "null" : "***"));
        putSessionKey(channelFid, sessionKey);
    }

    /**
     * Drains the queue for the address in order until it is empty, dispatching each request by its
     * messageType. Session-key requests with no stored key go to the executor, so the loop does
     * not wait for verification and those requests may go out after later ones. A failure while
     * building one request is reported as -6003, and the loop moves on to the next request.
     */
    private void trySendCmd(ChannelInfo channelInfo) {
        BluetoothDeviceExt deviceExt = channelInfo == null ? null : channelInfo.getDeviceExt();

        Logger.info(tag, "trySendCmd deviceExt=" + deviceExt);
        // The queue is keyed by the device ext's address, so the channel must carry a device ext
        // here.
        ConcurrentLinkedQueue<ChannelRequest> cmdQueue = getCmdQueue(deviceExt.getAddress());

        if (cmdQueue == null) {
            Logger.warn(tag, "trySendCmd cmdQueue == null");
            return;
        }

        Logger.info(tag, "trySendCmd cmdQueue.size=" + cmdQueue.size());
        while (!cmdQueue.isEmpty()) {
            ChannelRequest request = cmdQueue.poll();
            if (null == request) {
                continue;
            }

            // 0: plain command, 1: prebuilt spec data, otherwise build spec from params
            if (request.messageType == 0) {
                // Plain commands keep their own command id, param and callback, and are sent with
                // the timeout value 2000.
                CommandBase command = EngineHolder.Companion.getInstance().createCommand(deviceExt, request.commandId, request.baseParam);
                Logger.info(tag, "toSendOldCmd==cmd========= " + command);
                EngineHolder.Companion.getInstance().sendCommand(deviceExt, command, 2000, request.commandCallback);
            } else {
                String fid = getFidByMac(channelInfo);
                Logger.info(tag, "toSendCmd fid=" + fid);
                byte[] sessionKey = getSessionKey(fid);
                Logger.info(tag, "toSendCmd==requestType====" + request.messageType);
                // Prebuilt payloads are sent unchanged; the stored session key is passed along
                // only so sendCmd can parse the reply.
                if (request.messageType == 1) {
                    Logger.info(tag, "toSendCmd specData=" + Base64Util.encode(request.payload));
                    BaseParam baseParam = new BaseParam();
                    baseParam.setParamData(request.payload);
                    sendCmd(channelInfo, baseParam, request, sessionKey);
                } else {
                    try {
                        byte[] specData;
                        // Session-key requests are sent at once when a key is stored; otherwise
                        // they go to verifyThenSend on the executor.
                        if (request.keyInfo.getKeyType() == KeyType.SESSION_KEY) {
                            if (sessionKey == null) {
                                Logger.info(tag, "toSendCmd sessionKey = null");
                            } else {
                                Logger.info(tag, "toSendCmd sessionKey=***");
                            }
                            if (sessionKey == null) {
                                String finalFid = fid;
                                BleDeviceManager.EXECUTOR.execute(() -> verifyThenSend(finalFid, channelInfo, request));
                            } else {
                                sendCmdBySession(channelInfo, request, sessionKey);
                            }
                        } else {
                            LocalData localData;
                            // Other key types build their packet from the request's protocol, or
                            // dispatch with a null packet when the request has no protocol.
                            if (request.protocol != null) {
                                Logger.info(tag, "toSendCmd keyInfo=" + request.protocol);
                                localData = KeyPacketFactory.newKeyInfoPacket(request.protocol);
                            } else {
                                Logger.info(tag, "toSendCmd localData = null");
                                localData = null;
                            }
                            specData = CommandDispatcher.dispatch(request.keyInfo, localData);
                            Logger.info(tag, "toSendCmd rawData=" + Base64Util.encode(specData));
                            BaseParam baseParam = new BaseParam();
                            baseParam.setParamData(specData);
                            sendCmd(channelInfo, baseParam, request, sessionKey);
                        }

                    } catch (Exception e) {
                        Logger.warn(tag, "toSendCmd genRequestSpec error", e);
                        request.responseCallback.onErrCode(deviceExt.getAddress(), request.address, request.timestamp, -6003, "toSendCmd genRequestSpec error" + e);
                    }
                }
            }
        }
    }

    /**
     * Reconnect attempts per address. handleConnError retries only when an entry already exists
     * and is below 2; a connected event or a final failure removes the entry.
     */
    public final ConcurrentHashMap<String, Integer> retryCounts = new ConcurrentHashMap<>();

    /**
     * Handles results from BluetoothConnectManager. Value 2 is treated as connected and value 4 as
     * an ignored connect; any other value besides 1 does nothing. For 1, if the address being
     * connected is this same device, the request waits for that result; otherwise the queued
     * requests fail with HAS_DEVICE_CONNECTING.
     */
    public final void judgeConnectCallBack(BluetoothDeviceExt deviceExt, int callBack) {
        if (deviceExt == null) {
            Logger.warn(tag, "judgeConnectCallBack", "deviceExt == null");
            return;
        }

        ChannelInfo channelInfo = new ChannelInfo(deviceExt);
        String fid = getFidByMac(channelInfo);
        channelInfo.setFid(fid);
        switch (callBack) {
            case 1: {
                if (TextUtils.equals(deviceExt.getAddress(), BluetoothConnectManager.Companion.getInstance().getCurrentAddress())) {
                    Logger.warn(tag, "judgeConnectCallBack device connecting deviceExt=" + deviceExt);
                } else {
                    handleConnError(channelInfo, "HAS_DEVICE_CONNECTING");
                }
            }
            break;

            // Follows the same connected path as the listener, except that CmdSender is not told
            // of the connection here.
            case 2: {
                isColdStart = false;
                removeRetryCount(deviceExt.getAddress());
                Logger.info(tag, "judgeConnectCallBack device is connected trySendCmd");
                trySendCmd(channelInfo);
            }
            break;

            case 4: {
                handleConnError(channelInfo, "IGNORE_CONNECT");
            }
            break;
        }
    }

    /**
     * Both connect entry points pass connectCallback, so the result flows back to
     * judgeConnectCallBack; retryConnect is the one that handleConnError posts for a delayed
     * retry.
     */
    public final void connectDevice(BluetoothDeviceExt bluetoothDeviceExt) {
        BluetoothConnectManager.Companion.getInstance().tryToConnect(bluetoothDeviceExt, connectCallback);
    }

    public final void retryConnect(BluetoothDeviceExt deviceExt) {
        BluetoothConnectManager.Companion.getInstance().tryToConnect(deviceExt, connectCallback);
    }

    /**
     * A null or empty address is only logged, and the map is left unchanged.
     */
    public final void removeRetryCount(String address) {
        if (TextUtils.isEmpty(address)) {
            Logger.warn(tag, "removeRetryCount address == null");
            return;
        }
        retryCounts.remove(address);
    }

    /**
     * Fails every request queued for the channel's address with -6009 and the given reason. The
     * queue is copied and cleared before any callback runs, so requests offered during those
     * callbacks stay queued for a later drain and are not failed here. Plain commands get a
     * BaseError through their command callback; all other requests get the code through their
     * response callback.
     */
    public void failPendingCommands(ChannelInfo channelInfo, String fail) {
        BluetoothDeviceExt deviceExt = channelInfo == null ? null : channelInfo.getDeviceExt();
        String address = deviceExt == null ? null : deviceExt.getAddress();

        ConcurrentLinkedQueue<ChannelRequest> cmdQueue = getCmdQueue(address);

        if (cmdQueue == null) {
            Logger.warn(tag, "toCallbackCmdFail cmdQueue == null");
            return;
        }

        ConcurrentLinkedQueue<ChannelRequest> queue = new ConcurrentLinkedQueue<>(cmdQueue);
        cmdQueue.clear();

        while (!queue.isEmpty()) {
            ChannelRequest request = queue.poll();
            if (null == request) {
                continue;
            }

            if (request.messageType == 0) {
                Logger.warn(tag, "toCallbackCmdFail old cmd==== errorInfo=" + fail);
                request.commandCallback.onErrCode(deviceExt, new BaseError(-6009, 0, fail));
            } else {
                Logger.warn(tag, "toCallbackCmdFail nonceTs==== " + request.timestamp + "errorInfo=" + fail);
                request.responseCallback.onErrCode(address, request.address, request.timestamp, -6009, fail);
            }
        }
    }

    /**
     * With a recorded retry count below 2, this raises the count, posts retryConnect 200 ms later
     * on the handler and returns without failing anything. A count of 0 becomes 1 and retries, 1
     * becomes 2 and retries, and at 2 the failure path runs. That path drops the count, fails the
     * queued requests, reports the disconnect for the fid and releases the channel's key info, in
     * that order.
     */
    public final void handleConnError(ChannelInfo channelInfo, String errorInfo) {
        BluetoothDeviceExt deviceExt = channelInfo == null ? null : channelInfo.getDeviceExt();
        Logger.info(tag, "doConnError device=" + deviceExt + " reason=" + errorInfo);
        String address = deviceExt == null ? null : deviceExt.getAddress();

        // If the entry disappears between the containsKey check and the get, unboxing the null
        // throws; the catch logs it and the failure path runs.
        try {
            if (!TextUtils.isEmpty(address) && retryCounts.containsKey(address)) {
                int currentRetry = retryCounts.get(address); // 当前重连次数

                if (currentRetry < 2) {
                    Logger.warn(tag, "doConnError retryConnect " + currentRetry);
                    retryCounts.put(address, currentRetry + 1);

                    // 延迟重连
                    commandHandler.postDelayed(() -> retryConnect(deviceExt), 200);
                    return;
                }
            }
        } catch (Exception e) {
            Logger.warn(tag, "doConnError retryConnect exception=", e);
        }

        removeRetryCount(address);
        failPendingCommands(channelInfo, errorInfo);
        CmdSender.INSTANCE.notifyDisconnected("channel_mma", getFidByMac(channelInfo), deviceExt == null ? null : deviceExt.getAddress(), errorInfo);
        releaseKeyInfo(channelInfo);
    }

    /**
     * Wraps the param in an opcode 66 command and sends it with the timeout value 2000. The reply
     * is parsed with a packet built from the request's protocol and the given session key, then
     * passed to the response callback together with the raw bytes. A SESSION_KEY_ERROR result
     * first removes the key stored under request.address.
     */
    public final void sendCmd(ChannelInfo channelInfo, BaseParam channelParam, ChannelRequest request, byte[] sessionKey) {
        Logger.info(tag, "toSendCmd==cmd========= " + channelParam);
        BluetoothDeviceExt deviceExt = channelInfo == null ? null : channelInfo.getDeviceExt();
        CommandBase command = EngineHolder.Companion.getInstance().createCommand(deviceExt, 66, channelParam);
        EngineHolder.Companion.getInstance().sendCommand(deviceExt, command, 2000, new CommandCallback() {

            @Override
            public void onCommandResponse(BluetoothDeviceExt deviceExt, CommandBase command) {
                Logger.info(tag, "onCommandResponse cmd========= " + command);

                if (command instanceof FindDeviceCmd) {
                    FindDeviceCmd findDeviceCmd = (FindDeviceCmd) command;
                    try {
                        Logger.info(tag, "onCommandResponse rawData=" + Base64Util.encode(findDeviceCmd.getResponse().getRawData()));
                        LocalData localData = KeyPacketFactory.newSuperLocalPacket(request.protocol, sessionKey);
                        ResponseSpecResult responseSpecResult = ResponseParser.parse(findDeviceCmd.getResponse().getRawData(), localData);
                        Logger.info(tag, "onCommandResponse result=" + responseSpecResult);
                        if (responseSpecResult != null && responseSpecResult.getResponseCode() == ResultCode.SESSION_KEY_ERROR) {
                            removeSessionKey(request.address);
                        }
                        request.responseCallback.onCommandResponse(deviceExt.getAddress(), request.address, responseSpecResult, ((FindDeviceCmd) command).getResponse().getRawData());
                    } catch (Exception e) {
                        Logger.warn(tag, "onCommandResponse handleResponseSpec exception", e);
                        // A parse failure and a reply that is not a FindDeviceCmd both report
                        // -6005.
                        request.responseCallback.onErrCode(deviceExt.getAddress(), request.address, request.timestamp, -6005, "onCommandResponse handleResponseSpec exception=" + e);
                    }
                } else {
                    request.responseCallback.onErrCode(deviceExt.getAddress(), request.address, request.timestamp, -6005, "not FindDeviceCmd");
                }
            }

            @Override
            public void onErrCode(BluetoothDeviceExt deviceExt, BaseError error) {
                Logger.warn(tag, "onCommand onErrCode========= " + error);

                int errCode;
                // Sub code 12295 maps to -6001. Any other error maps to -6012; for example, sub
                // code 5 gives -6012 with the error's message and inner code appended. A null
                // error also gives -6012, with the text "mma BaseError = null".
                if (error != null && error.getSubCode() == 12295) {
                    errCode = -6001;
                } else {
                    errCode = -6012;
                }

                request.responseCallback.onErrCode(deviceExt.getAddress(), request.address, request.timestamp, errCode, error != null ? error.getMessage() + " inner code=" + error.getCode() : "mma BaseError = null");
            }
        });
    }

    /**
     * Returns true when the channel's EDR address matches a system-connected device that
     * DeviceUtils reports as connected. Otherwise, for an LE audio address, it reads the pair info
     * string and accepts any connected device whose address appears in that string. Errors during
     * the LE check are logged, and the method returns false.
     */
    @Override
    public boolean isChannelReady(ChannelInfo channelInfo) {
        String address = channelInfo == null ? null : channelInfo.getEdrAddress();
        Logger.info(tag, "canConnect address=" + address);
        List<BluetoothDevice> devices = BluetoothConnectManager.Companion.getInstance().getSystemConnectedDevices();
        for (BluetoothDevice device : devices) {
            if (TextUtils.equals(address, device.getAddress())) {
                if (DeviceUtils.isDeviceConnected(device)) {
                    Logger.info(tag, "canConnect address=" + address + " true");
                    return true;
                }
            }
        }

        try {
            boolean isLeAudio = LeAudioHelper.getInstance().isLeAudio(address);
            Logger.info(tag, "canConnect isLeAudio=" + isLeAudio);
            if (isLeAudio) {
                BluetoothDevice bluetoothDevice = BleUtil.getAdapter(AppContext.get()).getRemoteDevice(address);
                String pairInfo = LeAudioHelper.getInstance().getLePairDeviceInfos(bluetoothDevice);
                Logger.info(tag, "canConnect isLeAudio pairInfo=" + pairInfo);
                if (!TextUtils.isEmpty(pairInfo)) {
                    for (BluetoothDevice device : devices) {
                        if (pairInfo.contains(device.getAddress())) {
                            if (DeviceUtils.isDeviceConnected(device)) {
                                Logger.info(tag, "canConnect isLeAudio address=" + address + " true");
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn(tag, "canConnect isLeAudio exception=" + e);
        }

        Logger.info(tag, "canConnect address=" + address + " false");
        return false;
    }

    /**
     * Synchronized, so callers queue requests one at a time, and a call waits while buildRequest
     * holds the lock for up to 8 seconds.
     */
    @Override
    public synchronized void sendCommand(ChannelInfo channelInfo, KeyInfo keyInfo, long tsNonce, byte[] payload, RequestSpecParams params, CommandCallback2 callback, int commandId, BaseParam baseParam, CommandCallback commandCallback) {
        Logger.info(tag, "sendMmaCmd channelInfo=" + channelInfo + " nonceTs=" + tsNonce + " keyInfo=" + keyInfo + " specData=" + HexUtil.bytesToHex(payload) + " requestSpecParams=" + params + " cmdType=" + commandId + " baseParam=" + baseParam);
        String address = channelInfo == null ? null : channelInfo.getEdrAddress();
        String channelFid = channelInfo == null ? null : channelInfo.getFid();
        BluetoothDevice leConnectedDevice = null;

        boolean isLeAudio = LeAudioHelper.getInstance().isLeAudio(address);
        Logger.info(tag, "sendMmaCmd isLeAudio =" + isLeAudio);
        // For LE audio the request is redirected to the LE connected device, and the channel's EDR
        // address is rewritten to that device. If there is no such device, the callback gets -6009
        // and the key info is removed.
        if (isLeAudio) {
            BluetoothDevice bluetoothDevice = BleUtil.getAdapter(AppContext.get()).getRemoteDevice(address);
            leConnectedDevice = LeAudioHelper.getInstance().getLeConnectedDevice(bluetoothDevice);
            if (leConnectedDevice == null) {
                if (callback != null) {
                    callback.onErrCode(address, channelFid, tsNonce, -6009, "LeConnectedDevice == null");
                }
                removeKeyInfo(channelInfo);
                return;
            }
            address = leConnectedDevice.getAddress();
            if (channelInfo != null) {
                channelInfo.setEdrAddress(address);
            }
        }

        // The fid and key info are stored before queueing, so later lookups by MAC, in events and
        // in trySendCmd, find them.
        putMacFid(channelInfo);
        putKeyInfo(channelInfo, keyInfo);

        BluetoothConnectManager.Companion companion = BluetoothConnectManager.Companion;
        BluetoothDeviceExt connectedDevice = companion.getInstance().getConnectedDeviceByAddress(address);
        //如果通道缓存没有连接设备则进行连接，否者直接下发
        Queue<ChannelRequest> cmdQueue = getCmdQueue(address);
        if (cmdQueue != null) {
            ChannelRequest request;
            // The request type is chosen by which argument is present: params first, then payload,
            // then a plain command built from commandId and baseParam. For example, null params
            // with a non-null payload builds the payload form.
            if (params != null) {
                request = new ChannelRequest(channelFid, address, keyInfo, params, callback);
            } else if (payload != null) {
                request = new ChannelRequest(channelFid, address, keyInfo, tsNonce, payload, callback);
            } else {
                request = new ChannelRequest(channelFid, commandId, baseParam, commandCallback);
            }
            Logger.info(tag, "sendMmaCmd offer cmd requestType---------->" + request.messageType);
            cmdQueue.offer(request);
            // An already connected device drains the queue now. Otherwise a connect starts, and
            // the queue drains when a connected event arrives or fails on a connect error.
            if (connectedDevice != null) {
                Logger.info(tag, "sendMmaCmd direct trySendCmd ---------->");
                if (channelInfo != null) {
                    channelInfo.setDeviceExt(connectedDevice);
                } else {
                    channelInfo = new ChannelInfo(connectedDevice);
                }
                trySendCmd(channelInfo);
            } else {
                BluetoothDeviceExt bluetoothDeviceExt;
                if (isLeAudio) {
                    bluetoothDeviceExt = companion.getInstance().createDeviceExt(leConnectedDevice);
                } else {
                    // A non-LE device must appear among the system's connected devices; it is
                    // wrapped as a fast pair device ext for the connect.
                    BluetoothDevice bluetoothDevice = findBluetoothDevice(address);
                    if (bluetoothDevice == null) {
                        if (callback != null) {
                            Logger.warn(tag, "sendMmaCmd bluetoothDevice=null");
                            callback.onErrCode(address, channelFid, tsNonce, -6009, "sendMmaCmd bluetoothDevice = null");
                        }
                        removeKeyInfo(channelInfo);
                        return;
                    }
                    Logger.info(tag, "sendMmaCmd bluetoothDevice.getType=" + bluetoothDevice.getType());
                    bluetoothDeviceExt = new BluetoothDeviceExt(bluetoothDevice);
                    bluetoothDeviceExt.setFastPair(true);
                }
                Logger.info(tag, "sendMmaCmd offer cmd to connect ----------> isColdStart=" + isColdStart);
                // On cold start the connect is posted 200 ms later on the handler; after that, it
                // connects directly.
                if (isColdStart) {
                    commandHandler.postDelayed(() -> connectDevice(bluetoothDeviceExt), 200);
                } else {
                    companion.getInstance().tryToConnect(bluetoothDeviceExt, connectCallback);
                }
            }
        } else {
            // With no queue for the address, the request is not stored, and the callback gets
            // -9999.
            Logger.warn(tag, "sendMmaCmd cmdQueue=null");
            if (callback != null) {
                callback.onErrCode(address, channelFid, tsNonce, -9999, "sendMmaCmd cmdQueue = null");
            }
        }
    }

    /**
     * Sends spec data as an opcode 66 command and blocks the caller on a latch until a reply or
     * error arrives or 8 seconds pass, holding this instance's lock the whole time. It returns
     * null only when setting the param data throws. Otherwise it returns a CommandResult, which
     * this method leaves without rawData or response after an error, a timeout, an interrupt or a
     * reply that is not a FindDeviceCmd; a parse failure leaves only rawData set.
     */
    @Override
    public synchronized CommandResult buildRequest(ChannelInfo channelInfo, byte[] specData, LocalData localData) {
        BluetoothDeviceExt deviceExt = channelInfo == null ? null : channelInfo.getDeviceExt();
        CountDownLatch countDownLatch = new CountDownLatch(1);
        CommandResult commandResult = new CommandResult();
        BaseParam channelParam = new BaseParam();
        try {
            channelParam.setParamData(specData);
        } catch (Exception e) {
            Logger.warn(tag, "sendCommandSync getRequestSpec error", e);
            return null;
        }

        CommandBase command = EngineHolder.Companion.getInstance().createCommand(deviceExt, 66, channelParam);
        EngineHolder.Companion.getInstance().sendCommand(deviceExt, command, 2000, new CommandCallback() {

            @Override
            public void onCommandResponse(BluetoothDeviceExt deviceExt, CommandBase command) {
                Logger.info(tag, "sendCommandSync response = " + command);
                try {
                    if (!(command instanceof FindDeviceCmd)) {
                        Logger.warn(tag, "sendCommandSync response error not FindDeviceCmd");
                        return;
                    }
                    FindDeviceCmd findDeviceCmd = (FindDeviceCmd) command;
                    commandResult.rawData = findDeviceCmd.getResponse().getRawData();
                    commandResult.response = ResponseParser.parse(findDeviceCmd.getResponse().getRawData(), localData);
                    Logger.info(tag, "sendCommandSync result = " + commandResult.response);
                } catch (Exception e) {
                    Logger.warn(tag, "sendCommandSync handleResponseSpec error", e);
                } finally {
                    // Counting down in finally releases the waiting caller on every path through
                    // the response, including the early return.
                    countDownLatch.countDown();
                }
            }

            @Override
            public void onErrCode(BluetoothDeviceExt deviceExt, BaseError error) {
                Logger.warn(tag, "sendCommandSync onErrCode = " + error);
                countDownLatch.countDown();
            }
        });

        try {
            // The await result is ignored, so a timeout returns the same way a reply does.
            countDownLatch.await(8, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger.warn(tag, "sendCommandSync await error", e);
        }

        return commandResult;
    }

    /**
     * Returns the first system-connected device whose address exactly equals the given one, or
     * null when none match.
     */
    public BluetoothDevice findBluetoothDevice(String address) {
        List<BluetoothDevice> devices = BluetoothConnectManager.Companion.getInstance().getSystemConnectedDevices();

        for (BluetoothDevice device : devices) {
            if (TextUtils.equals(address, device.getAddress())) {
                return device;
            }
        }
        return null;
    }

}
