/*
 * Handles requests from a paired watch that arrive over the channel owned by SeekerLyraManager,
 * and sends the replies back over it. Incoming bytes are decoded as UTF-8 JSON into a
 * ChannelMessage, turned into a typed LyraMessage by LyraMessageFactory, and dispatched on
 * msgCode. A handshake stores the watch's details in bindClient and answers with selfClient's
 * details. A noise request starts or stops local phone noise, and a root-key request answers with
 * per-device keys. While noise runs, this object listens to NoiseBusiness and relays playing/end
 * states to the watch; initClientServer must run first so that lyraManager and both clients exist.
 */
package com.xiaomi.finddevice.coreserver.business.watchseeker.lyra;

import android.os.Looper;

import com.google.gson.Gson;
import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseBusiness;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseStateListener;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol.GetOfflineRootKeyAckMessage;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol.GetOfflineRootKeyReqMessage;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol.HandleAckMessage;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol.HandleReqMessage;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol.LyraMessage;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol.NoiseReqMessage;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol.NoiseStateChangeMessage;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.OfflineFindInfo;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import app.bluetooth.EidGenerator;

import finddevice.FindExecutor;

import app.proxy.Logger;

public class WatchSeekerBusiness implements SeekerLyraManager.ChannelListener, NoiseStateListener {
    /**
     * Peer watch state, first loaded from cache in initClient and then overwritten field by field
     * on every handshake request.
     */
    public WatchClient bindClient;
    /**
     * This phone's own description, whose versions, model name and supported codes are echoed back
     * in each handshake ack.
     */
    public PhoneClient selfClient;
    /**
     * Read and written only inside the synchronized realInitClientServer, so repeated or
     * concurrent init calls set things up once.
     */
    boolean hasInit = false;
    private SeekerLyraManager lyraManager;

    public static WatchSeekerBusiness getInstance() {
        // The Holder class is initialized on first call, and JVM class initialization creates
        // INSTANCE exactly once without explicit locking.
        return WatchSeekerBusiness.Holder.getInstance23();
    }

    private void initClient() {
        bindClient = new WatchClient();
        selfClient = new PhoneClient();
        // selfClient is built from this device, while bindClient starts from whatever was cached
        // by an earlier handshake's refreshCache.
        selfClient.initBySelf();
        bindClient.initByCache();
    }

    private synchronized void realInitClientServer() {
        if (!hasInit) {
            lyraManager = SeekerLyraManager.getInstance();
            // The manager is initialized before this object registers as its listener, so channel
            // callbacks never see an uninitialized manager.
            lyraManager.init();
            lyraManager.setChannelListener(this);
            initClient();
            hasInit = true;
        }
    }

    public synchronized void initClientServer() {
        // On the main thread the setup is handed to the foreground executor and this returns
        // before it finishes; on any other thread it runs inline, re-entering the same monitor.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            FindExecutor.getForeground().execute(this::realInitClientServer);
        } else {
            realInitClientServer();
        }
    }


    @Override
    public void onChannelChange(boolean isConnect) {
        Logger.info("onChannelChange " + isConnect);
    }

    @Override
    public void onReceiveMessageBytes(byte[] bytes) {
        String json = new String(bytes, StandardCharsets.UTF_8);
        ChannelMessage channelMessage = new Gson().fromJson(json, ChannelMessage.class);
        LyraMessage lyraMessage = LyraMessageFactory.parseMessage(channelMessage);
        // A null result means the payload could not be turned into a known message; it is logged
        // and dropped with no reply.
        if (lyraMessage == null) {
            Logger.error("lyraMessage parseMessage error!");
            return;
        }
        // Codes that parse but are not listed fall through silently; each cast assumes the factory
        // returns the subtype matching the code.
        switch (channelMessage.msgCode) {
            case LyraMessage.MESSAGE_CODE_NOISE_REQ:
                doNoise((NoiseReqMessage) lyraMessage);
                break;
            case LyraMessage.MESSAGE_CODE_HAND_SHAKE_REQ:
                HandleReqMessage handleReqMessage = (HandleReqMessage) lyraMessage;
                // Uses the currently online device's id, or an empty string when no device is
                // online.
                bindClient.lyraId = SeekerLyraManager.getInstance().onlineDevice != null ? SeekerLyraManager.getInstance().onlineDevice.getDeviceId() : "";
                bindClient.did = channelMessage.did;
                bindClient.version = handleReqMessage.version;
                bindClient.supportMsg = handleReqMessage.supportMessage;
                bindClient.modeName = handleReqMessage.modeName;
                bindClient.appVersion = handleReqMessage.appVersion;
                bindClient.romVersion = handleReqMessage.romVersion;
                //通讯成功才刷新缓存
                bindClient.refreshCache();
                // Only four fields are copied, so the ack's version field keeps its default of 0.
                HandleAckMessage selfRes = new HandleAckMessage();
                selfRes.appVersion = selfClient.appVersion;
                selfRes.romVersion = selfClient.romVersion;
                selfRes.modeName = selfClient.modeName;
                selfRes.supportMessage = selfClient.supportMsg;
                ChannelMessage resMessage = LyraMessageFactory.buildMessage(selfRes);
                lyraManager.sendMessage(resMessage);
                break;
            case LyraMessage.MESSAGE_CODE_GET_DEVICE_ROOT_KEY_REQ:
                ackRootKey((GetOfflineRootKeyReqMessage) lyraMessage);
                break;
        }
    }

    private void doNoise(NoiseReqMessage message) {
        // The listener is registered before playback starts so the start and finish callbacks
        // reach the watch; the stop branch does not remove it, since removal happens only in
        // onFinishNoise and onNoiseError.
        if (message.doPlay) {
            NoiseBusiness.getInstance(Application.getCurrent()).addListener(this);
            NoiseBusiness.getInstance(Application.getCurrent()).doLocalPhoneNoise(null, null, null, false);
        } else {
            NoiseBusiness.getInstance(Application.getCurrent()).stopLocalPhoneNoise();
        }

    }

    private void ackRootKey(GetOfflineRootKeyReqMessage message) {

        GetOfflineRootKeyAckMessage ackMessage = new GetOfflineRootKeyAckMessage();
        ackMessage.keyMap = new HashMap();
        //有一个设备找不到，则全部失败，不回复
        for (String fid : message.fidList) {
            FDevice fDevice = DeviceListBusiness.getInstance().getDeviceByFid(fid);
            if (fDevice == null) {
                fDevice = DeviceListBusiness.getInstance().getDeviceByFidFromDB(fid);
            }
            if (fDevice == null) {
                return;
            }
            OfflineFindInfo findInfo = fDevice.getOffLineFindInfo();
            // Devices without offline-find info or with a status other than "enable" are skipped
            // and left out of the map, but do not stop the reply.
            if (findInfo == null || !findInfo.getStatus().equals("enable")) {
                continue;
            }
            PhoneClient.RootKeyEntry entry = new PhoneClient.RootKeyEntry();
            // The plain root key is produced by EidGenerator from the stored encrypted key, app
            // key version, IV and algorithm type.
            entry.rootKey = EidGenerator.getRootKey(findInfo.getEncryptInfo().getEncryptedRootKey(), findInfo.getEncryptInfo().getAppKeyVersion()
                    , findInfo.getEncryptInfo().getRootKeyIv(), findInfo.getEncryptInfo().getAlgorithmType());
            entry.fid = fid;
            entry.rootKeySeq = findInfo.getOpenOfflineFindSeq();
            ackMessage.keyMap.put(fid, entry);

        }
        // An empty fid list still sends an ack, with an empty map.
        lyraManager.sendMessage(LyraMessageFactory.buildMessage(ackMessage));
    }

    @Override
    public void onStartNoise(String deviceId, long duration) {
        // deviceId and duration are not forwarded; the watch only learns that playback started.
        NoiseStateChangeMessage message = new NoiseStateChangeMessage();
        message.state = NoiseStateChangeMessage.STATE_PLAYING;
        ChannelMessage msg = LyraMessageFactory.buildMessage(message);
        lyraManager.sendMessage(msg);
    }

    @Override
    public void onFinishNoise(String deviceId) {
        NoiseStateChangeMessage message = new NoiseStateChangeMessage();
        message.state = NoiseStateChangeMessage.STATE_END;
        ChannelMessage msg = LyraMessageFactory.buildMessage(message);
        lyraManager.sendMessage(msg);
        NoiseBusiness.getInstance(Application.getCurrent()).removeListener(this);
    }

    @Override
    public void onNoiseError(String deviceId, int err) {
        // Handled like a normal finish: the error code is not sent, and the watch just sees
        // STATE_END before the listener is removed.
        NoiseStateChangeMessage message = new NoiseStateChangeMessage();
        message.state = NoiseStateChangeMessage.STATE_END;
        ChannelMessage msg = LyraMessageFactory.buildMessage(message);
        lyraManager.sendMessage(msg);
        NoiseBusiness.getInstance(Application.getCurrent()).removeListener(this);
    }

    // 静态内部类实现单例模式
    public static class Holder {
        // 使用 static final 保证线程安全和懒加载
        private static final WatchSeekerBusiness INSTANCE = new WatchSeekerBusiness();

        // 私有化构造器
        private Holder() {
        }

        // 公共方法获取单例实例
        public static WatchSeekerBusiness getInstance23() {
            return INSTANCE;
        }
    }
}
