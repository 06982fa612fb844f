/*
 * Sends commands to a watch over a publish/subscribe message topic and routes its replies back to
 * callers. sendCommand stores the device's key, fid and address, then builds a raw frame from
 * ready spec data or from request params, fetching a session key on a posted task when one is
 * needed. sendEvent records each command in pendingEvents under its nonceTs before publishing it.
 * initSubscription must run first: it sets publishManager and installs the listener that passes
 * incoming request frames to device command listeners and matches response frames to pending
 * commands by nonceTs. buildRequest wraps the same send path in a latch so the caller can wait for
 * the reply.
 */
package app.command;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.bluetooth.util.AppContext;
import app.crypto.CommandDispatcher;
import app.crypto.MessageCodec;
import app.crypto.ResponseParser;
import app.device.DeviceUtils;
import app.device.HexUtil;
import app.device.KeyPacketFactory;
import app.device.command.BleDeviceManager;
import app.device.command.ChannelInfo;
import app.device.command.KeyInfo;
import app.proxy.Logger;

import callback.CommandCallback2;
import callback.DeviceCommandListener;

import com.xiaomi.accountsdk.request.CipherException;

import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.messagecenter.MessageData;
import com.xiaomi.continuity.messagecenter.MessageDataV2;
import com.xiaomi.continuity.messagecenter.MessageOptionsV3;
import com.xiaomi.continuity.messagecenter.TopicConfig;
import com.xiaomi.continuity.networking.NetworkingManager;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;
import com.xiaomi.continuity.networking.DeviceProp;
import com.xiaomi.continuity.networking.DiscoveryFilter;

import encoding.Base64Util;

import feature.errorcode.ErrorCodeManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import messagecenter.PublisherManager;

import protocol.spec.RequestSpecParams;

import response.ResponseSpecResult;


import util.NotSupportedException;

import wearable.protocol.KeyType;
import wearable.protocol.LocalData;
import wearable.protocol.ResultCode;

/**
 * Process-wide singleton whose maps and flags are shared between callers, the subscribe listener,
 * publish callbacks and the main-thread retry handler.
 */
public class CmdManagerLyrWatch extends ChannelCmdManager {

    /**
     * Longest time buildRequest blocks waiting for a reply before it drops the pending entry and
     * returns.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 10;

    /**
     * The single topic used to register, subscribe and publish, so outgoing commands and incoming
     * replies share it.
     */
    private final String TOPIC_NAME = "findAppTopic";
    /**
     * Service name used by both discovery filters.
     */
    private static String serviceName = "findDeviceService";
    /**
     * Package used only by buildOnlineQuery; buildDiscoveryFilter uses this app's own package name
     * instead.
     */
    private static String packageName = "com.galnero.watch";

    /**
     * Holder idiom: the JVM creates INSTANCE once, when getInstance first loads this class,
     * without explicit locking.
     */
    private static class InstanceHolder {
        private static final CmdManagerLyrWatch INSTANCE = new CmdManagerLyrWatch();

        private static CmdManagerLyrWatch getInstance() {
            return INSTANCE;
        }
    }

    public static CmdManagerLyrWatch getInstance() {
        return InstanceHolder.getInstance();
    }

    private CmdManagerLyrWatch() {
    }

    /**
     * Prefix for every log line from this manager.
     */
    public String logTag = "IChannelCmdManager_" + CmdManagerLyrWatch.class.getSimpleName();

    /**
     * Set lazily by ensureNetworkingManager, and reassigned by initSubscription; stays null if the
     * platform returns no instance.
     */
    private NetworkingManager networkingManager;
    /**
     * Assigned only in initSubscription; sendEvent reads it under lock and drops the send when it
     * is still null.
     */
    private PublisherManager publishManager;

    /**
     * Entries are removed by a matching response, by a second publish failure, or by a
     * buildRequest timeout. Because the key is only the nonceTs string, two commands with the same
     * nonceTs overwrite each other.
     */
    private final Map<String, PendingCommand> pendingEvents = new ConcurrentHashMap<>(); // key : nonceTs value : PendingCommand
    /**
     * The three per-device maps keep only the values from the most recent sendCommand for that
     * deviceId.
     */
    private final Map<String, KeyInfo> keyInfoMap2 = Collections.synchronizedMap(new HashMap<>());  //key:deviceId
    private final Map<String, String> fidMap2 = Collections.synchronizedMap(new HashMap<>());   //key:deviceId
    private final Map<String, String> addressMap = Collections.synchronizedMap(new HashMap<>());  //key:deviceId
    /**
     * Posts retries on the main thread after a delay.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds commands whose first publish failed; an entry already here when a send fails again
     * means the retry also failed.
     */
    private final Map<String, PendingCommand> retryEvents = new ConcurrentHashMap<>();
    /**
     * Guards the subscribe sequence in initSubscription, reset, and the read of publishManager in
     * sendEvent.
     */
    private final Object lock = new Object();
    /**
     * Volatile so isSubscribed can read it without taking the lock.
     */
    private volatile boolean subscribed = false;

    /**
     * Republishes the same PendingCommand; sendEvent puts it back into pendingEvents while the key
     * stays in retryEvents, so a second failure ends with an error.
     */
    private void retrySend(PendingCommand retryEvent) {
        Logger.d(logTag, "Retry sendData for event nonceTs = " + retryEvent.getNonceTs());
        sendEvent(retryEvent);
    }

    /**
     * The delay runs on the main looper, so the retry happens on the main thread regardless of
     * which thread sent the original.
     */
    private void scheduleRetry(PendingCommand retryEvent, long delayMs) {
        mainHandler.postDelayed(() -> retrySend(retryEvent), delayMs);
    }

    @Override
    public boolean isChannelReady(ChannelInfo channel) {
        List<TrustedDeviceInfo> deviceInfoList = getOnlineLyraDevices();
        for (TrustedDeviceInfo deviceInfo : deviceInfoList) {
            if (deviceInfo.getDeviceId().equals(channel.getExtraData())) {
                Logger.d(logTag, "can Connect device id = " + channel.getExtraData());
                return true;
            }
        }
        Logger.d(logTag, "can not Connect device id = " + channel.getExtraData());
        return false;
    }

    /**
     * Returns reachable watches. Bound devices are included directly. Any other device is included
     * only when its master device is in the paired list, supports dual-core wear and has medium
     * 128 or 65536 (wlan or restricted wlan). An empty list means none were found or a precondition failed.
     */
    private List<TrustedDeviceInfo> getOnlineLyraDevices() {

        // Every early return below yields this empty list, so callers cannot tell a failed
        // precondition from no devices found.
        List<TrustedDeviceInfo> deviceInfoList = new ArrayList<>();
        if (!ensureNetworkingManager()) {
            return deviceInfoList;
        }
        List<TrustedDeviceInfo> pairDevices;
        List<TrustedDeviceInfo> deviceInfos;

        try {
            // pairDevices comes from the discovery filter built with this app's package,
            // deviceInfos from the online query; a NotSupportedException from either ends the
            // lookup.
            pairDevices = networkingManager.getTrustedDeviceInfosChecked(buildDiscoveryFilter());
            deviceInfos = networkingManager.getTrustedDeviceInfosChecked(buildOnlineQuery());
        } catch (NotSupportedException e) {
            Logger.e(logTag, "getOnlineLyraDevice error", e);
            return deviceInfoList;
        }
        TrustedDeviceInfo localDeviceInfo = networkingManager.getLocalDeviceInfo();
        if (localDeviceInfo == null) {
            Logger.d(logTag, "localDeviceInfo is null");
            return deviceInfoList;
        }

        // Without dual-core wear support on the phone itself, no watch is reported.
        if (!supportsDualCoreWear(localDeviceInfo.getDeviceId())) {
            Logger.d(logTag, "local device not support dual core wear");
            return deviceInfoList;
        }

        if (deviceInfos != null) {
            for (TrustedDeviceInfo deviceInfo : deviceInfos) {
                // Bound devices are accepted without looking at their master device.
                if (isBindDevice(deviceInfo.getDeviceId())) {
                    deviceInfoList.add(deviceInfo);
                    continue;
                }
                // Otherwise the watch is tied to a phone through its master deviceId, which must
                // name a device in pairDevices.
                String masterDeviceId = networkingManager.getProperty(deviceInfo.getDeviceId(), DeviceProp.PropGetMasterDeviceId.getValue());
                Logger.d(logTag, "masterDeviceId:" + masterDeviceId);
                if (TextUtils.isEmpty(masterDeviceId)) {
                    Logger.d(logTag, "masterDeviceId is empty");
                    continue;
                }
                TrustedDeviceInfo masterDeviceInfo = null;
                // Linear search of the paired list; the first entry whose id matches is used.
                for (TrustedDeviceInfo pairDevice : pairDevices) {
                    Logger.d(logTag, "phoneDeviceInfo: " + pairDevice);
                    if (pairDevice.getDeviceId().equals(masterDeviceId)) {
                        masterDeviceInfo = pairDevice;
                        break;
                    }
                }
                if (masterDeviceInfo == null) {
                    Logger.d(logTag, "masterDeviceInfo is null");
                    continue;
                }

                if (!supportsDualCoreWear(masterDeviceId)) {
                    Logger.d(logTag, "masterDeviceInfo not support dual core wear masterDeviceInfo " + masterDeviceInfo);
                    continue;
                }

                if (masterDeviceInfo.hasMediumFlag128() || masterDeviceInfo.hasMediumFlag65536()) {
                    Logger.d(logTag, "masterDeviceInfo online " + masterDeviceInfo);
                    deviceInfoList.add(deviceInfo);
                } else {
                    Logger.d(logTag, "masterDeviceInfo has no wlan and restricted wlan masterDeviceInfo " + masterDeviceInfo);
                }
            }
        }
        return deviceInfoList;
    }

    @NonNull
    private DiscoveryFilter buildOnlineQuery() {
        List<Integer> trustedDeviceTypeList = new ArrayList<>();
        trustedDeviceTypeList.add(1);
        List<Integer> trustedDeviceDataList = new ArrayList<>();
        trustedDeviceDataList.add(16777217);
        trustedDeviceDataList.add(16777218);
        trustedDeviceDataList.add(16777219);
        trustedDeviceDataList.add(16777220);
        List<Integer> mediumTypeList = new ArrayList<>();
        mediumTypeList.add(2);
        mediumTypeList.add(128);
        mediumTypeList.add(65536);
        DiscoveryFilter discoveryFilter = new DiscoveryFilter();
        discoveryFilter.setServiceName(new ServiceName(packageName, serviceName));
        discoveryFilter.setTrustedTypes(trustedDeviceTypeList);
        discoveryFilter.setDeviceTypes(trustedDeviceDataList);
        discoveryFilter.setMediumTypes(mediumTypeList);
        return discoveryFilter;
    }

    /**
     * Lazily fetches the platform instance. On failure the field stays null, so the next call
     * tries again.
     */
    private boolean ensureNetworkingManager() {
        if (networkingManager != null) {
            return true;
        }
        networkingManager = NetworkingManager.getInstance(AppContext.getContext());
        if (networkingManager == null) {
            Logger.e(logTag, "NetworkingManager failed to initialize from AppUtil.getApp()");
            return false;
        }
        return true;
    }

    /**
     * Only a property value of exactly 1 counts as support; any other value, or no manager, means
     * unsupported.
     */
    private boolean supportsDualCoreWear(String deviceId) {
        if (!ensureNetworkingManager()) {
            return false;
        }
        return networkingManager.getIntProperty(deviceId, DeviceProp.PropSupportDualCoreWear.getValue()) == 1;
    }

    /**
     * Same rule as supportsDualCoreWear: the bind property must equal 1.
     */
    private boolean isBindDevice(String deviceId) {
        if (!ensureNetworkingManager()) {
            return false;
        }
        return networkingManager.getIntProperty(deviceId, DeviceProp.PropIsBindDevice.getValue()) == 1;
    }

    @NonNull
    private DiscoveryFilter buildDiscoveryFilter() {
        List<Integer> trustedDeviceTypeList = new ArrayList<>();
        trustedDeviceTypeList.add(1);
        List<Integer> trustedDeviceDataList = new ArrayList<>();
        trustedDeviceDataList.add(1);
        List<Integer> mediumTypeList = new ArrayList<>();
        mediumTypeList.add(128);
        mediumTypeList.add(65536);
        DiscoveryFilter discoveryFilter = new DiscoveryFilter();
        discoveryFilter.setServiceName(new ServiceName(AppContext.getContext().getPackageName(), serviceName));
        discoveryFilter.setTrustedTypes(trustedDeviceTypeList);
        discoveryFilter.setDeviceTypes(trustedDeviceDataList);
        discoveryFilter.setMediumTypes(mediumTypeList);
        return discoveryFilter;
    }

    /**
     * Runs its body at most once while subscribed stays true; the lock keeps two concurrent
     * callers from both subscribing.
     */
    public void initSubscription() {
        synchronized (lock) {
            if (!subscribed) {
                // The instance is fetched again here even if ensureNetworkingManager already set
                // it.
                networkingManager = NetworkingManager.getInstance(AppContext.getContext());
                publishManager = PublisherManager.getInstance(AppContext.getContext());
                // The registration result is only logged; a failure does not stop the subscribe.
                int register = publishManager.registerTopicConfig(new TopicConfig(TOPIC_NAME));
                // Drops any earlier subscription on the topic before adding the listener below, so
                // the listener is replaced after a reset.
                publishManager.unSubscribe(TOPIC_NAME);
                int addResult = publishManager.subscribe(TOPIC_NAME, new PublisherManager.SubscribeListener() {

                    @Override
                    public void onSubscribe(String topic, String deviceId, MessageDataV2 message) {
                        Logger.d(logTag, "onSubscribe", " deviceId: " + deviceId + " topicName: " + topic +
                                " , message2BaseData: " + new String(message.getPayload(), StandardCharsets.UTF_8) +
                                " , messageExtendData: " + Base64Util.encode(message.getAttachment()));
                        byte[] rspBytes = message.getAttachment();
                        if (rspBytes != null) {
                            Logger.d(logTag,"onSubscribe rspData " + Base64Util.encode(rspBytes));

                            // Key material comes from the last sendCommand for this deviceId, and
                            // the session key is looked up through the stored fid, so replies from
                            // a device that was never sent to decode without stored keys.
                            KeyInfo keyInfo = keyInfoMap2.get(deviceId);
                            byte[] sessionKey = getSessionKey(fidMap2.get(deviceId));
                            LocalData localData = KeyPacketFactory.newSuperLocalPacket(keyInfo, sessionKey);
                            PendingCommand pendingCommand = null;
                            // The first two bytes separate device-initiated requests (0xE0 0x01)
                            // from responses to our commands.
                            if (rspBytes[0] == (byte) 0xE0 && rspBytes[1] == (byte) 0x01) {
                                Logger.d(logTag, "onSubscribe request cmd");
                                RequestSpecParams params = null;
                                try {
                                    params = MessageCodec.decodeFrame(rspBytes, localData);
                                } catch (GeneralSecurityException | IOException | CipherException e) {
                                    Logger.e(logTag, "onSubscribe decodeFrame error", e);
                                    return;
                                }
                                Logger.d(logTag, "onSubscribe request params=" + params);
                                Logger.d(logTag, "onSubscribe request params=" + params + " fid=" + fidMap2.get(deviceId) + " address=" + addressMap.get(deviceId));
                                // This returns only when params, fid and address are all null; if
                                // any one is present, listeners are still called, possibly with
                                // null params.
                                if (params == null && fidMap2.get(deviceId) == null && addressMap.get(deviceId) == null) {
                                    return;
                                }
                                // Iterates a copy of the listener list, so listeners added or
                                // removed during dispatch do not disturb this loop.
                                List<DeviceCommandListener> listeners = new ArrayList<>(BleDeviceManager.CommandListeners.listeners);
                                for (DeviceCommandListener listener : listeners) {
                                    listener.onDeviceCommand(addressMap.get(deviceId), fidMap2.get(deviceId), params, rspBytes);
                                }
                                return;
                            }
                            Logger.d(logTag, "onSubscribe resp cmd");
                            // Stays -1 in the error callback if parsing fails before the nonceTs
                            // is known.
                            long nonceTs = -1;
                            try {
                                ResponseSpecResult result = ResponseParser.parse(rspBytes, localData);
                                nonceTs = result.getNonceTs();
                                Logger.d(logTag, "onCommandResponse result = " + result + " nonceTs " + nonceTs);

                                for (String key : pendingEvents.keySet()) {
                                    Logger.d(logTag, "mLyrWatchEventMap key = " + key);
                                }
                                // Removing the entry means each pending command completes at most
                                // once; a response with no matching entry, such as one after a
                                // buildRequest timeout, is dropped.
                                pendingCommand = pendingEvents.remove(String.valueOf(nonceTs));
                                if (pendingCommand != null) {
                                    Logger.d(logTag, "onCommandResponse result=" + result);
                                    // Dropping the cached session key makes the next SESSION_KEY
                                    // command go through deferVerify and obtain a new one.
                                    if (result.getResponseCode() == ResultCode.SESSION_KEY_ERROR) {
                                        removeSessionKey(pendingCommand.getChannel().getFid());
                                    }
                                    CommandCallback2 commandCallBack = pendingCommand.getCallback();
                                    if (commandCallBack != null) {
                                        Logger.d(logTag, "onCommandResponse CommandCallBack result = " + result);
                                        commandCallBack.onCommandResponse(deviceId, pendingCommand
                                                .getChannel().getFid(), result, rspBytes);
                                    }
                                }
                            } catch (Exception e) {
                                Logger.d(logTag, "onCommandResponse e = " + e);
                                // pendingCommand is non-null here only when the failure came after
                                // the entry was removed, for example inside the callback. A parse
                                // failure leaves the entry pending and reports nothing.
                                if (pendingCommand != null && pendingCommand.getCallback() != null) {
                                    CommandCallback2 callBack = pendingCommand.getCallback();
                                    if (callBack != null) {
                                        callBack.onErrCode(pendingCommand.getChannel().getEdrAddress(), pendingCommand.getChannel().getFid(),
                                                nonceTs, -6005, "onSubscribe error");
                                    }
                                }
                            }
                        } else {
                            Logger.d(logTag,"onSubscribe rspData is null");
                        }
                    }

                    @Override
                    public void onMessageReceived(String topic, String deviceId, MessageData message) {
                        Logger.d(logTag, "onSubscribe",
                                " deviceId: " + deviceId + " topicName: " + topic +
                                        " , messageBaseData: " + new String(message.getPayload(), StandardCharsets.UTF_8) +
                                        " , messageExtendData: " + new String(message.getAttachment(), StandardCharsets.UTF_8));
                    }
                }); // 注册监听
                if (addResult == 0) {
                    subscribed = true;
                    Logger.d(logTag, "init", "addSubscribeListener successfully.");
                } else {
                    Logger.d(logTag, "init", "addSubscribeListener failed, addResult: " + addResult);
                }
                Logger.d(logTag, "registerResultMessage: " + ErrorCodeManager.getErrorMessage(AppContext.getContext(), register) , "addResult: " + addResult);
            } else {
                Logger.d(logTag, "init", "Subscription listener already added successfully, skipping.");
            }
        }
    }

    /**
     * True only after a subscribe call returned 0 and until reset is called.
     */
    public boolean isSubscribed() {
        return subscribed;
    }

    @Override
    public void sendCommand(ChannelInfo channelInfo, KeyInfo keyInfo, long nonceTs, byte[] specData, RequestSpecParams requestSpecParams, CommandCallback2 commandCallBack, int cmdType, BaseParam param, CommandCallback commandCallback) {
        Logger.d(logTag, "sendLyraCmd fid=" + channelInfo.getFid() + " deviceId = " + channelInfo.getExtraData() + " address=" + channelInfo.getEdrAddress()
                + " nonceTs=" + nonceTs + " keyInfo=" + keyInfo + " specData=" + HexUtil.bytesToHex(specData) + " requestSpecParams=" + requestSpecParams
                + " cmdType=" + cmdType + " baseParam=" + param);
        // The three maps are updated on every send so that onSubscribe can decode replies from
        // this deviceId. They are synchronized maps that are also read on the subscribe thread.
        putKeyInfo(channelInfo, keyInfo); // 存储KeyInfo 每次都需要存储
        keyInfoMap2.put(channelInfo.getExtraData(), keyInfo); // key: deviceId
        fidMap2.put(channelInfo.getExtraData(), channelInfo.getFid()); // key: deviceId
        addressMap.put(channelInfo.getExtraData(), channelInfo.getEdrAddress()); // key: deviceId
        byte[] sendRawData = null;
        // A ready frame is sent as-is, and the stored key info and session key for this channel
        // are cleared, so later SESSION_KEY commands must verify again.
        if (specData != null) {
            removeKeyInfo(channelInfo); // 删除KeyInfo
            removeSessionKey(channelInfo.getFid()); // 删除保存的 sessionKey
            sendRawData = specData;
        } else if (requestSpecParams != null) {
            byte[] sessionKey = null;
            // Only SESSION_KEY commands need a cached key; other key types build the frame with a
            // null session key.
            if (requestSpecParams.getKeyType() == KeyType.SESSION_KEY) {
                sessionKey = getSessionKey(channelInfo.getFid());
                if (sessionKey == null) {
                    // Without a cached key the command is not sent now: it is rebuilt and sent
                    // later from the posted obtainSessionKey task, and this call returns at once.
                    deferVerify(channelInfo, keyInfo, requestSpecParams, commandCallBack);
                    return;
                }
            }
            LocalData localData = KeyPacketFactory.newSuperLocalPacket(keyInfo, sessionKey);
            try {
                sendRawData = CommandDispatcher.dispatch(requestSpecParams, localData);
            } catch (Exception e) {
                Logger.e(logTag, "genRequestSpec error", e);
                if (commandCallBack != null) {
                    commandCallBack.onErrCode(channelInfo.getEdrAddress(), channelInfo.getFid(), nonceTs, -6012, "genRequestSpec error");
                }
                return;
            }
        }
        if (sendRawData == null) {
            Logger.e(logTag, "sendLyraCmd sendRawData is null");
            if (commandCallBack != null) {
                commandCallBack.onErrCode(channelInfo.getEdrAddress(), channelInfo.getFid(), nonceTs, -6012, "sendRawData is null!!!");
            }
            return;
        }
        Logger.d(logTag, "toSendCmd rawData = " + Base64Util.encode(sendRawData));
        // The caller's nonceTs is the key used to match the reply, so the response frame must
        // carry the same value.
        sendEvent(new PendingCommand(channelInfo, nonceTs, keyInfo, sendRawData, commandCallBack));
    }

    /**
     * Runs on the task posted by deferVerify. If no key is cached it obtains one through verify
     * and caches it; a null result ends with -6002. The frame then takes its nonceTs from
     * requestSpecParams rather than from a separate argument.
     */
    private void obtainSessionKey(ChannelInfo channelInfo, KeyInfo keyInfo, RequestSpecParams requestSpecParams, CommandCallback2 commandCallback2) {
        Logger.d(logTag, "tryToGetSessionKey channelInfo=" + channelInfo + " keyInfo=" + keyInfo + " requestSpecParams=" + requestSpecParams);
        byte[] sessionKey = getSessionKey(channelInfo.getFid());
        if (sessionKey == null) {
            sessionKey = verify(channelInfo);
            // the key itself is never logged
            Logger.d(logTag, "doVerify putSessionKey: " + channelInfo.getFid() + " sessionKey = " + (sessionKey == null ? "null" : "<hidden>"));
            if (sessionKey != null) {
                putSessionKey(channelInfo.getFid(), sessionKey);
            } else {
                Logger.e(logTag, "doVerify sessionKey is null");
                if (commandCallback2 != null) {
                    // This error path passes the fid, like the other error paths.
                    commandCallback2.onErrCode(channelInfo.getEdrAddress(), channelInfo.getFid(), requestSpecParams.getNonceTs(), -6002, "doVerify sessionKey is null");
                }
                return;
            }
        }
        // The frame is built from the key read back from the cache, not from the local verify
        // result; a missing key there also reports -6002.
        sessionKey = getSessionKey(channelInfo.getFid());
        if (sessionKey == null) {
            Logger.e(logTag, "doVerify sessionKey is null");
            if (commandCallback2 != null) {
                commandCallback2.onErrCode(channelInfo.getEdrAddress(), channelInfo.getFid(), requestSpecParams.getNonceTs(), -6002, "doVerify sessionKey is null");
            }
            return;
        } else {
            Logger.d(logTag, "doVerify sessionKey = <hidden>");
        }
        try {
            LocalData localData = KeyPacketFactory.newSuperLocalPacket(keyInfo, sessionKey);
            byte[] sendRawData = CommandDispatcher.dispatch(requestSpecParams, localData);
            sendEvent(new PendingCommand(channelInfo, requestSpecParams.getNonceTs(), keyInfo, sendRawData, commandCallback2));
        } catch (Exception e) {
            Logger.e(logTag, "tryToGetSessionKey error", e);
            if (commandCallback2 != null) {
                commandCallback2.onErrCode(channelInfo.getEdrAddress(), channelInfo.getFid(), requestSpecParams.getNonceTs(), -6012, "tryToGetSessionKey error");
            }
        }
    }

    private void deferVerify(ChannelInfo channelInfo, KeyInfo keyInfo, RequestSpecParams requestSpecParams, CommandCallback2 commandCallback2) {
        // Hands verification off to BleDeviceManager's posted execution so sendCommand does not
        // wait for it.
        BleDeviceManager.post(() -> obtainSessionKey(channelInfo, keyInfo, requestSpecParams, commandCallback2));
    }

    private void sendEvent(final PendingCommand event) {
        Logger.d(logTag, "sendData event = " + event);
        PublisherManager localPublishManager;
        // Copies publishManager under lock so a concurrent initSubscription cannot change it
        // mid-send.
        synchronized (lock) {
            localPublishManager = this.publishManager;
        }
        if (localPublishManager == null) {
            Logger.e(logTag, "sendData failed, mPublishManager is null");
            return;
        }
        List<String> extraTagList = new ArrayList<>();
        // The target deviceId is passed as the only extra tag so the message goes to that device.
        extraTagList.add(event.getChannel().getExtraData());
        MessageOptionsV3 options = new MessageOptionsV3();
        options.setExtraTags(extraTagList);
        options.setMode(1);
        options.setPriority(1);
        options.setFlags(65666);

        MessageDataV2 messageData = new MessageDataV2();
        messageData.setFlags(1);
        messageData.setAttachment(event.getSpecData());
        // The entry is added before publishing, and a retry puts the same command under the same
        // key again.
        pendingEvents.put(String.valueOf(event.getNonceTs()), event);
        localPublishManager.publishUpgrade(TOPIC_NAME, options, messageData,
                new PublisherManager.PublishCallback() {

                    @Override
                    public void onSendFailedV2(MessageDataV2 messageData, Bundle extras, int reasonCode) {
                        Logger.d(logTag, "onSendFailed messageExtendData: " + Base64Util.encode(messageData.getAttachment()) + " reasonCode: " + reasonCode
                                + " reason:" + ErrorCodeManager.getErrorMessage(AppContext.getContext(), reasonCode));
                        String key = String.valueOf(event.getNonceTs());
                        PendingCommand retryEvent = null;
                        retryEvent = retryEvents.get(key);
                        if (retryEvent != null) {
                            retryEvents.remove(key);
                            pendingEvents.remove(key);
                            Logger.d(logTag, "onSendFailed remove retryEvent: " + retryEvent);
                            if (event.getCallback() != null) {
                                event.getCallback().onErrCode(
                                        event.getChannel().getEdrAddress(),
                                        event.getChannel().getFid(),
                                        event.getNonceTs(),
                                        -6012,
                                        "lry onSendFailed!!!");
                            }
                        } else {
                            retryEvents.put(String.valueOf(event.getNonceTs()), event);
                            scheduleRetry(event, 2000);
                        }
                    }

                    @Override
                    public void onSendSuccessV2(MessageDataV2 messageData, Bundle extras, int arriveCode) {
                        Logger.d(logTag, "onSendSuccess messageBaseData: " + new String(messageData.getPayload(), StandardCharsets.UTF_8) +
                                " , messageExtendData: " + Base64Util.encode(messageData.getAttachment()) + " , arriveCode: " + arriveCode);
                        // A command becomes pending before it is published, so a response
                        // that arrives before this callback runs still finds its entry.
                        retryEvents.remove(String.valueOf(event.getNonceTs()));
                    }

                    @Override
                    public void onSendFailed(MessageData messageData, int reasonCode) {
                        Logger.d(logTag, "onSendFailed messageData: " + Base64Util.encode(messageData.getAttachment()) + " reasonCode: " + reasonCode);
                    }

                    @Override
                    public void onSendSuccess(MessageData messageData, int arriveCode) {
                        Logger.d(logTag, "onSendSuccess" + " messageExtendData: " + Base64Util.encode(messageData.getAttachment()) + " arriveCode: " + arriveCode);
                    }
                });
    }

    /**
     * Immutable record of one outgoing command, used as the pendingEvents value and as the payload
     * for retries and reply dispatch.
     */
    static final class PendingCommand {
        private final ChannelInfo channel;
        private final KeyInfo keyInfo;
        private final long nonceTs;
        private final byte[] specData;
        private final CommandCallback2 callback;

        PendingCommand(ChannelInfo channel, long nonceTs, KeyInfo keyInfo, byte[] specData, CommandCallback2 callBack) {
            this.channel = channel;
            this.nonceTs = nonceTs;
            this.keyInfo = keyInfo;
            this.specData = specData;
            this.callback = callBack;
        }

        public CommandCallback2 getCallback() {
            return this.callback;
        }

        public ChannelInfo getChannel() {
            return this.channel;
        }

        public KeyInfo getKeyInfo() {
            return this.keyInfo;
        }

        public long getNonceTs() {
            return this.nonceTs;
        }

        public byte[] getSpecData() {
            return this.specData;
        }

        // all fields, compared element-wise (the byte array by reference)
        private Object[] fields() {
            return new Object[]{channel, nonceTs, keyInfo, specData, callback};
        }

        /**
         * Equal only to another PendingCommand of exactly this class with equal field values.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || PendingCommand.class != o.getClass()) {
                return false;
            }
            return Arrays.equals(fields(), ((PendingCommand) o).fields());
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(fields());
        }

        @Override
        public String toString() {
            return "PendingCommand[channel=" + channel + ", nonceTs=" + nonceTs + ", keyInfo=" + keyInfo
                    + ", specData=" + specData + ", callback=" + callback + "]";
        }
    }

    @Override
    public CommandResult buildRequest(ChannelInfo channelInfo, byte[] sendRawData, LocalData localData) {
        Logger.d(logTag, "sendCmdSync address=" + channelInfo.getEdrAddress() + " deviceId=" + channelInfo.getExtraData() + " specData=" + HexUtil.bytesToHex(sendRawData) + " localData=" + localData);
        CountDownLatch countDownLatch = new CountDownLatch(1);
        final CommandResult result = new CommandResult();
        long nonceTs = DeviceUtils.parseTimestamp(sendRawData);
        // The key info comes from the superclass store for this channel, not from the per-device
        // maps.
        sendEvent(new PendingCommand(channelInfo, nonceTs, getKeyInfo(channelInfo), sendRawData, new CommandCallback2() {
            @Override
            public void onCommandResponse(String deviceId, String topicName, ResponseSpecResult responseSpecResult, byte[] rspBytes) {
                try {
                    result.rawData = rspBytes;
                    result.response = ResponseParser.parse(rspBytes, localData);
                    Logger.d(logTag, "sendCommandSync result = " + result.response);
                } catch (Exception e) {
                    Logger.e(logTag, "sendCommandSync handleResponseSpec error", e);
                } finally {
                    countDownLatch.countDown();
                }
            }

            @Override
            public void onErrCode(String deviceId, String channelInfo, Long nonceTs, Integer errCode, String resultData) {
                Logger.e(logTag, "sendCommandSync onErrCode = " + resultData);
                // Errors only release the waiter; the result fields stay unset.
                countDownLatch.countDown();
            }
        }));
        try {
            // On timeout the pending entry is removed so a late reply is dropped instead of
            // calling this callback.
            if (!countDownLatch.await(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                pendingEvents.remove(String.valueOf(nonceTs));
            }
        } catch (InterruptedException e) {
            Logger.e(logTag, "sendCommandSync await error", e);
            // The interrupt is logged and the entry removed; the thread's interrupt flag is not
            // restored here.
            pendingEvents.remove(String.valueOf(nonceTs));
        }
        return result;
    }

    /**
     * Clears only the flag; publishManager stays set, so sends keep working, and the next
     * initSubscription subscribes again and replaces the listener.
     */
    public void reset() {
        synchronized (lock) {
            subscribed = false;
        }
    }

}
