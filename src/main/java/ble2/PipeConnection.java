/*
 * Manages one BLE pipe, identified by featureId. It tracks scanned and connected components, keyed
 * by address and by component-id bitmask, and queues commands to send them one at a time over the
 * component that matches each command's target. Callers queue with addData, and trySendCmd on the
 * main handler polls the queue. When a component has no session key, trySendCmd first runs the
 * two-step handshake on the single worker thread; sendCmd then registers the handler under its
 * request id and writes the bytes. Write completions come back through verifyGattWrite, which
 * starts the next queued command, and replies come back through onCmdResponse, which parses them
 * for the callback. Queued commands, the keep-alive delay and the autoDisconnect flag together
 * decide when scheduleDelayedDisconnect closes the connected components.
 */
package ble2;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.device.command.BleDeviceManager;
import app.device.command.CmdSender;
import app.device.command.KeyInfo;

import handler.CmdDataHandler;

import app.proxy.Logger;

import callback.CommandCallback2;

import app.crypto.CommandDispatcher;
import app.crypto.ResponseParser;

import app.device.CommandBuilder;
import app.device.DeviceUtils;
import app.device.KeyPacketFactory;

import encoding.Base64Util;

import response.ResponseSpecResult;

import wearable.protocol.CommandType;
import wearable.protocol.KeyType;
import wearable.protocol.LocalData;
import wearable.protocol.Region;
import wearable.protocol.ResultCode;

import protocol.spec.RequestSpecParams;

/**
 * 描述: 管理蓝牙通道
 * <p>
 * pipe connection
 */
@SuppressLint("MissingPermission")
@RequiresApi(api = Build.VERSION_CODES.P)
public class PipeConnection {
    public static final String TAG = "BleConnManager";
    /**
     * A single worker thread, so verifyAndSend and retrySendCmd jobs run one after another and
     * never sleep or block on the main handler.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    public static final int RETRY_DELAY_MS = 2000;
    /// 保活时间，所有data handler发送完成后的保活时间
    public static final int KEEP_ALIVE_DEFAULT_MS = 180000;
    /**
     * Delay before the disconnect runnable fires when autoDisconnect is false: 900000 ms is 15
     * minutes.
     */
    public static final int IDLE_DISCONNECT_MS = 900000;

    /**
     * Passed to sendDelayedMessage each time a command is written or a log-collection reply
     * arrives; it arms the per-request message that removeMainMessages later cancels by request
     * id.
     */
    public static final int SEND_TIMEOUT_MS = 5000;
    public static final int VERIFY_TIMEOUT_MS = 20000;
    /// 连接类型
    public int connectionType;
    /// 目标id相关的名称
    public String featureId;
    /// 地址
    public String address;
    /// 目标组件id
    public volatile int targetComponentId = -1;
    /// 当前扫描到的组件
    /// address:ComponentConnection
    public final ConcurrentHashMap</*address*/String, ComponentConnection> scannedConnMap = new ConcurrentHashMap<>();
    /**
     * Component id to address sets, merged in by addEidSets; a later map replaces the set for any
     * key it repeats.
     */
    public final ConcurrentHashMap<Integer, HashSet<String>> eidSets = new ConcurrentHashMap<>();
    /**
     * Pipe state where 0 means usable. Any other value makes trySendCmd fail each polled command
     * with this code and errorMessage, and makes onConnected report a disconnect. It starts at
     * -6007, so nothing is sent until it is set to 0.
     */
    public int errorCode = -6007;
    public String errorMessage = "";


    /// CmdNonceTs-->CmdDataHandler callback 用于回调
    public final ConcurrentHashMap<Integer, CmdDataHandler> handlersByNonce = new ConcurrentHashMap<>();
    /// 发送数据的handler，按照加入顺序进行发送
    public final LinkedList<CmdDataHandler> dataHandlerQueue = new LinkedList<>();
    /// 默认是需要断开蓝牙的，需要保活检测后发送断开指令
    public volatile boolean autoDisconnect = true;
    /**
     * Long-term key used by doVerify for the handshake and by onCmdResponse to build the decode
     * packet.
     */
    public KeyInfo keyInfo;


    // ComponentChannel, 对应一个蓝牙组件，已经连接成功了
    public final ConcurrentHashMap<Integer, ComponentConnection> connectedComponents = new ConcurrentHashMap<>();
    // 发送超时时间
    public int sendTimeout = 40000;
    /**
     * Random per pipe and reported with the connect-start tracking event.
     */
    public UUID traceId = UUID.randomUUID();

    /**
     * Copies the caller's settings, merges the eid map and records a connect-start event;
     * errorCode still holds -6007 afterwards.
     */
    public PipeConnection(int connectionType, String featureId, String address,
                          KeyInfo keyInfo,
                          HashMap<Integer, HashSet<String>> eidSets,
                          boolean autoDisconnect, String traceInfo
    ) {
        this.connectionType = connectionType;
        this.featureId = featureId;
        this.address = address;
        addEidSets(eidSets);
        this.keyInfo = keyInfo;
        this.autoDisconnect = autoDisconnect;
        // 埋点-连接开始
        BleDeviceManager.INSTANCE.getTracker().trackConnectStart(featureId, "channel_ble", traceInfo, traceId);
    }

    public static void runOnWorker(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public synchronized boolean hasNoConnectedComponents() {
        return connectedComponents.isEmpty();
    }

    /**
     * Kept in a final field so the very same instance can be posted and later cancelled through
     * removeCallbacks.
     */
    public final Runnable disconnectRunnable = this::autoDisconnect;

    /**
     * Target of the delayed disconnect. disconnect(false) closes the components only when the
     * queue is empty; otherwise it re-arms the timer.
     */
    public final void autoDisconnect() {
        if (!autoDisconnect) {
            Logger.error(TAG, "autoDisconnect = false");
        }
        Logger.error(TAG, "disconnectRunnable --->");
        disconnect(false);
    }

    // 需要扫描的组件地址
    public final HashSet<String> needScanAddress = new HashSet<>();

    /**
     * Returns true once per address added through addNeedScanAddress and removes it, so a second
     * call returns false; a null or empty address returns false.
     */
    public synchronized boolean consumeNeedScan(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        boolean contains = needScanAddress.remove(address);
        Logger.info(TAG, "needScan address=" + address + " flag=" + contains);
        return contains;
    }

    /**
     * Blocking round trip used by the handshake. It returns null when there is no component, the
     * reply is null or empty, or parsing throws. It holds this object's monitor for the whole
     * wait, so other synchronized members block until it returns.
     */
    public final synchronized ResponseSpecResult sendCmdSync(
            ComponentConnection componentConnection, long timestamp, byte[] data, LocalData localData) {
        if (componentConnection == null) {
            Logger.error(TAG, "sendCmdSync failed no component connected");
            return null;
        }
        ResponseSpecResult responseSpecResult = null;
        byte[] rspData = BleDeviceManager.INSTANCE.sendSync(componentConnection.address, timestamp, data);

        if (rspData == null || rspData.length == 0) {
            Logger.error(TAG, "sendCmdSync failed no rspData");
            return null;
        }
        try {
            responseSpecResult = ResponseParser.parse(rspData, localData);
        } catch (Exception e) {
            Logger.error(TAG, "sendCmdSync failed", e);
        }
        return responseSpecResult;
    }

    /**
     * Nonces of handshake commands written by doVerify; verifyGattWrite uses them to tell
     * handshake writes apart from queued data writes.
     */
    public final HashSet<Long> verifyNonces = new HashSet<>();

    /**
     * Called with the bytes of a completed GATT write; the nonce parsed from them is looked up in
     * verifyNonces and removed there.
     */
    public void verifyGattWrite(String address, byte[] cmdData, int status) {
        long nonce = DeviceUtils.parseTimestamp(cmdData);
        boolean known;
        synchronized (verifyNonces) {
            known = verifyNonces.remove(nonce);
        }
        if (known) {
            Logger.info(TAG, "verify gatt write success " + address);
        } else {
            // retry
            cmdInFlight = false;
            // The write was a queued data command, so the in-flight flag clears and the next
            // queued command is posted; commands are paced by write completion, not by replies.
            BleDeviceManager.mainHandler.post(this::trySendCmd);
        }
    }

    /// 获取nonce并校验签名，成功后保存sessionKey
    public synchronized void doVerify(ComponentConnection componentConnection) {
        KeyInfo currentKeyInfo = keyInfo;
        byte[] sessionKey = componentConnection.sessionKey;
        // A component that already holds a key is not verified again; the key comes back to null
        // only when onCmdResponse clears it.
        if (sessionKey != null && sessionKey.length > 0) {
            Logger.info(TAG, "ble doVerify has sessionKey");
            return;
        }
        if (currentKeyInfo == null) {
            Logger.error(TAG, "ble doVerify keyInfo is null");
            return;
        }
        if (currentKeyInfo.keyType == null) {
            Logger.error(TAG, "ble doVerify keyInfo.keyType is null");
            return;
        }
        Logger.info(TAG, "ble doVerify keyInfo=" + currentKeyInfo);
        try {
            // Step one requests a channel nonce. Its nonce is registered before the write, so
            // verifyGattWrite treats that write as a handshake write.
            RequestSpecParams requestSpecParams = CommandBuilder.buildGetChannelNonce(currentKeyInfo.keyType);
            LocalData superLocalPacket = KeyPacketFactory.newKeyInfoPacket(currentKeyInfo);
            byte[] cmdData = CommandDispatcher.dispatch(requestSpecParams, superLocalPacket);
            synchronized (verifyNonces) { verifyNonces.add(requestSpecParams.getNonceTs()); }
            ResponseSpecResult responseSpec = sendCmdSync(componentConnection,
                    requestSpecParams.getNonceTs(), cmdData, superLocalPacket);

            if (responseSpec != null
                    && responseSpec.getResponseCode() == ResultCode.SUCCESS) {
                Logger.info(TAG, "ble doVerify GetNonce =" + responseSpec);
            } else {
                Logger.error(TAG, "ble doVerify GetNonce error=" + responseSpec);
                synchronized (verifyNonces) { verifyNonces.remove(requestSpecParams.getNonceTs()); }
                return;
            }

            // The session key is derived from the nonce reply but stored only after step two
            // succeeds. A failed signature check therefore leaves sessionKey null, and the next
            // command repeats the whole handshake.
            byte[] newSessionKey = CommandBuilder.decodeSessionKey(currentKeyInfo, responseSpec, superLocalPacket);
            if (newSessionKey == null || newSessionKey.length == 0) {
                Logger.error(TAG, "ble doVerify GetNonce error== + sessionKey is null");
                return;
            }
            Logger.info(TAG, "ble doVerify sessionKey length=" + newSessionKey.length);
            // Step two sends the signed verification built from the same nonce reply and packet.
            RequestSpecParams verifySign = CommandBuilder.buildVerifySign(currentKeyInfo, responseSpec, superLocalPacket);
            byte[] verifyData = CommandDispatcher.dispatch(verifySign, superLocalPacket);
            synchronized (verifyNonces) { verifyNonces.add(verifySign.getNonceTs()); }
            ResponseSpecResult verifyResponse = sendCmdSync(componentConnection,
                    verifySign.getNonceTs(), verifyData, superLocalPacket);
            if (verifyResponse == null
                    || verifyResponse.getResponseCode() != ResultCode.SUCCESS) {
                Logger.error(TAG, "ble doVerify ChannelVerifySign error=" + verifyResponse);
                synchronized (verifyNonces) { verifyNonces.remove(verifySign.getNonceTs()); }
                return;
            }

            Logger.info(TAG, "ble doVerify ChannelVerifySign =" + verifyResponse);
            Logger.info(TAG, "ble doVerify componentConn" + componentConnection);
            componentConnection.sessionKey = newSessionKey;
            Logger.info(TAG, "ble doVerify done componentConn" + componentConnection);
        } catch (Exception e) {
            // Any exception leaves sessionKey unchanged, and verifyAndSend still goes on to
            // sendCmd.
            Logger.error(TAG, "ble doVerify exception=" + e);
        }
    }

    /**
     * Runs on the worker thread. When the component has no key, it arms a delayed message for the
     * request and runs the handshake. It then always calls sendCmd, which fails the command with
     * -6002 if a session key is needed and still missing.
     */
    public final void verifyAndSend(ComponentConnection componentConn,
                                    CmdDataHandler dataHandler) {
        if (componentConn.sessionKey == null) {
            int requestId = dataHandler.getRequestId();
            BleConnManager.INSTANCE.sendDelayedMessage(requestId, this, 10000,
                    10000);

            doVerify(componentConn);
        }
        sendCmd(componentConn, dataHandler);
    }

    /**
     * Set just before bytes are written and cleared on write completion, retry failure or
     * exception; onConnected starts the queue only while it is false.
     */
    public volatile boolean cmdInFlight = false; // 是否正在发送命令

    // 发送数据
    public final synchronized void sendCmd(ComponentConnection componentConn,
                                           CmdDataHandler cmdDataHandler) {
        RequestSpecParams params = cmdDataHandler.getParams();
        CommandCallback2 callback = cmdDataHandler.getCallback();

        int requestId = cmdDataHandler.getRequestId();
        long timestamp = params.getNonceTs();
        byte[] sessionKey = componentConn.sessionKey;
        // Negative nonces return with no callback and no registered handler.
        if (timestamp < 0) {
            Logger.info(TAG, "sendCmd nonceTs < 0");
            return;
        }

        /// checkcmdinfo
        if (params.getKeyType() == KeyType.SESSION_KEY
                && sessionKey == null) {
            callback.onErrCode(address, featureId, timestamp, -6002,
                    "sendCmd failed no sessionKey");
            return;
        }

        // Registered before the write, so onCmdResponse and onCmdTimeout can look the request up
        // by id even for a fast reply.
        handlersByNonce.put(requestId, cmdDataHandler);
        LocalData superLocalPacket = null;
        try {
            // Only session-key commands get a data packet; for other key types, dispatch receives
            // null.
            if (params.getKeyType() == KeyType.SESSION_KEY) {
                superLocalPacket = KeyPacketFactory.newDataPacket(sessionKey);
            }
            /// resetdisconnect Runnable
            BleConnManager.INSTANCE.removeCallbacks(disconnectRunnable, this);
            // Cancels any pending disconnect and arms the request's delayed message, keyed by
            // requestId.
            BleConnManager.INSTANCE.sendDelayedMessage(requestId, this,
                    SEND_TIMEOUT_MS, 10000);
            Logger.info(TAG, "sendCmd requestSpecParams=" + params);
            cmdInFlight = true;
            byte[] byteData = CommandDispatcher.dispatch(params, superLocalPacket);
            int sendResult = BleDeviceManager.INSTANCE.send(componentConn.address, timestamp, byteData);
            Logger.info(TAG, "sendCmd errorCode=" + sendResult);

            // A non-zero send result is retried on the worker thread, so this synchronized method
            // returns at once instead of sleeping under the lock.
            if (sendResult != 0) {
                LocalData finalSuperLocalPacket = superLocalPacket;
                runOnWorker(() -> retrySendCmd(requestId, params,
                        componentConn, timestamp, finalSuperLocalPacket, callback, sendResult));
            } else {
                // 发送成功，设置数据监听
                Logger.info(TAG, "sendCmd success remove delay disconnectRunnable");
                // Re-arms the request's message after a successful write.
                BleConnManager.INSTANCE.removeCallbacks(disconnectRunnable, this);
                BleConnManager.INSTANCE.sendDelayedMessage(requestId, this,
                        SEND_TIMEOUT_MS, 10000);
            }
        } catch (Exception e) {
            // On an exception the command fails with -9999, its handler is dropped, and the next
            // queued command is posted.
            Logger.error(TAG, "sendCmd failed exception", e);
            cmdInFlight = false;
            callback.onErrCode(address,featureId, timestamp, -9999,
                    "sendCmd failed exception" + e);
            removeDataHandler(requestId);
            BleDeviceManager.mainHandler.post(this::trySendCmd);
        }
    }

    /**
     * Makes up to three more writes, each after a 500 ms sleep and with the request's message
     * re-armed. For example, results 1, 1, 0 stop after the third attempt as a success, while
     * three non-zero results fail the command.
     */
    public final void retrySendCmd(int requestId,
                                   RequestSpecParams params,
                                   ComponentConnection componentConn,
                                   long timestamp,
                                   LocalData superLocalPacket,
                                   CommandCallback2 callback,
                                   int sendErrorCode) {
        // Starts at -1, so an interrupt or exception before the first retry still counts as a
        // failure in the finally block.
        int errorCode = -1;
        short retry = 0;
        try {
            do {
                Logger.info(TAG, "-----ble retry sendCmd-----");
                Thread.sleep(500);
                BleConnManager.INSTANCE.removeCallbacks(disconnectRunnable, this);
                BleConnManager.INSTANCE.sendDelayedMessage(requestId, this, SEND_TIMEOUT_MS, 10000);
                Logger.info(TAG, "sendCmd requestSpecParams=" + params);
                byte[] byteData = CommandDispatcher.dispatch(params, superLocalPacket);
                errorCode = BleDeviceManager.INSTANCE.send(componentConn.address, timestamp, byteData);
                Logger.info(TAG, "sendCmd errorCode=" + errorCode);
                retry++;
            } while (errorCode != 0 && retry < 3);
        } catch (InterruptedException e) {
            // 重新设置中断标志
            Thread.currentThread().interrupt();
            Logger.error(TAG, "sendCmd exception=" + e);
        } catch (GeneralSecurityException | IOException e) {
            Logger.error(TAG, "sendCmd exception=" + e);
        } finally {
            // 重试失败，回调错误并继续发送队列中的下一条
            if (errorCode != 0) {
                cmdInFlight = false;
                // Reports the code of the first send, not that of the last retry.
                callback.onErrCode(address, featureId, timestamp, -6009,
                        "sendCmd failed inner code=" + sendErrorCode);
                removeDataHandler(requestId);
                BleDeviceManager.mainHandler.post(this::trySendCmd);
            }
        }
    }

    /// 从队列取出下一条命令并发送
    public final synchronized void trySendCmd() {
        // Polls one handler per call and recurses when that handler is dropped or failed, so a
        // single call can empty the queue; recursion depth grows with queue length.
        Logger.info(TAG, "-----trySendCmd-----" + dataHandlerQueue.size());
        if (dataHandlerQueue.isEmpty()) {
            return;
        }
        CmdDataHandler dataHandler = dataHandlerQueue.poll();
        if (dataHandler == null) {
            Logger.error(TAG, "trySendCmd dataHandler == null");
            trySendCmd();
            return;
        }
        int target = dataHandler.getTarget();

        // 检查当前连接
        if (errorCode == 0) {
            // 发送数据pipe可用
            ComponentConnection componentConn = findComponentForTarget(target);
            // With no connected component matching the target, the polled handler is discarded
            // without a callback and the next one is tried.
            if (!hasConnectedComponentFor(target) || componentConn == null) {
                Logger.info(TAG, "trySendCmd not have target componentId=" + target
                        + " pipeConnection=" + this);
                trySendCmd();
            } else {
                // Without a session key the handshake runs first, on the worker thread because
                // sendCmdSync blocks; the disconnect timer is cancelled so the link stays up
                // meanwhile.
                if (componentConn.sessionKey == null) {
                    /// 取消断开的逻辑
                    BleConnManager.INSTANCE.removeCallbacks(disconnectRunnable, this);
                    runOnWorker(() -> verifyAndSend(componentConn, dataHandler));
                } else {
                    // 当前已连接，并且已有sessionKey
                    sendCmd(componentConn, dataHandler);
                }
            }
        } else {
            Logger.info(TAG, "trySendCmd pipeConnection.errorCode is not SUCCESS callback="
                    + dataHandler.getCallback());
            // 不可用-->onErrorCode
            ComponentConnection componentConnection = findComponentForTarget(target);
            String componentAddress = "";
            if (componentConnection != null) {
                componentAddress = componentConnection.address;
            }
            if (dataHandler.getCallback() != null) {
                dataHandler.getCallback().onErrCode(componentAddress, featureId,
                        dataHandler.getParams().getNonceTs(),
                        errorCode, errorMessage);
            }
            trySendCmd();
        }
    }

    public void onConnected() {
        Logger.info(TAG, "callbackConnection", this);
        if (errorCode != 0) {
            CmdSender.INSTANCE.notifyDisconnected("channel_ble", featureId, "", "ble conn failed");
        } else {
            // Starts the queue only when no command is in flight, so a write still pending
            // completion is not overlapped.
            if (!cmdInFlight) {
                BleDeviceManager.mainHandler.post(this::trySendCmd);
            }
            CmdSender.INSTANCE.notifyConnected("channel_ble", featureId, "");
        }
        // Always called, but it does nothing while commands are still queued.
        scheduleDelayedDisconnect();
    }

    public void onDisconnected() {
        Logger.info(TAG, "callbackDisConnect", this);
        // Posts trySendCmd so the queue drains: each command is either sent to a remaining
        // component or dropped or failed by the checks in trySendCmd.
        BleDeviceManager.mainHandler.post(this::trySendCmd);
        CmdSender.INSTANCE.notifyDisconnected("channel_ble", featureId, "", "ble conn disconnected");
    }

    public void onRssi(String address, int rssi, int deviceType) {
        // Reports RSSI only for the first connected component whose address matches; an unknown
        // address is only logged.
        for (ComponentConnection componentConnection : connectedComponents.values()) {
            if (componentConnection.address.equals(address)) {
                CmdSender.INSTANCE.notifyRssi(featureId, componentConnection.componentId,
                        address, rssi);
                return;
            }
        }
        Logger.info(TAG, "callbackRssi no componentConn address=" + address + " fid=" + featureId);
    }

    /**
     * Drops the handler, which may schedule the idle disconnect, cancels the request's messages
     * and reports -6001 with an empty address and zero nonce. The id passes through toRequestId
     * unchanged because its magnitude is already below 1000000000.
     */
    public void onCmdTimeout(int requestId) {
        CmdDataHandler dataHandler = removeDataHandler(requestId);
        // remove all message
        BleConnManager.INSTANCE.removeMainMessages(requestId);
        Logger.info(TAG, "callbackCmdTimeout dataHandler=" + dataHandler);
        if (dataHandler != null
                && dataHandler.getCallback() != null) {
            dataHandler.getCallback().onErrCode("", featureId, 0L,
                    -6001, "send cmd timeout");
        }
    }

    /**
     * Only a true keep raises the idle delay to KEEP_ALIVE_DEFAULT_MS and updates autoDisconnect;
     * false leaves both unchanged.
     */
    public synchronized void setKeepAlive(boolean keep, boolean autoDisconnect) {
        if (keep) {
            keepAliveTime = KEEP_ALIVE_DEFAULT_MS;
            this.autoDisconnect = autoDisconnect;
        }
    }

    /**
     * Delay before the auto disconnect when autoDisconnect is true: 10000 ms unless setKeepAlive
     * raises it.
     */
    public volatile int keepAliveTime = 10000;


    public synchronized ComponentConnection findComponentByAddressAndId(String address, int componentId) {
        for (ComponentConnection componentConnection : connectedComponents.values()) {
            if (componentConnection.address.equals(address)
                    && componentConnection.componentId == componentId) {
                return componentConnection;
            }
        }
        return null;
    }

    public synchronized ComponentConnection findConnectedComponent(String address) {
        for (ComponentConnection componentConnection : connectedComponents.values()) {
            if (componentConnection.address.equals(address)) {
                return componentConnection;
            }
        }
        return null;
    }

    /**
     * Looks the handler up by the request id derived from the nonce, the same key sendCmd used.
     */
    public CmdDataHandler findDataHandler(long timestamp) {
        return handlersByNonce.get(toRequestId(timestamp));
    }

    /**
     * Merges into the existing map rather than replacing it; null is only logged.
     */
    public synchronized void addEidSets(HashMap<Integer, HashSet<String>> eidSets) {
        if (eidSets != null) {
            this.eidSets.putAll(eidSets);
        } else {
            Logger.error(TAG, "eidSets is null");
        }
    }

    // nonceTs取模作为请求id
    public final int toRequestId(long timestamp) {
        // For example, nonce 1700000123456 gives 123456. The result always fits in an int because
        // its magnitude is below 1000000000. Negative nonces give negative ids, and nonces that
        // differ by a multiple of 1000000000 share an id.
        return (int) (timestamp % 1000000000L);
    }

    public CmdDataHandler removeDataHandler(long timestamp) {
        // Every removal also tries to schedule the idle disconnect, which takes effect only once
        // the queue is empty.
        CmdDataHandler remove = handlersByNonce.remove(toRequestId(timestamp));
        scheduleDelayedDisconnect();
        return remove;
    }

    /**
     * Moves a scanned component into the connected map under its componentId, so a later component
     * with the same id replaces the earlier one; an address never scanned returns null and changes
     * nothing.
     */
    public synchronized ComponentConnection markComponentConnected(String address) {
        ComponentConnection componentConnection = scannedConnMap.get(address);
        if (componentConnection != null) {
            componentConnection.status = 0;
            connectedComponents.put(componentConnection.componentId, componentConnection);
        }
        Logger.info(TAG, "connectedComponent address=" + address + " " + componentConnection);
        return componentConnection;
    }

    public synchronized void addNeedScanAddress(String address) {
        // 加入到需要扫描的组件
        needScanAddress.add(address);
    }

    /// 从已扫描列表中删除该地址
    public synchronized void removeScannedComponent(String address) {
        scannedConnMap.remove(address);
    }

    public synchronized void putScannedComponent(String address, ComponentConnection componentConnection) {
        scannedConnMap.put(address, componentConnection);
    }

    public synchronized void removeConnectedComponent(String address) {
        Logger.info(TAG, "removeConnectedComponent address=" + address);
        // Removes every connected component with this address; ConcurrentHashMap allows removal
        // while its values view is being iterated.
        for (ComponentConnection componentConnection : connectedComponents.values()) {
            if (componentConnection.address.equals(address)) {
                Logger.info(TAG, "removeConnectedComponent removed ~~~");
                connectedComponents.remove(componentConnection.componentId);
            }
        }
    }

    @Override
    public int hashCode() {
        // Pipes with a featureId hash by it, consistent with equals; pipes without one fall back
        // to identity.
        if (TextUtils.isEmpty(featureId)) {
            return super.hashCode();
        }
        return featureId.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PipeConnection other = (PipeConnection) obj;
        // If the other pipe has an empty featureId, the result is false unless both references are
        // the same object.
        if (TextUtils.isEmpty(other.featureId)) {
            return false;
        }
        return other.featureId.equals(featureId);
    }

    @Override
    @NonNull
    public String toString() {
        return "PipeConnection fid=" + featureId + " scannedConnMap=" + scannedConnMap
                + " connectedConnMap=" + connectedComponents + " eid keys="
                + eidSets.keySet() + " " + errorCode + " " + errorMessage;
    }

    public int getSendTimeout() {
        return sendTimeout;
    }

    public void setSendTimeout(int sendTimeout) {
        this.sendTimeout = sendTimeout;
    }

    public synchronized void setKeyInfo(@NonNull KeyInfo keyInfo) {
        this.keyInfo = keyInfo;
    }

    public synchronized void setTargetComponentId(int componentId) {
        Logger.info(TAG, "setTargetComponentId componentId=" + componentId
                + " targetComponentId=" + targetComponentId);
        targetComponentId = componentId;
    }

    /**
     * Drops queued commands without calling their callbacks and re-enables auto disconnect;
     * handlers already registered by request id are kept.
     */
    public synchronized void clearDataHandlers() {
        Logger.info(TAG, "clearDataHandlers fid=" + featureId + " dataHandlers.size="
                + dataHandlerQueue.size());
        // Synchronized, like the other methods that touch this LinkedList.
        dataHandlerQueue.clear();
        autoDisconnect = true;
    }

    public synchronized void disconnect(boolean delay) {
        // With commands queued or a delay requested, it only re-enables auto disconnect and
        // reschedules; otherwise it asks the device manager to disconnect each connected
        // component's address at once.
        if (!dataHandlerQueue.isEmpty() || delay) {
            Logger.error(TAG, "disconnect dataHandlers="
                    + dataHandlerQueue.size() + " delay=" + delay);
            autoDisconnect = true;
            // Returns early while commands are queued, so the disconnect then waits for a
            // removeDataHandler call after the queue empties.
            scheduleDelayedDisconnect();
        } else {
            for (ComponentConnection componentConnection : connectedComponents.values()) {
                BleDeviceManager.INSTANCE.disconnect(componentConnection.address);
            }
        }
    }

    /**
     * Cancels and re-posts the single disconnect runnable, so only the latest schedule counts. For
     * example, with autoDisconnect true and no setKeepAlive call it fires after 10000 ms; with
     * autoDisconnect false it fires after 900000 ms.
     */
    public final void scheduleDelayedDisconnect() {
        Logger.info(TAG, "delayedDisconnect-" + autoDisconnect + " "
                + dataHandlerQueue.size() + " keepAliveTime=" + keepAliveTime);
        if (!dataHandlerQueue.isEmpty()) {
            return;
        }
        BleConnManager.INSTANCE.removeCallbacks(disconnectRunnable, this);
        // need disconnect
        if (autoDisconnect) {
            BleConnManager.INSTANCE.postDelayed(disconnectRunnable, this, keepAliveTime);
        } else {
            BleConnManager.INSTANCE.postDelayed(disconnectRunnable, this, IDLE_DISCONNECT_MS);
        }
    }

    /**
     * Queuing alone sends nothing, because the queue is drained by trySendCmd; null params are
     * only logged.
     */
    public synchronized void addData(int target, RequestSpecParams params, boolean debug, CommandCallback2 callback) {
        if (params == null) {
            Logger.error(TAG, "addData params is null");
            return;
        }
        Logger.info(TAG, "addData before size=" + dataHandlerQueue.size());

        CmdDataHandler dataHandler =
                new CmdDataHandler(toRequestId(params.getNonceTs()),
                        target, params, debug, callback);

        Iterator<CmdDataHandler> iterator = dataHandlerQueue.iterator();
        while (iterator.hasNext()) {
            CmdDataHandler e = iterator.next();
            // A matching queued command is replaced by the new one, so a repeat is queued once.
            if (e.isSameCommand(dataHandler)) {
                Logger.info(TAG, "addData need remove=" + e.getKey() + " add=" + dataHandler.getKey());
                iterator.remove();
                Logger.info(TAG, "addData after2 size=" + dataHandlerQueue.size());
                break;
            }
        }
        // New and replacing handlers both go to the tail, so a repeated command loses its old
        // place in line.
        dataHandlerQueue.add(dataHandler);
        Logger.info(TAG, "addData after1 size=" + dataHandlerQueue.size());
    }

    /**
     * Routes a reply to the handler registered under its nonce; this method never starts the next
     * queued command.
     */
    public void onCmdResponse(String address, Long timestamp, byte[] data) {
        /// 上报数据到APP
        int requestId = toRequestId(timestamp);
        CmdDataHandler dataHandler = findDataHandler(timestamp);
        CommandCallback2 callback = dataHandler == null ? null : dataHandler.getCallback();
        if (callback != null) {
            if (dataHandler.isDebug()) {
                Logger.info(TAG, "address=" + address + " " + "nonceTs=" + timestamp
                        + " rspData=" + Base64Util.encode(data));
            }
            /// 移除定时任务
            BleConnManager.INSTANCE.removeMainMessages(requestId);
            // handler callback
            ComponentConnection componentConn = findComponentByAddressAndId(address, dataHandler.getComponentId());
            // No session key is used if the component for this address and id is no longer connected.
            byte[] sessionKey = componentConn == null ? null : componentConn.sessionKey;
            /// decode data
            LocalData superLocalPacket = KeyPacketFactory.newSuperLocalPacket(keyInfo, sessionKey);
            // Parses with the long-term key and with the component's session key when one is held.
            try {
                ResponseSpecResult result = ResponseParser.parse(data, superLocalPacket);
                if (dataHandler.isDebug()) {
                    Logger.info(TAG, "callbackCmdRsp result=" + result);
                }
                if (result == null) {
                    // remove handle
                    removeDataHandler(timestamp);
                    callback.onErrCode(address, featureId, timestamp,
                            -6005, "callbackCmdRsp result = null");
                } else {
                    // A SESSION_KEY_ERROR reply clears the key, so the next command to that
                    // component goes through doVerify again.
                    if (result.getResponseCode() == ResultCode.SESSION_KEY_ERROR && componentConn != null) {
                        // 清空session key
                        componentConn.sessionKey = null;
                    }
                    // Log-collection replies keep the handler registered and re-arm its message,
                    // so later replies with the same nonce still reach the callback; any other
                    // reply ends the request.
                    if (result.getCommandType() == CommandType.LOG_COLLECTION) {
                        // 日志回捞状态，需要重置disconnect time out
                        BleConnManager.INSTANCE.sendDelayedMessage(requestId,this,
                                SEND_TIMEOUT_MS, 10000);
                    } else {
                        // remove handle
                        removeDataHandler(timestamp);
                    }
                    callback.onCommandResponse(address, featureId, result, data);
                }
            } catch (Exception e) {
                // A parse failure also clears the session key, forcing a new handshake, and fails
                // the request with -6005.
                Logger.error(TAG, "callbackCmdRsp failed", e);
                // remove handle
                if (componentConn != null) {
                    componentConn.sessionKey = null;
                }
                removeDataHandler(timestamp);
                callback.onErrCode(address, featureId, timestamp,
                        -6005,
                        "callbackCmdRsp handleResponseSpec failed" + e);
            }
        } else {

            // Replies with no registered callback are only logged, but the idle disconnect is
            // still rescheduled.
            Logger.error(TAG,
                    "callback is null address=" + address + " " + "nonceTs=" + timestamp +
                            " dataHandler=" + dataHandler + " rspData=" + Base64Util.encode(data));
            scheduleDelayedDisconnect();
        }
    }

    public boolean isAutoDisconnectEnabled() {
        return autoDisconnect;
    }

    /**
     * Returns a connected component whose id shares a bit with target, else any connected one,
     * else null. For example, target 6 with ids {1, 4} gives 4, and target 8 gives either one. The
     * key set is copied before the scan, and match order follows HashSet iteration.
     */
    public final synchronized ComponentConnection findComponentForTarget(int target) {
        // 先找到第一个命中的组件，再找任意一个
        Set<Integer> keySet = new HashSet<>(connectedComponents.keySet());
        for (Integer key : keySet) {
            if ((key & target) != 0) {
                return connectedComponents.get(key);
            }
        }
        if (keySet.iterator().hasNext()) {
            return connectedComponents.get(keySet.iterator().next());
        }
        return null;
    }

    public synchronized boolean hasScannedComponentFor(int target) {
        // 查找当前是否有可用组件命中
        if (scannedConnMap.isEmpty()) {
            return false;
        }
        if (target == Region.ALL.getCode()) {
            return true;
        }
        for (ComponentConnection componentConnection : scannedConnMap.values()) {
            int bitStatus = componentConnection.componentId & target;
            if (bitStatus != 0) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean hasConnectedComponentFor(int target) {
        // 查找当前是否有可用组件命中
        if (connectedComponents.isEmpty()) {
            return false;
        }
        if (target == Region.ALL.getCode()) {
            return true;
        }
        // Earbud-type targets need a connected id exactly equal to target; other targets match on
        // any shared bit, as findComponentForTarget does.
        if (DeviceUtils.isEarbudType(target)) {
            // 需要精确匹配componentId
            return connectedComponents.containsKey(target);
        } else {
            Iterator<Integer> iterator = new HashSet<>(connectedComponents.keySet()).iterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                int bitStatus = key & target;
                if (bitStatus != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
