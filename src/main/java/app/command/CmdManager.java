/*
 * Runs a command channel for a fixed find-device service. It registers a server channel, opens one
 * client channel per device on demand, and sends queued commands one at a time with a blocking
 * send. init registers the server channel and releases the latch that sendCommand waits on.
 * sendCommand queues a request and schedules a drain on the single-thread executor. A drain sends
 * every request whose device channel is active; otherwise it either requeues the request and asks
 * for a channel, or fails it. Incoming sync requests are decoded and handed to every registered
 * listener, and each listener's reply goes back on the same channel.
 */
package app.command;

import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bluetooth.util.AppContext;

import callback.CommandCallback2;
import callback.LyrChannelListener;

import com.xiaomi.accountsdk.request.CipherException;

import app.crypto.MessageCodec;
import app.crypto.RequestEncoder;
import app.crypto.ResponseParser;

import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.channel.Channel;
import com.xiaomi.continuity.channel.ChannelListener;
import com.xiaomi.continuity.channel.ClientChannelOptionsV2;
import com.xiaomi.continuity.channel.ConfirmInfo;
import com.xiaomi.continuity.channel.ConfirmInfoV2;
import com.xiaomi.continuity.channel.Packet;
import com.xiaomi.continuity.channel.ServerChannelOptionsV2;
import com.xiaomi.continuity.channel.ChannelException;
import com.xiaomi.continuity.channel.ChannelManager;

import wearable.protocol.LocalData;
import config.PlatformType;

import app.device.command.ChannelInfo;
import app.device.command.KeyInfo;

import error.CmdException;

import feature.errorcode.ErrorCodeManager;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import app.proxy.Logger;

import protocol.spec.RequestSpecParams;

import response.ResponseSpecResult;


import app.device.HexUtil;

/**
 * Registers itself as the listener for both the server channel and every client channel, so
 * channel events for all devices arrive through the same callbacks on the main executor.
 */
public class CmdManager extends ChannelCmdManager implements ChannelListener {
    public static final String LOG_TAG = "CmdManagerLyrIphone";
    public static String findDeviceServiceName = "findDeviceService";
    public ChannelManager channelManager;

    public ServiceName serviceName;
    /**
     * Volatile because resetInitialized may replace it. sendCommand waits on it for at most 3
     * seconds when the flag is not yet set.
     */
    public volatile CountDownLatch initLatch = new CountDownLatch(1);
    public volatile boolean initialized = false;
    public final Object lock = new Object();

    /**
     * Keyed by Channel.getDeviceId(). Lookups use CommandRequest.deviceId, which comes from
     * ChannelInfo.getExtraData(), so the two must hold the same identifier.
     */
    public final Map<String, Channel> channels = new ConcurrentHashMap<>();
    /**
     * FIFO of pending commands. A request that finds no active channel is put back at the head, so
     * order is kept across retries.
     */
    public final BlockingDeque<CommandRequest> commandQueue = new LinkedBlockingDeque<>();
    /**
     * All queue drains run here, so only one syncSend is ever in flight and drains never
     * interleave.
     */
    public final Executor singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Builds replies to incoming sync requests, up to five at once, off the callback thread.
     */
    public final Executor threadPool = Executors.newFixedThreadPool(5);

    /**
     * addListener rejects null and duplicates; onChannelReceive iterates this list.
     */
    public final List<LyrChannelListener> listeners = new ArrayList<>();

    /**
     * Holder idiom: the instance is created when this nested class is first initialized, which
     * happens on the first get().
     */
    public static class SingletonHolder {
        public static final CmdManager INSTANCE = new CmdManager();

        public static CmdManager get() {
            return SingletonHolder.INSTANCE;
        }
    }

    public static CmdManager getInstance() {
        return CmdManager.SingletonHolder.get();
    }

    public CmdManager() {
    }

    /**
     * Immutable snapshot of one sendCommand call. deviceAddress receives ChannelInfo.getFid() and
     * deviceId receives getExtraData().
     */
    public static class CommandRequest {
        public final String deviceAddress;
        public final String deviceId;
        public final KeyInfo cmdType;
        public final long nonceTs;
        public final byte[] specData;
        public final CommandCallback2 callback;
        public final RequestSpecParams requestSpecParams;

        public CommandRequest(String deviceAddress, String deviceId, KeyInfo cmdType, long nonceTs, byte[] specData, CommandCallback2 callback, RequestSpecParams requestSpecParams) {
            this.deviceAddress = deviceAddress;
            this.deviceId = deviceId;
            this.cmdType = cmdType;
            this.nonceTs = nonceTs;
            this.specData = specData;
            this.callback = callback;
            this.requestSpecParams = requestSpecParams;
        }
    }

    /**
     * Returns a fresh config with the APPLE platform type on each call. It is used for decoding
     * incoming frames, encoding requests and parsing responses.
     */
    public static LocalData createAppleConfig() {
        LocalData config = new LocalData();
        config.setPlatformType(PlatformType.APPLE);
        return config;
    }

    /**
     * Asks the listener to build the reply. A null or empty result means no reply is sent. The
     * reply reuses the request's message id, so the peer's sync send can match it.
     */
    public static void sendSpecResponse(LyrChannelListener listener, Channel channel, Packet packet, RequestSpecParams requestSpecParams) {
        byte[] respBytes = listener.onChannelSyncCmdReceived(channel.getDeviceId(), packet.asBytes(), requestSpecParams);
        if (respBytes != null && respBytes.length != 0) {
            Packet response = Packet.fromMessage(respBytes, packet.GetMsgId());
            Logger.info(LOG_TAG, "onChannelReceive send respBytes = [" + HexUtil.bytesToHex(respBytes) + "]");
            channel.send(response);
        }
    }

    /**
     * Idempotent under lock. A successful result (0) sets the flag and opens the latch. A failed
     * result leaves the latch closed, so waiting senders time out after 3 seconds with code -4.
     */
    public boolean init() {
        synchronized (lock) {
            if (initialized) {
                Logger.info(LOG_TAG, "init: already initialized, skip");
                return true;
            }

            serviceName = new ServiceName.ServiceNameBuilder().setName(findDeviceServiceName).setPackageName("com.xiaomi.finddevice").build();
            ServerChannelOptionsV2 serverChannelOptions = new ServerChannelOptionsV2(16);
            channelManager = ChannelManager.getInstance(AppContext.getContext());
            // Clears any registration under the same service name before creating the server
            // channel again. The removal result is only logged.
            Logger.info(LOG_TAG, "unregisterChannel listener: " + channelManager.removeService(serviceName));
            int ret = channelManager.createServerChannel(serviceName, serverChannelOptions, this, AppContext.getContext().getMainExecutor());
            if (ret == 0) {
                initialized = true;
                initLatch.countDown(); // release waiting sendCmd threads
                Logger.info(LOG_TAG, "init: success, result: " + ret);
                return true;
            } else {
                Logger.error(LOG_TAG, "init: failed, result: " + ret);
                return false;
            }
        }
    }

    /**
     * Only a latch that is already open is replaced, so later sendCommand calls block again until
     * the next successful init. A still-closed latch is kept, so threads already waiting on it are
     * not stranded.
     */
    public void resetInitialized() {
        synchronized (lock) {
            this.initialized = false;
            if (initLatch.getCount() == 0) {
                initLatch = new CountDownLatch(1);
            }
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onChannelConfirm(String deviceId, ServiceName serviceName, int channelId, ConfirmInfo confirmInfo) {
        Logger.info(LOG_TAG, "onChannelConfirm called, deviceId = " + deviceId + ", serviceName = " + serviceName + ", confirmInfo = " + confirmInfo);
        // isTargetDevice returns true, so only the service name filters these confirmations.
        if (serviceName.getName().equals(findDeviceServiceName) && isTargetDevice(deviceId)) {
            channelManager.getLinkQuality(channelId, 0);
        }
    }

    @Override
    public void onChannelConfirmV2(String deviceId, ServiceName serviceName, int channelId, ConfirmInfoV2 confirmInfo) {
        Logger.info(LOG_TAG, "onChannelConfirmV2 called, deviceId = " + deviceId + ", serviceName = " + serviceName + ", confirmInfo = " + confirmInfo);
        if (serviceName.getName().equals(findDeviceServiceName) && isTargetDevice(deviceId)) {
            // Same filter as onChannelConfirm: any device passes as long as the service name
            // matches.
            channelManager.sendData(channelId, 0, null);
        }
    }

    @Override
    public void onChannelCreateSuccess(@NonNull Channel channel) {
        Logger.info(LOG_TAG, "onChannelCreateSuccess called, deviceId = " + channel.getDeviceId());
        // Replaces any earlier channel for the device. The drain then runs without requeue: a
        // request whose channel is still not active fails instead of triggering another creation.
        channels.put(channel.getDeviceId(), channel);
        singleThreadExecutor.execute(this::processQueueOnSuccess);
    }

    @Override
    public void onChannelCreateFailed(@Nullable String deviceId, @NonNull ServiceName serviceName, int transportType, int errorCode) {
        Logger.info(LOG_TAG, "onChannelCreateFailed called, deviceId = " + deviceId + ", serviceName = " + serviceName + ", errorCode = " + errorCode + ", errorMessage = " + ErrorCodeManager.getErrorMessage(AppContext.getContext(), errorCode));
        // Drains without requeue, so the head request fails with -1 "create channel failed". The
        // loop stops there, and later requests wait for the next drain.
        singleThreadExecutor.execute(this::processQueueOnFailure);
    }

    @Override
    public void onChannelRelease(@NonNull Channel channel, int reason) {
        Logger.info(LOG_TAG, "onChannelRelease called, deviceId = " + channel.getDeviceId());
        // With the entry gone, the next command for this device finds no channel and triggers
        // createChannel.
        channels.remove(channel.getDeviceId());
    }

    @Override
    public void onChannelReceive(@NonNull Channel channel, @NonNull Packet packet) {
        // Type 1 packets are only logged. Type 4 packets with message type 1 are treated as
        // requests that need an answer.
        if (packet.getPacketType() == 1) {
            Logger.info(LOG_TAG, "receive an async message, content [" + HexUtil.bytesToHex(packet.asBytes()) + "]");
        } else if (packet.getPacketType() == 4) {
            Logger.info(LOG_TAG, "receive a sync message, content [" + HexUtil.bytesToHex(packet.asBytes()) + "]");
            if (packet.getMsgType() == 1) {
                Logger.info(LOG_TAG, "message type is REQUEST, need a response, listeners length is " + listeners.size());
                try {
                    // A null decode result means no listener is called and no reply is sent.
                    // Decode exceptions are logged and likewise produce no reply.
                    RequestSpecParams requestSpecParams = MessageCodec.decodeFrame(packet.asBytes(), createAppleConfig());
                    Logger.info(LOG_TAG, "onChannelReceive requestSpecParams = " + requestSpecParams);
                    if (requestSpecParams != null) {
                        for (LyrChannelListener listener : listeners) {
                            // Each listener runs separately and may send its own reply with the
                            // same message id.
                            threadPool.execute(() -> sendSpecResponse(listener, channel, packet, requestSpecParams));
                        }
                    }
                } catch (GeneralSecurityException | IOException | CipherException e) {
                    Logger.error(LOG_TAG, "handleRequestSpec error, error = " + e);
                }
            } else {
                Logger.info(LOG_TAG, "message type is " + packet.getMsgType());
            }
        }
    }

    @Override
    public boolean isChannelReady(ChannelInfo channelInfo) {
        return false;
    }

    @Override
    public CommandResult buildRequest(ChannelInfo channelInfo, byte[] data, LocalData localData) {
        return null;
    }

    /**
     * Blocks the caller for up to 3 seconds if init has not succeeded. Error codes: -4 timeout, -2
     * interrupted, -3 flag cleared or manager missing after the wait, -1 from the queue. Example:
     * if init never returns 0, the caller waits 3 seconds and gets -4.
     */
    @Override
    public void sendCommand(ChannelInfo channelInfo, KeyInfo cmdType, long nonceTs, byte[] specData, RequestSpecParams requestSpecParams, CommandCallback2 callback, int timeout, BaseParam baseParam, CommandCallback unencryptCommandCallback) {
        Logger.info(LOG_TAG, "sendCmd called, deviceId = " + channelInfo.getExtraData() + ", nonceTs = " + nonceTs + ", specData" + Arrays.toString(specData));
        if (!initialized) {
            try {
                boolean ok = initLatch.await(3, TimeUnit.SECONDS);
                if (!ok) {
                    Logger.error(LOG_TAG, "sendCmd: init timeout or failed");
                    if (callback != null) {
                        callback.onErrCode(channelInfo.getExtraData(), channelInfo.getFid(), nonceTs, -4, "init timeout or failed");
                    }
                    return;
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers up the stack still see the interruption.
                Thread.currentThread().interrupt();
                Logger.error(LOG_TAG, "sendCmd: interrupted while waiting for init", e);
                if (callback != null) {
                    callback.onErrCode(channelInfo.getExtraData(), channelInfo.getFid(), nonceTs, -2, "sendCmd interrupted");
                }
                return;
            }
        }
        // Rechecked because resetInitialized can clear the flag after the latch has opened, and an
        // already-open latch lets the wait pass at once.
        if (!initialized || channelManager == null) {
            Logger.error(LOG_TAG, "sendCmd: not initialized or channelManager is null");
            if (callback != null) {
                callback.onErrCode(channelInfo.getExtraData(), channelInfo.getFid(), nonceTs, -3, "not initialized or channelManager is null");
            }
            return;
        }

        CommandRequest request = new CommandRequest(channelInfo.getFid(), channelInfo.getExtraData(), cmdType, nonceTs,
                specData, callback, requestSpecParams);
        // The send itself happens later on the queue thread, so the callback fires asynchronously.
        commandQueue.offer(request);
        singleThreadExecutor.execute(this::processQueueRetry);
    }

    /**
     * Uses equals via contains, so the same listener is registered at most once; null is ignored.
     */
    public void addListener(LyrChannelListener commandType) {
        if (commandType == null || listeners.contains(commandType)) {
            return;
        }
        listeners.add(commandType);
    }

    public void removeListener(LyrChannelListener commandType) {
        listeners.remove(commandType);
    }

    /**
     * Sends requests in order until the queue is empty or a request lacks an active channel.
     * Example: queue [A,B] with no channel for A and addBack true. A goes back to the head, a
     * channel is requested, and the drain stops with B untouched. On creation success, the
     * non-requeue drain sends A, then sends B if its channel is active or fails it otherwise.
     */
    public final void processCommandQueue(boolean addBack) {
        while (true) {
            CommandRequest req = commandQueue.poll();
            if (req == null) {
                break;
            }
            Logger.info(LOG_TAG, "poll a cmd from CmdQueue, deviceId = " + req.deviceId + ", nonceTs = " + req.nonceTs + ", specData" + Arrays.toString(req.specData));

            Channel channel = channels.get(req.deviceId);
            if (channel != null && channel.isActive()) {
                try {
                    byte[] sendData = RequestEncoder.encodeRequest(req.requestSpecParams, createAppleConfig());
                    Packet packet = buildPacket(req.deviceAddress, req.deviceId, req.cmdType, req.nonceTs, sendData);

                    long curTime = SystemClock.elapsedRealtime();
                    Logger.info(LOG_TAG, "syncSend start, deviceId = " + req.deviceId + ", nonceTs = " + req.nonceTs + ", specData [" + HexUtil.bytesToHex(sendData) + "] requestSpecParams" + req.requestSpecParams);
                    // Blocks the queue thread until the peer replies or the 5000 ms timeout set in
                    // buildPacket expires.
                    Packet response = channel.syncSend(packet);
                    long costTime = SystemClock.elapsedRealtime() - curTime;
                    Logger.info(LOG_TAG, "syncSend cost " + costTime + "ms");

                    byte[] responseBytes = response.asBytes();
                    Logger.info(LOG_TAG, "syncSend receive a response, content [" + HexUtil.bytesToHex(responseBytes) + "]");

                    ResponseSpecResult result = ResponseParser.parse(responseBytes, createAppleConfig());
                    Logger.info(LOG_TAG, "handleResponseSpec result is " + result);

                    if (req.callback != null) {
                        req.callback.onCommandResponse(req.deviceId, req.deviceAddress, result, responseBytes);
                    }
                } catch (ChannelException | CmdException | IOException | GeneralSecurityException exception) {
                    // Any of these failures is reported as -1 with the exception message, and the
                    // loop moves on to the next request.
                    Logger.info(LOG_TAG, "SyncSendException, deviceId = " + req.deviceId + ", nonceTs = " + req.nonceTs, ", exceptionDetail is", exception);
                    if (req.callback != null) {
                        req.callback.onErrCode(req.deviceId, req.deviceAddress, req.nonceTs, -1, exception.getMessage());
                    }
                }
            } else {
                Logger.info(LOG_TAG, "channel is null?", channel == null);
                if (channel != null) {
                    Logger.info(LOG_TAG, "channel is active?", channel.isActive());
                }
                if (addBack) {
                    // add to the queue head
                    commandQueue.offerFirst(req);
                    // The int result is not checked here; the queue is drained again from the
                    // creation callbacks.
                    createChannel(req.deviceId);
                } else if (req.callback != null) {
                    req.callback.onErrCode(req.deviceId, req.deviceAddress, req.nonceTs, -1, "create channel failed");
                }
                break;  // exit loop
            }
        }
    }

    /**
     * Used after enqueueing: a missing channel leads to requeue plus channel creation.
     */
    public final void processQueueRetry() {
        processCommandQueue(true);
    }

    /**
     * Used after a channel is created; no further creation is attempted.
     */
    public final void processQueueOnSuccess() {
        processCommandQueue(false);
    }

    /**
     * Used after channel creation fails; the head request is failed rather than retried.
     */
    public final void processQueueOnFailure() {
        processCommandQueue(false);
    }

    /**
     * Returns true for any id, including null.
     */
    public final boolean isTargetDevice(String deviceId) {
        return true;
    }

    /**
     * Needs init to have run first, because it uses the channelManager and serviceName set there.
     * Its listener is this object, so channel events come back through the callbacks above.
     */
    public final int createChannel(String deviceId) {
        ClientChannelOptionsV2 clientChannelOptions = new ClientChannelOptionsV2();
        clientChannelOptions.setConnectMediumType(0);
        clientChannelOptions.setTrustLevel(16);
        Logger.info(LOG_TAG, "create channel for " + deviceId);
        return channelManager.createClientChannelByName(deviceId, serviceName, clientChannelOptions,
                this, AppContext.getContext().getMainExecutor());
    }

    /**
     * Only sendData goes into the packet. It also attaches a 5000 ms value under the channel
     * library's timeout key, which bounds syncSend.
     */
    public final Packet buildPacket(String requestDeviceAddress, String deviceId, KeyInfo cmdType, long nonceTs, byte[] sendData) {
        Packet packet = Packet.fromMessage(sendData);
        Bundle bundle = new Bundle();
        bundle.putInt("com.xiaomi.continuity.channel.TIMEOUT", 5000);
        packet.putExtras(bundle);
        return packet;
    }
}
