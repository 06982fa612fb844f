/*
 * Tracks BLE devices through three stages: waiting for a scan match, connecting, and connected. A
 * caller enters through startConnect or sendDirect. A request is either sent on a link that
 * already exists, attached to a connect in progress, sent straight to a cached address, or queued
 * for scanning. The BleCallback built in the constructor receives scan and GATT events, once init
 * has registered it. It moves each PipeConnection between waitToConnDevices, the connecting maps
 * and the connected maps. The address map and fid map of each stage are changed together under
 * that stage's lock. Scan timeouts and command timeouts run as delayed messages on two main-looper
 * handlers.
 */
package ble2;

import app.bluetooth.BleUtil;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import app.device.command.BleDeviceManager;
import app.device.command.KeyInfo;
import app.bluetooth.util.AppContext;
import app.ble2.BleCallback;
import app.crypto.MessageCodec;
import app.device.DeviceUtils;
import app.device.HexUtil;
import app.device.KeyPacketFactory;
import app.proxy.Logger;

import broadcast.BroadcastData;

import protocol.spec.RequestSpecParams;

import callback.CommandCallback2;
import callback.DeviceCommandListener;

import wearable.protocol.Region;

/**
 * 管理BLE扫描和连接，按fid和地址记录正在连接与已连接的设备
 */
@SuppressLint("MissingPermission")
@RequiresApi(api = Build.VERSION_CODES.P)
public class BleConnManager {
    public static final String TAG = "BleConnManager";
    /**
     * The cap is enforced only in startConnect, before a new link is made, by asking
     * BleDeviceManager to disconnect one existing address of another fid.
     */
    public static final int MAX_CONNECT_COUNT = 2;//最大允许连接设备的数量，超过时新的连接请求会强制断开已连接的设备
    public static final int CONNECT_TIMEOUT_MS = 40000;
    public static final long SECOND_NANOS = 1000000000;
    /**
     * Marker put in Message.arg1 by sendDelayedMessage; mainHandler acts only on messages that
     * carry it, so other messages posted to that handler are ignored.
     */
    public static final int CMD_TIMEOUT_ARG = 10000;
    public static final BleConnManager INSTANCE = new BleConnManager();

    //需要扫描连接的设备
    public final CopyOnWriteArrayList<PipeConnection> waitToConnDevices = new CopyOnWriteArrayList<>();
    //BLE 已连接成功的设备，key=address
    public final Map<String, PipeConnection> connectedDevices = new LinkedHashMap<>();
    /**
     * Same connections as connectedDevices, keyed by featureId. One fid can own several addresses,
     * such as two earbuds, so an entry stays until its connection has no connected component left.
     */
    public final Map<String, PipeConnection> connectedFids = new LinkedHashMap<>();
    /**
     * Runs command timeouts: msg.what is the command id passed to onCmdTimeout, and msg.obj is the
     * owning PipeConnection.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Runnables queued through postDelayed never reach here, because Handler dispatches a
            // message's callback instead of handleMessage.
            if (msg.arg1 == CMD_TIMEOUT_ARG) {
                Logger.info(TAG, "ARGS_CMD_TIMEOUT=" + msg.what);
                ((PipeConnection) msg.obj).onCmdTimeout(msg.what);
            }
        }
    };

    public final Object connectedLock = new Object();
    public final Object connectingLock = new Object();
    /**
     * Connecting connections keyed by address, guarded by connectingLock together with
     * connectingFids.
     */
    public final HashMap<String, PipeConnection> connectingDevices = new HashMap<>();
    public DeviceCommandListener commandListener;

    public final BleCallback bleCallback;

    //正在连接的设备，key=fid
    public final HashMap<String, PipeConnection> connectingFids = new HashMap<>();
    /**
     * Scan timeout handler: msg.what is the connection's connectionType (the scan sequence number)
     * and msg.obj the connection, so removeMessages(connectionType) cancels exactly that
     * connection's pending timeout.
     */
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            PipeConnection connection = (PipeConnection) msg.obj;
            // A connection that still holds a connected component, such as one earbud found before
            // the timeout, reports success instead of failure.
            if (connection.hasNoConnectedComponents()) {
                connection.errorCode = -6010;
                connection.errorMessage = "ERROR_CODE_SCANNER_NULL";
                connection.onDisconnected();
            } else {
                connection.onConnected();
            }

            // Only the fid entry is dropped here; connectingDevices keeps any address whose
            // connect attempt is still running.
            removeConnectingFid(connection.featureId);

            BleDeviceManager.INSTANCE.getPipeLayerConfig().trackConnectEnd(connection.featureId, "channel_ble", "", connection.traceId, false, "ERROR_CODE_SCANNER_NULL");

            waitToConnDevices.remove(connection);

            // The scan is shared by all waiting connections, so it stops only when the last waiter
            // is gone.
            if (waitToConnDevices.isEmpty()) {
                Logger.info("timeout waitToConnDevices is empty to stop scan");
                BleDeviceManager.INSTANCE.stopScan();
            }
        }
    };

    public BleConnManager() {
        Logger.info(TAG, "BleConnManager init");
        bleCallback = new BleCallback() {
            @Override
            public void onStateChanged(int state) {
                // Snapshot first, then clear, so that callbacks run from onConnected cannot alter
                // the list being reported on. All scan timeouts are also cancelled, because every
                // waiter is answered here.
                List<PipeConnection> toCallbackList = new ArrayList<>(waitToConnDevices);
                waitToConnDevices.clear();
                Logger.info(TAG, "onScanFailed to stop scan");
                BleDeviceManager.INSTANCE.stopScan();
                timeoutHandler.removeCallbacksAndMessages(null);

                for (PipeConnection connection : toCallbackList) {
                    Logger.info(TAG, "onScanFailed errorCode=" + state + " to callback " + connection.featureId);
                    connection.errorCode = -6011;
                    connection.errorMessage = "onScanFailed";
                    // Failure is reported through onConnected with errorCode -6011, not through
                    // onDisconnected.
                    connection.onConnected();

                    BleDeviceManager.INSTANCE.getPipeLayerConfig().trackConnectEnd(connection.featureId, "channel_ble", "", connection.traceId, false, "onScanFailed");
                }
            }

            @Override
            public void onScanResult(BluetoothDevice device, String edrAddress, byte[] data, String eid, byte scanned_mode, int rssi) {
                // Iterates the list's snapshot; matched connections are removed from the live list
                // inside the loop.
                for (PipeConnection connection : waitToConnDevices) {
                    // Bitmask test: with targetComponentId 0b011 and scanned_mode 0b100 the AND is
                    // 0 and the connection is skipped; ALL_CODE accepts any mode.
                    if (connection.targetComponentId != BleCallback.ALL_CODE && (connection.targetComponentId & scanned_mode) == 0) {
                        Logger.info(TAG, "onDeviceFound " + edrAddress + " eid=" + eid + " scanned_mode=" + scanned_mode + " targetComponentId=" + connection.targetComponentId + " not match 1");
                        continue;
                    }

                    for (Map.Entry<Integer, HashSet<String>> entry : connection.eidSets.entrySet()) {
                        // An eid group keyed by a specific region is skipped when the advertiser
                        // is an earbud of a different region; groups keyed Region.ALL, or
                        // non-earbud advertisers, always go on to the eid check.
                        if (entry.getKey() != Region.ALL.getCode() && DeviceUtils.isEarbudType(scanned_mode) && scanned_mode != entry.getKey()) {
                            Logger.info(TAG, "onDeviceFound " + edrAddress + " eid=" + eid + " scanned_mode=" + scanned_mode + " componentId=" + entry.getKey() + " not match 2");
                            continue;
                        }
                        Logger.info(TAG, "onDeviceFound " + edrAddress + " eid=" + eid + " scanned_mode=" + scanned_mode + " matched mode~");
                        if (entry.getValue().contains(eid)) {
                            Logger.info(TAG, "onDeviceFound " + edrAddress + " eid=" + eid + " scanned_mode=" + scanned_mode + " componentId=" + entry.getKey() + " matched !!");
                            BleDeviceManager.post(() -> BleDeviceManager.INSTANCE.getPipeLayerConfig().reportScanRecord(edrAddress, data, rssi));
                            // Recording the scanned component before addConnecting lets
                            // removeConnecting undo it by address if the attempt fails.
                            connection.putScannedComponent(edrAddress, new ComponentConnection(entry.getKey(), edrAddress));
                            //超时检测，关闭定时器
                            timeoutHandler.removeMessages(connection.connectionType);
                            waitToConnDevices.remove(connection);

                            //BLE已经找到其中一个设备
                            addConnecting(edrAddress, connection);
                            // 20000 is the timeout handed to tryConnectBle; a non-zero result
                            // means the attempt did not start, and the connection has already left
                            // the wait list.
                            int errorCode = BleDeviceManager.INSTANCE.tryConnectBle(edrAddress, device, 20000);
                            if (errorCode != 0) {
                                Logger.warn("onDeviceFound -----> tryConnectBle errorCode=" + errorCode);
                                removeConnecting(edrAddress);
                                connection.errorCode = -6009;
                                connection.onConnected();
                                // Returning here skips the stop-scan check below for this result;
                                // the scan keeps running until a later result or timeout empties
                                // the list.
                                return;
                            }
                            // Only the first matching eid group of a connection starts a connect;
                            // other waiting connections are still checked for the same advertiser.
                            break;
                        }
                    }
                }

                // Also cancels every scan timeout, because the handler holds timeouts only for
                // waiters.
                if (waitToConnDevices.isEmpty()) {
                    Logger.info(TAG, "waitToConnDevices is empty to stop scan");
                    BleDeviceManager.INSTANCE.stopScan();
                    timeoutHandler.removeCallbacksAndMessages(null);
                }
            }

            @Override
            public void onDataReceived(String edrAddress, byte[] data) {
                PipeConnection connection = getConnected(edrAddress);

                // The timestamp is parsed before the connection check, and only the warning log
                // uses it when no connection matches.
                long timestamp = DeviceUtils.parseTimestamp(data);
                if (connection == null) {
                    Logger.warn(TAG, "onCharacteristicChanged no connection " + timestamp);
                    return;
                }

                //设备主动上报事件
                if (data != null && data.length >= 2 && data[0] == (byte) 0xE0 && data[1] == (byte) 0x01) {
                    try {
                        // Decodes with the session key of the component at this address. Any
                        // exception, including a missing component, is only logged, and the frame
                        // is dropped.
                        RequestSpecParams params = MessageCodec.decodeFrame(data, KeyPacketFactory.newDataPacket(connection.findConnectedComponent(edrAddress).sessionKey));
                        Logger.warn(TAG, "onCharacteristicChanged onDeviceCommand params=" + params);
                        if (commandListener != null) {
                            commandListener.onDeviceCommand(edrAddress, connection.featureId, params, data);
                        }
                    } catch (Exception e) {
                        Logger.warn(TAG, "onCharacteristicChanged onDeviceCommand  rspData=" + HexUtil.bytesToHex(data) + " exception=" + e);
                    }
                } else {
                    connection.onCmdResponse(edrAddress, timestamp, data);
                }
            }

            @Override
            public void onDataWritten(String edrAddress, byte[] data, int status) {
                PipeConnection connection = getConnected(edrAddress);
                if (connection == null) {
                    Logger.warn(TAG, "onCharacteristicWrite no connection " + edrAddress);
                    return;
                }

                // Only connected addresses are checked; writes for unknown addresses are logged
                // and dropped.
                connection.verifyGattWrite(edrAddress, data, status);
            }

            @Override
            public void onMtuChanged(String edrAddress, int mtu, int status) {
                PipeConnection connection = getConnected(edrAddress);
                if (connection == null) {
                    Logger.warn(TAG, "onReadRemoteRssi no connection " + edrAddress);
                    return;
                }

                // Both values are forwarded as received to the connection's onRssi.
                connection.onRssi(edrAddress, mtu, status);
            }

            @Override
            public void onRssiRead(String edrAddress, int status) {
                // Success path after discovery: an address still in the connecting map is
                // promoted, and one already connected simply reports success again.
                PipeConnection connection = getConnectingByAddress(edrAddress);
                if (connection == null) {
                    Logger.info(TAG, "onServicesDiscovered not in connectingList " + edrAddress);
                    connection = getConnected(edrAddress);
                    if (connection == null) {
                        Logger.warn(TAG, "onServicesDiscovered no connection");
                        return;
                    }
                } else {
                    // Moves the address from the connecting maps to the connected maps only when
                    // the connection accepts it as a component; otherwise the address stays
                    // connecting, but success is still reported below.
                    ComponentConnection component = connection.markComponentConnected(edrAddress);
                    if (component != null) {
                        removeConnecting(edrAddress);
                        putConnectedDevice(edrAddress, connection);
                    }
                }

                BleDeviceManager.INSTANCE.getPipeLayerConfig().trackConnectEnd(connection.featureId, "channel_ble", edrAddress, connection.traceId, true, "");

                Logger.info(TAG, "onServicesDiscovered item=" + connection + " address=" + edrAddress + " status=" + status);
                connection.errorCode = 0;
                // Clearing the need-scan mark means a later drop of this address no longer falls
                // back to scanning through reconnectIfPending.
                connection.consumeNeedScan(edrAddress);//把此连接中需要重新连接的去掉
                connection.onConnected();
            }

            @Override
            public void onConnectionChanged(String edrAddress, int status, String msg) {
                Logger.info(TAG, "onClientConnectStateChange address=" + edrAddress + " status=" + status);
                PipeConnection connection = getConnected(edrAddress);
                if (connection == null) {
                    Logger.info(TAG, "onClientConnectStateChange not in connectedList " + edrAddress);
                    connection = getConnectingByAddress(edrAddress);
                }

                if (connection == null) {
                    Logger.warn(TAG, "onClientConnectStateChange return no connection " + edrAddress);
                    return;
                }

                if (status == BluetoothProfile.STATE_CONNECTED) {
                    Logger.info(TAG, "onClientConnectStateChange <-- STATE_CONNECTED -->");
                }
                // The three transitional or connected states are ignored; only STATE_DISCONNECTED
                // or an unrecognised status code is handled as a lost link.
                if (status == BluetoothProfile.STATE_CONNECTED || status == BluetoothProfile.STATE_CONNECTING || status == BluetoothProfile.STATE_DISCONNECTING) {
                    return;
                }

                //断开连接了
                connection.removeConnectedComponent(edrAddress);
                // An address that came from cached broadcast data and never finished connecting is
                // retried by scanning, and the normal disconnect reporting is skipped.
                if (reconnectIfPending(connection, edrAddress)) {
                    return;
                }

                removeConnecting(edrAddress);

                // A plain STATE_DISCONNECTED is not tracked as a failed connect; other codes are
                // tracked with the code appended to msg.
                if (status != BluetoothProfile.STATE_DISCONNECTED) {
                    BleDeviceManager.INSTANCE.getPipeLayerConfig().trackConnectEnd(connection.featureId, "channel_ble", edrAddress, connection.traceId, false, msg + ", code=" + status);
                }

                removeConnectedDevice(edrAddress, connection);

                // Example: for a pair of earbuds where one drops, the other still holds the
                // connection, so onConnected reports the remaining link. Only when the last one
                // goes does onDisconnected fire, with -6008 for a clean disconnect or -6009
                // otherwise.
                if (connection.hasNoConnectedComponents()) {
                    Logger.info(TAG, "onClientConnectStateChange connectedCount=" + status + " to disconnect");
                    if (status == BluetoothProfile.STATE_DISCONNECTED) {
                        connection.errorCode = -6008;
                    } else {
                        connection.errorCode = -6009;
                    }
                    connection.onDisconnected();
                } else {
                    Logger.info(TAG, "onClientConnectStateChange status=" + status + " to callback");
                    connection.onConnected();
                }
            }

            @Override
            public void onDisconnected(String edrAddress) {
                Logger.info(TAG, "onDisConnect address=" + edrAddress);
                PipeConnection connection = getConnected(edrAddress);
                if (connection == null) {
                    Logger.info(TAG, "onDisConnect connected connection is null " + edrAddress);
                    connection = getConnectingByAddress(edrAddress);
                }
                if (connection == null) {
                    Logger.warn(TAG, "onDisConnect return no connection " + edrAddress);
                    return;
                }
                // Unlike onConnectionChanged, there is no fallback to scanning here; the address
                // is cleared from both the connecting and the connected maps.
                removeConnecting(edrAddress);

                connection.removeConnectedComponent(edrAddress);

                removeConnectedDevice(edrAddress, connection);

                if (connection.hasNoConnectedComponents()) {
                    Logger.info(TAG, "onDisConnect connectedCount=0 to disconnect");
                    connection.errorCode = -6008;
                    connection.onDisconnected();
                }
            }

            @Override
            public void onServiceDiscovered(String edrAddress, String msg) {
                // Failure path after discovery: only an address still in the connecting map is
                // handled, since removeConnecting returns null for anything else.
                PipeConnection connection = removeConnecting(edrAddress);
                Logger.info(TAG, "onServicesDiscoverFail item=" + connection + " address=" + edrAddress + " reason=" + msg);
                if (connection == null) {
                    Logger.info(TAG, "onServicesDiscoverFail no connection");
                    return;
                }

                connection.removeConnectedComponent(edrAddress);
                // Falls back to scanning for a cached direct address, the same as a dropped
                // connection.
                if (reconnectIfPending(connection, edrAddress)) {
                    return;
                }

                BleDeviceManager.INSTANCE.getPipeLayerConfig().trackConnectEnd(connection.featureId, "channel_ble", edrAddress, connection.traceId, false, msg);
                removeConnectedDevice(edrAddress, connection);

                if (connection.hasNoConnectedComponents()) {
                    Logger.info(TAG, "onServicesDiscoverFail connectedCount=0 to disconnect");
                    connection.errorCode = -6009;
                    connection.errorMessage = msg;
                    connection.onDisconnected();
                } else {
                    connection.onConnected();
                }
            }
        };
    }

    /**
     * Callers must call removeConnectedComponent first, otherwise the fid entry survives the
     * removal of its last address.
     */
    public final void removeConnectedDevice(String address, PipeConnection conn) {
        synchronized (connectedLock) {
            Logger.info(TAG, "removeConnectedDevice address=" + address + " conn=" + conn);
            connectedDevices.remove(address);
            if (conn.hasNoConnectedComponents()) {
                connectedFids.remove(conn.featureId);
            }
        }
    }

    //从正在连接列表中移除设备信息
    public final PipeConnection removeConnecting(String edrAddress) {
        PipeConnection item;
        synchronized (connectingLock) {
            Logger.info(TAG, "ConnectingConn-remove address=" + edrAddress);
            item = connectingDevices.remove(edrAddress);
            if (item != null) {
                item.removeScannedComponent(edrAddress);//去掉已经扫描到的component
                connectingFids.remove(item.featureId);
            }
        }
        return item;
    }

    /**
     * Leaves connectingDevices untouched, so a running connect can still be matched by address in
     * later callbacks.
     */
    public final void removeConnectingFid(String fid) {
        synchronized (connectingLock) {
            Logger.info(TAG, "ConnectingConn-remove fid=" + fid);
            connectingFids.remove(fid);
        }
    }

    /**
     * Cancels command timeouts queued by sendDelayedMessage with this what value.
     */
    public void removeMainMessages(int token) {
        mainHandler.removeMessages(token);
    }

    /**
     * 连接目标指定蓝牙设备
     */

    public void startConnect(String fid, String address, int targetComponentId, boolean businessCmd, KeyInfo keyInfo, HashMap<Integer, HashSet<String>> eidSets, boolean autoDisconnect, RequestSpecParams data, int timeout, boolean acceptResponse, CommandCallback2 commandCallBack) {
        Logger.info(TAG, "startConnectBle fid=" + fid + " edrAddress" + address + " componentId=" + targetComponentId + " autoDisconnect=" + autoDisconnect + " keyInfo=" + keyInfo + " eid keys=" + eidSets.keySet() + " nonceTs=" + data.getNonceTs() + " businessCmd=" + businessCmd);
        int eidSize = 0;
        for (HashSet<String> value : eidSets.values()) {
            eidSize += value.size();
        }


        // Example: eidSets {1: {}, 2: {}} sums to 0, so the callback gets -6013 and nothing is
        // scanned.
        if (eidSize <= 0) {
            Logger.info(TAG, "startConnectBle eidSize=" + eidSize);
            commandCallBack.onErrCode(address, fid, data.getNonceTs(), -6013, "eidSize=" + eidSize);
            return;
        }

        Iterator<Map.Entry<Integer, HashSet<String>>> it = eidSets.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, HashSet<String>> entry = it.next();
            Integer id = entry.getKey();
            HashSet<String> value = entry.getValue();
            DeviceUtils.logLongString(TAG, "startConnectBle fid=" + fid + " id=" + id + " eidSize=" + value.size());
        }

        PipeConnection connection = getConnectedByFid(fid);
        // When the fid is already connected for this component, the data is sent on the existing
        // link and nothing else happens.
        if (sendConnected(connection, fid, targetComponentId, businessCmd, autoDisconnect, data, acceptResponse, commandCallBack)) {
            return;//发送数据
        }

        if (connection == null) {
            connection = getConnectingByFid(fid);
            if (connection != null) {
                Logger.info(TAG, "fid=" + fid + " is in connectingFids");
                // The request joins a connect already in progress for this component instead of
                // starting a second one.
                if (connection.hasScannedComponentFor(targetComponentId)) {
                    Logger.info(TAG, "componentId=" + targetComponentId + " is in connectingFids connection=" + connection);
                    connection.addEidSets(eidSets);
                    connection.setKeyInfo(keyInfo);
                    connection.setKeepAlive(businessCmd, autoDisconnect);
                    connection.addData(targetComponentId, data, acceptResponse, commandCallBack);
                    return;
                } else {
                    Logger.info(TAG, "fid=" + fid + " no in connectingFids component");
                }
            }

            // A fid already waiting for a scan reuses that connection; scanAndConnect will not add
            // it twice.
            for (PipeConnection wait : waitToConnDevices) {
                if (wait.featureId.equals(fid)) {
                    Logger.info(TAG, "fid=" + fid + " is in waitToConnDevices");
                    connection = wait;
                    break;
                }
            }
        }

        // Example: addresses A (fid X) and B (fid Y) are connected and fid Z asks. LinkedHashMap
        // order puts A first, so A is disconnected. If X asks instead, A is skipped and B goes.
        // Only one disconnect is issued per request.
        if (getConnectedCount() >= MAX_CONNECT_COUNT) {//如果同时连接两个设备，强制断开一个
            synchronized (connectedLock) {
                ArrayList<String> addresses = new ArrayList<>(connectedDevices.keySet());
                for (String addr : addresses) {
                    PipeConnection item = getConnected(addr);
                    if (item == null || item.featureId.equals(fid)) {
                        continue;
                    }
                    Logger.warn(TAG, "doScanConnect MAX_CONNECT_COUNT=" + getConnectedCount() + " to connect " + fid);
                    BleDeviceManager.INSTANCE.disconnect(addr);
                    break;
                }
            }
        }

        BroadcastData bleBroadcastData = getBroadcastData(fid, targetComponentId);
        if (connection == null) {
            // The broadcast address, or "" when none is cached, is passed to the new connection.
            connection = new PipeConnection(DeviceUtils.nextSequenceNo(), fid, address, keyInfo, eidSets, autoDisconnect, bleBroadcastData != null ? bleBroadcastData.address : "");
        }

        // A cached advertiser address allows connecting without scanning. The direct path
        // schedules no scan timeout; it only cancels one left from an earlier scan.
        if (bleBroadcastData != null && !TextUtils.isEmpty(bleBroadcastData.address)) {
            Logger.warn(TAG, "direct to connect  ----->");
            connection.addEidSets(eidSets);
            connection.setKeyInfo(keyInfo);

            String edrAddress = bleBroadcastData.address;
            ComponentConnection component = new ComponentConnection(targetComponentId, edrAddress);
            // Marks the address so that a later drop or discovery failure retries by scanning,
            // through reconnectIfPending.
            connection.addNeedScanAddress(edrAddress);//存起来，如果本次连接出了问题，则需要直接扫描
            connection.putScannedComponent(edrAddress, component);
            connection.setKeepAlive(businessCmd, autoDisconnect);
            connection.addData(targetComponentId, data, acceptResponse, commandCallBack);

            addConnecting(edrAddress, connection);
            //直接开始连接
            connection.setSendTimeout(timeout);
            timeoutHandler.removeMessages(connection.connectionType);
            int errorCode = BleDeviceManager.INSTANCE.tryConnectBle(edrAddress, null, 20000);
            if (errorCode != 0) {
                Logger.warn("direct to connect  -----> errorCode=" + errorCode);
                removeConnecting(edrAddress);
                // If the direct attempt cannot start, the same request falls back to scanning at
                // once.
                scanAndConnect(connection, fid, address, targetComponentId, keyInfo, eidSets, autoDisconnect, data, acceptResponse, commandCallBack);
            }
            return;
        }

        connection.setSendTimeout(timeout);
        connection.setKeepAlive(businessCmd, autoDisconnect);
        scanAndConnect(connection, fid, address, targetComponentId, keyInfo, eidSets, autoDisconnect, data, acceptResponse, commandCallBack);
    }


    /**
     * Builds a message with what, obj and arg1; mainHandler acts on it only when arg1 equals
     * CMD_TIMEOUT_ARG.
     */
    public void sendDelayedMessage(int what, Object obj, int delayMs, int arg1) {
        Message msg = Message.obtain(mainHandler, what, obj);
        msg.arg1 = arg1;
        mainHandler.sendMessageDelayed(msg, delayMs);
    }


    public void setCommandListener(DeviceCommandListener listener) {
        this.commandListener = listener;
    }

    /**
     * Overwrites any earlier fid entry, so the fid map points at the latest connecting address,
     * while every address stays in connectingDevices.
     */
    public final void addConnecting(String address, PipeConnection connection) {
        synchronized (connectingLock) {
            Logger.info(TAG, "ConnectingConn-add address=" + address);
            connectingFids.put(connection.featureId, connection);
            connectingDevices.put(address, connection);
        }
    }

    /**
     * Returns true when the request was handled (sent, or failed with -9999 because Bluetooth is
     * off) and false when the caller must connect first. It never scans or connects by itself.
     */
    public boolean sendDirect(String fid, boolean isTWS, boolean businessCmd, boolean autoDisconnect, RequestSpecParams data, boolean acceptResponse, CommandCallback2 commandCallBack) {
        Logger.info(TAG, "isBluetoothOff=" + BleUtil.isBluetoothOff(AppContext.getContext()));
        if (BleUtil.isBluetoothOff(AppContext.getContext())) {
            Logger.warn(TAG, "connectedBleDirectSend Bluetooth is off");
            commandCallBack.onErrCode("", fid, data.getNonceTs(), -9999, "Bluetooth is off");
            return true;
        }

        if (TextUtils.isEmpty(fid)) {
            Logger.warn(TAG, "connectedBleDirectSend fid is empty");
            return false;
        }
        PipeConnection connection = getConnectedByFid(fid);
        int componentId = data.getTargetComponentId();
        Logger.info(TAG, "connectedBleDirectSend fid=" + fid + " isTws=" + isTWS + " componentId=" + componentId + " autoDisconnect=" + autoDisconnect + " connection=" + connection);
        // For TWS devices a LEFT or RIGHT target is widened to the combined LEFT|RIGHT code before
        // looking for a connected component.
        if (isTWS && (componentId == Region.LEFT.getCode() || componentId == Region.RIGHT.getCode())) {
            componentId = Region.LEFT.getCode() | Region.RIGHT.getCode();
            Logger.info(TAG, "connectedBleDirectSend isTws reset componentId " + data.getTargetComponentId() + " to " + componentId);
        }
        return sendConnected(connection, fid, componentId, businessCmd, autoDisconnect, data, acceptResponse, commandCallBack);
    }

    //断开连接
    public void disconnectBle(String fid, boolean force) {
        Logger.warn(TAG, "disConnectBle ---> fid=" + fid);
        if (TextUtils.isEmpty(fid)) {
            Logger.warn(TAG, "disConnectBle fid is empty");
            return;
        }
        // Safe to remove while iterating, because the loop walks a snapshot of the
        // CopyOnWriteArrayList.
        for (PipeConnection connection : waitToConnDevices) {
            if (Objects.equals(connection.featureId, fid)) {
                Logger.info(TAG, "disConnectBle found wait conn to remove=" + connection);
                waitToConnDevices.remove(connection);
                Logger.info(TAG, "disConnectBle removeScanSequenceNo=" + connection.connectionType);
                timeoutHandler.removeMessages(connection.connectionType);//scanTimeout
                connection.clearDataHandlers();
            }

        }

        if (waitToConnDevices.isEmpty()) {
            Logger.info("disConnectBle waitToConnDevices is empty stop scan");
            BleDeviceManager.INSTANCE.stopScan();
        }

        //没有扫描，连接成功，直接断开
        PipeConnection pipeConnection = getConnectedByFid(fid);
        // A connection still being set up only has its pending data handlers cleared; its connect
        // attempt is left running and no disconnect is issued.
        if (pipeConnection == null) {
            Logger.warn(TAG, "disConnectBle not found connection");
            pipeConnection = getConnectingByFid(fid);
            Logger.warn(TAG, "disConnectBle connecting conn found=" + pipeConnection);
            if (pipeConnection != null) {
                pipeConnection.clearDataHandlers();
            }
            return;
        }
        pipeConnection.disconnect(force);
    }

    /**
     * Also used by reconnectIfPending, which passes null eidSets, request and callback; the error
     * branch below then reports through the connection instead of the callback.
     */
    public final void scanAndConnect(PipeConnection connection, String fid, String address, int componentId, KeyInfo keyInfo, HashMap<Integer, HashSet<String>> eidSets, boolean autoDisconnect, RequestSpecParams requestSpecParams, boolean acceptResponse, CommandCallback2 commandCallBack) {
        Logger.info(TAG, "doScanConnect fid=" + fid + " edrAddress" + address + " componentId=" + componentId + " keyInfo=" + keyInfo);
        // contains() keeps a connection from being queued twice when a fid retries while it is
        // still waiting.
        if (!waitToConnDevices.contains(connection)) {
            Logger.info(TAG, "doScanConnect fid=" + fid + " add to waitToConnDevices");
            waitToConnDevices.add(connection);
        }
        //超时检测
        int scanSequenceNo = DeviceUtils.nextSequenceNo();
        // Cancels the old timeout with the old connectionType before the field is overwritten;
        // reversing the order would leave the old message to fire later.
        timeoutHandler.removeMessages(connection.connectionType);
        Logger.info(TAG, "doScanConnect scanSequenceNo=" + scanSequenceNo);
        connection.connectionType = scanSequenceNo;
        connection.addData(componentId, requestSpecParams, acceptResponse, commandCallBack);
        connection.addEidSets(eidSets);
        connection.setKeyInfo(keyInfo);
        connection.setTargetComponentId(componentId);

        ArrayList<ScanFilter> filterList = new ArrayList<>();
        // The filter matches this 16-bit service UUID, and only the service-data bits selected by
        // the mask must equal the given bytes.
        filterList.add(new ScanFilter.Builder().setServiceData(ParcelUuid.fromString("0000fd2d-0000-1000-8000-00805f9b34fb"), new byte[]{0x02, 0x02}, new byte[]{(byte) 0xFF, (byte) 0xFC}).build());
        int nextScan = BleDeviceManager.INSTANCE.startBleScan(filterList, 2);
        Logger.info(TAG, "doScanConnect startBLEScan ret=" + nextScan + " timeout=" + connection.getSendTimeout());
        // A non-zero start result removes the connection from the wait list, so the scan callback
        // never serves it.
        if (nextScan != 0) {
            waitToConnDevices.remove(connection);
            if (commandCallBack != null) {
                commandCallBack.onErrCode(address, fid, requestSpecParams.getNonceTs(), -6011, "doScanConnect error=" + nextScan);
            } else {
                Logger.warn("doScanConnect error commandCallBack is null");
                connection.errorCode = -6011;
                connection.errorMessage = "doScanConnect error=" + nextScan;
                connection.onConnected();
            }
            return;
        }

        // what carries the new sequence number so that the next scanAndConnect, disconnectBle or
        // scan match can cancel it. The delay is the connection's send timeout.
        Message msg = Message.obtain();
        msg.what = scanSequenceNo;
        msg.obj = connection;
        timeoutHandler.sendMessageDelayed(msg, connection.getSendTimeout());
    }

    /**
     * Returns null for an empty fid or when no pipe layer config exists, which sends startConnect
     * down the scan path.
     */
    public final BroadcastData getBroadcastData(String fid, int componentId) {
        if (TextUtils.isEmpty(fid)) {
            return null;
        }
        if (BleDeviceManager.INSTANCE.getPipeLayerConfig() == null) {
            Logger.warn(TAG, "error: pipeLayerConfig is null!");
            return null;
        }
        BroadcastData bleBroadcastBean = BleDeviceManager.INSTANCE.getPipeLayerConfig().getBleBroadcastData(fid, componentId);
        Logger.info(TAG, "getBleBroadcastData fid=" + fid + " componentId=" + componentId + " bleBroadcastBean=" + bleBroadcastBean);
        return bleBroadcastBean;
    }

    public int getConnectedCount() {
        synchronized (connectedLock) {
            return connectedDevices.size();
        }
    }

    public PipeConnection getConnected(String address) {
        synchronized (connectedLock) {
            return connectedDevices.get(address);
        }
    }

    public final PipeConnection getConnectedByFid(String fid) {
        synchronized (connectedLock) {
            return connectedFids.get(fid);
        }
    }

    public final PipeConnection getConnectingByAddress(String address) {
        synchronized (connectingLock) {
            return connectingDevices.get(address);
        }
    }

    public final PipeConnection getConnectingByFid(String fid) {
        synchronized (connectingLock) {
            return connectingFids.get(fid);
        }
    }

    /**
     * Returns true only when the connection exists and already has a connected component for
     * componentId. The data is then queued and onConnected is called at once; otherwise nothing
     * changes.
     */
    public final boolean sendConnected(PipeConnection connection, String fid, int componentId, boolean businessCmd, boolean autoDisconnect, RequestSpecParams data, boolean acceptResponse, CommandCallback2 commandCallBack) {
        if (connection != null) {
            Logger.info(TAG, "fid=" + fid + " is in fidConnectedDevices");
            if (connection.hasConnectedComponentFor(componentId)) {
                Logger.info(TAG, "componentId=" + componentId + " is in connectedDevices connection=" + connection);
                connection.setKeepAlive(businessCmd, autoDisconnect);
                connection.addData(componentId, data, acceptResponse, commandCallBack);
                connection.onConnected();
                return true;
            } else {
                Logger.info(TAG, "fid=" + fid + " not found connected component");
            }
        }
        return false;
    }

    /**
     * No scan or GATT events reach this manager until this registration has been made.
     */
    public void init() {
        Logger.info(TAG, "BleConnManager init enter");
        BleDeviceManager.INSTANCE.registerBleCallback(bleCallback);
    }

    /**
     * consumeNeedScan both tests and clears the mark, so each direct address falls back to
     * scanning at most once per mark.
     */
    public final boolean reconnectIfPending(PipeConnection connection, String edrAddress) {
        if (connection != null && connection.consumeNeedScan(edrAddress)) {
            scanAndConnect(connection, connection.featureId, connection.address, connection.targetComponentId, connection.keyInfo, null, connection.isAutoDisconnectEnabled(), null, false, null);
            return true;
        }
        return false;
    }

    /**
     * Adds to both maps under one lock, so lookups by address and by fid agree.
     */
    public final void putConnectedDevice(String address, PipeConnection connection) {
        synchronized (connectedLock) {
            Logger.info(TAG, "putConnectedDevice address=" + address + " conn=" + connection);
            connectedDevices.put(address, connection);
            connectedFids.put(connection.featureId, connection);
            Logger.info(TAG, "putConnectedDevice connectedDevices=" + connectedDevices);
        }
    }

    /**
     * These work with tokens on mainHandler; such runnables run through Handler's callback
     * dispatch, not through handleMessage.
     */
    public void removeCallbacks(Runnable runnable, Object token) {
        mainHandler.removeCallbacks(runnable, token);
    }

    public void postDelayed(Runnable r, Object token, long delay) {
        mainHandler.postDelayed(r, token, delay);
    }
}
