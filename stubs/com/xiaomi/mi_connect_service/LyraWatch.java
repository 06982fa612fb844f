// Stand-in for a Lyra watch of the account paired with this phone through the phone's continuity service
// (ContinuityService): a big-core watch over Bluetooth, bound to this phone, with its uniDid and two services of its
// find app (com.galnero.watch): findDeviceService, which answers the app's frames on the message-center topic with
// the watch's frame logic and state (FindBinderChannelDevice.respond, the same device as a watch behind a companion
// app's channel), and its watch seeker (findDeviceService_watch_seeker). When it connects, its seeker opens a channel
// to the phone's seeker service if the phone publishes it and greets the phone (hand-shake request, HandleReqMessage);
// then it asks the phone to ring or stop (NoiseReqMessage) and for the offline root keys of the owner's accessories
// (GetOfflineRootKeyReqMessage, encrypted with the seeker session key that the watch took from the cloud, IV from the
// account and the key's sequence as SessionKeyUtil.getAppleIvBytes makes it). What the phone sends back is kept as
// the watch read it (encrypted answers decrypted with that key).
package com.xiaomi.mi_connect_service;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONObject;

import app.crypto.CryptoPrimitives;

import com.xiaomi.continuity.networking.DeviceProp;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.SessionKeyUtil;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.SupportMessageConfig;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol.GetOfflineRootKeyReqMessage;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol.HandleReqMessage;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol.LyraMessage;
import com.xiaomi.finddevice.coreserver.business.watchseeker.lyra.protocol.NoiseReqMessage;
import com.xiaomi.finddevice.externalservice.FindBinderChannelDevice;

public class LyraWatch extends ContinuityService.Peer {
    /** A big-core watch over Bluetooth, as the networking service types it. */
    public static final int WATCH_TYPE = 16777218;
    public static final String WATCH_PACKAGE = "com.galnero.watch";
    public static final String SEEKER_SERVICE = "findDeviceService_watch_seeker";

    public final String uniDid;
    /** The watch itself: its state and its answers to the app's frames. */
    public final FindBinderChannelDevice device;
    /** What the phone's seeker sent, in order: {"msgCode": the code, "content": the content as read (JSON text)}. */
    public final List<JSONObject> fromSeeker = new CopyOnWriteArrayList<>();
    private volatile ContinuityService.Link seeker;
    private long accountId;
    private long sessionKeySeq;
    private byte[] sessionKey;

    /** One message of the seeker's channel, as both ends write it (Gson: ChannelMessage's fields). */
    private static final class SeekerMessage {
        int msgCode;
        byte[] msgContent;
        long sessionKeySeq;
        String did;
    }

    public LyraWatch(String deviceId, String uniDid, FindBinderChannelDevice device) {
        super(deviceId, WATCH_TYPE, 2);
        this.uniDid = uniDid;
        this.device = device;
        properties.put(DeviceProp.PropIsBindDevice.getValue(), "1");
        properties.put(DeviceProp.PropUniDid.getValue(), uniDid);
        properties.put(DeviceProp.PropSupportDualCoreWear.getValue(), "1");
        addService(WATCH_PACKAGE, "findDeviceService");
        addService(WATCH_PACKAGE, SEEKER_SERVICE);
    }

    /** The seeker session key of the account that the watch's app took from the cloud, and its sequence. */
    public void holdSessionKey(long accountId, long sequence, byte[] key) {
        this.accountId = accountId;
        this.sessionKeySeq = sequence;
        this.sessionKey = key;
    }

    @Override
    protected void onConnected() throws Exception {
        seeker = phone.openFromPeer(this, SEEKER_SERVICE);
    }

    @Override
    protected void onChannelOpened(ContinuityService.Link link) {
        if (link == seeker) {
            HandleReqMessage hello = new HandleReqMessage();
            hello.version = SupportMessageConfig.VERSION_CODE;
            hello.supportMessage = SupportMessageConfig.WATCH_SUPPORT_MESSAGE_ACK_CODE;
            hello.modeName = device.model;
            hello.appVersion = device.firmwareVersion;
            hello.romVersion = device.firmwareVersion;
            send(hello.messageCode, hello.toJson().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Asks the phone to ring (or to stop ringing). */
    public void askToRing(boolean play) {
        NoiseReqMessage noise = new NoiseReqMessage();
        noise.doPlay = play;
        send(noise.messageCode, noise.toJson().getBytes(StandardCharsets.UTF_8));
    }

    /** Asks the phone for the offline root keys of the owner's accessories, under the seeker session key. */
    public void askRootKeys(List<String> fids) throws Exception {
        GetOfflineRootKeyReqMessage request = new GetOfflineRootKeyReqMessage();
        request.fidList = fids;
        send(request.messageCode, crypt(Cipher.ENCRYPT_MODE, new Gson().toJson(request).getBytes(StandardCharsets.UTF_8), sessionKeySeq));
    }

    private void send(int code, byte[] content) {
        SeekerMessage message = new SeekerMessage();
        message.msgCode = code;
        message.msgContent = content;
        message.sessionKeySeq = sessionKeySeq;
        message.did = String.valueOf(device.did);
        if (seeker != null) {
            seeker.send(new Gson().toJson(message).getBytes(StandardCharsets.UTF_8), ContinuityService.BYTES, 0);
        }
    }

    private byte[] crypt(int mode, byte[] data, long sequence) throws Exception {
        return CryptoPrimitives.aesGcmCrypt(mode, data, sessionKey, new IvParameterSpec(SessionKeyUtil.getAppleIvBytes(accountId, sequence)));
    }

    @Override
    protected void onChannelData(ContinuityService.Link link, byte[] data, int messageType, int messageId) throws Exception {
        if (link != seeker) {
            return;
        }
        SeekerMessage message = new Gson().fromJson(new String(data, StandardCharsets.UTF_8), SeekerMessage.class);
        byte[] content = message.msgCode == LyraMessage.MESSAGE_CODE_GET_DEVICE_ROOT_KEY_ACK
                ? crypt(Cipher.DECRYPT_MODE, message.msgContent, message.sessionKeySeq) : message.msgContent;
        fromSeeker.add(new JSONObject().put("msgCode", message.msgCode).put("content", new String(content, StandardCharsets.UTF_8)));
    }

    @Override
    protected byte[] onTopicFrame(byte[] frame) throws Exception {
        return device.respond(frame);
    }
}
