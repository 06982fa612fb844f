/*
 * Holds per-device pairing state for a command channel and derives a session key through a
 * two-step exchange with the device. Key info and the fid are stored under the device's EDR
 * address, while session keys and command queues are stored under the fid, so an address leads to
 * its fid and the fid to its key. verify reuses a stored session key or runs the nonce and sign
 * exchange through the subclass's buildRequest, which carries the bytes over the link.
 * releaseKeyInfo clears one device's entries from the three key maps. The maps are concurrent, and
 * verify and releaseKeyInfo are synchronized on the instance so they never interleave.
 */
package app.command;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

import callback.CommandCallback2;
import app.device.command.ChannelInfo;
import app.device.command.KeyInfo;
import app.crypto.CommandDispatcher;
import app.proxy.Logger;
import wearable.protocol.LocalData;
import wearable.protocol.ResultCode;
import response.ResponseSpecResult;
import app.device.CommandBuilder;
import app.device.KeyPacketFactory;
import protocol.spec.RequestSpecParams;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 指令处理管理类
 */
@SuppressLint("MissingPermission")
@RequiresApi(api = Build.VERSION_CODES.P)
public abstract class ChannelCmdManager {

    public static final short STATUS_IDLE = 0;
    public static final short STATUS_ACTIVE = 1;
    public static final short STATUS_CLOSED = 2;
    public String tag = "IChannelCmdManager";
    /**
     * One pending-request queue per fid, created lazily by getCmdQueue.
     */
    public final ConcurrentHashMap<String, ConcurrentLinkedQueue<ChannelRequest>> cmdQueues = new ConcurrentHashMap<>();
    /**
     * Key info per EDR address, filled by putKeyInfo and read by verify.
     */
    public final ConcurrentHashMap<String, KeyInfo> keyInfoMap = new ConcurrentHashMap<>();

    /**
     * Maps EDR address to fid; releaseKeyInfo reads it to find which session key to drop.
     */
    public final ConcurrentHashMap<String, String> fidMap = new ConcurrentHashMap<>();
    /**
     * Session keys per fid; verify returns a stored non-empty entry before any exchange with the
     * device.
     */
    public final ConcurrentHashMap<String, byte[]> sessionKeys = new ConcurrentHashMap<>();

    public abstract boolean isChannelReady(ChannelInfo channelInfo);

    public abstract void sendCommand(ChannelInfo channelInfo, KeyInfo keyInfo,
                                     long fid, byte[] sessionKey,
                                     RequestSpecParams specParams,
                                     CommandCallback2 responseCallback, int sequence,
                                     BaseParam baseParams,
                                     CommandCallback requestCallback);

    /**
     * verify reads the response from the returned result straight away, so this call has to yield
     * the device's reply before returning; a null result or response throws inside verify's try
     * block and makes verify return null.
     */
    public abstract CommandResult buildRequest(ChannelInfo channelInfo, byte[] cmdInfo, LocalData keyInfoPacket);

    /**
     * Returns null for an empty fid; otherwise the existing queue or a new empty one, so callers
     * with the same fid share one queue.
     */
    public ConcurrentLinkedQueue<ChannelRequest> getCmdQueue(String fid) {
        if (TextUtils.isEmpty(fid)) return null;

        ConcurrentLinkedQueue<ChannelRequest> cmdQueue = cmdQueues.get(fid);
        if (cmdQueue == null) {
            // The second get under the lock stops two threads that both missed from each putting
            // its own queue, which would lose the requests added to the replaced one.
            synchronized (cmdQueues) {
                cmdQueue = cmdQueues.get(fid);
                if (cmdQueue == null) {
                    cmdQueue = new ConcurrentLinkedQueue<ChannelRequest>();
                    cmdQueues.put(fid, cmdQueue);
                }
            }
        }
        return cmdQueue;
    }


    /**
     * Yields null when channelInfo is null, its address is empty, or putMacFid stored no fid for
     * that address.
     */
    public String getFidByMac(ChannelInfo channelInfo) {
        String mac = channelInfo == null ? null : channelInfo.getEdrAddress();
        Logger.debug("getFidByMac address=" + mac);
        if (TextUtils.isEmpty(mac))
            return null;

        String fid = null;
        try {
            fid = fidMap.get(mac);
            Logger.debug(tag, "getFidByMac fid=" + fid);
        } catch (Exception e) {
            Logger.error(tag, "getFidByMac exception e=" + e);
        }

        return fid;
    }

    public KeyInfo getKeyInfo(ChannelInfo channelInfo) {
        String mac = channelInfo == null ? null : channelInfo.getEdrAddress();
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        return keyInfoMap.get(mac);

    }

    /**
     * A null or empty fid returns null without a lookup; otherwise the stored key or null.
     */
    public byte[] getSessionKey(String fid) {
        byte[] key = null;
        if (TextUtils.isEmpty(fid)) {
            Logger.debug(tag, "getSessionKey fid=" + fid + " sessionKey=null");
            return key;
        }
        key = sessionKeys.get(fid);
        Logger.debug(tag, "getSessionKey fid=" + fid + " sessionKey=" + maskKey(key));
        return key;
    }

    /**
     * Ignored when the address is empty or keyInfo is null, so a null never replaces stored key
     * info.
     */
    public void putKeyInfo(ChannelInfo channelInfo, KeyInfo keyInfo) {
        String mac = channelInfo == null ? null : channelInfo.getEdrAddress();
        Logger.debug(tag, "putKeyInfo address=" + mac + " keyInfo=" + keyInfo);
        if (TextUtils.isEmpty(mac) || keyInfo == null) return;

        keyInfoMap.put(mac, keyInfo);
    }

    /**
     * Stores the pair only when both address and fid are non-empty; the fid is read from
     * channelInfo itself.
     */
    public void putMacFid(ChannelInfo channelInfo) {
        String mac = channelInfo == null ? null : channelInfo.getEdrAddress();
        String fid = channelInfo == null ? null : channelInfo.getFid();
        Logger.debug(tag, "putMacFid address=" + mac + " fid=" + fid);
        if (TextUtils.isEmpty(mac) || TextUtils.isEmpty(fid)) return;

        try {
            fidMap.put(mac, fid);
        } catch (Exception e) {
            Logger.error(tag, "putMacFid exception e=" + e);
        }
    }

    /**
     * Only null is rejected here, so an empty fid or a zero-length key can be stored; verify
     * treats a zero-length key as absent.
     */
    public void putSessionKey(String fid, byte[] sessionKey) {
        Logger.error(tag, "putSessionKey putSessionKey" + fid + " sessionKey=" + maskKey(sessionKey));
        if (fid == null || sessionKey == null) {
            return;
        }
        sessionKeys.put(fid, sessionKey);
    }

    /**
     * channelInfo must be non-null, since getFid is called on it before the try block. The stored
     * session key is looked up by channelInfo's own fid, not through fidMap. Any failed step
     * returns null. A newly derived key is returned but not put into sessionKeys here.
     */
    public synchronized byte[] verify(ChannelInfo channelInfo) {
        KeyInfo keyInfo = getKeyInfo(channelInfo);
        byte[] sessionKey = getSessionKey(channelInfo.getFid());

        if (sessionKey != null && sessionKey.length > 0) {
            Logger.debug(tag, "realVerify has sessionKey=" + maskKey(sessionKey));
            return sessionKey;
        }

        if (keyInfo == null) {
            Logger.error(tag, "realVerify keyInfo is null");
            return null;
        }

        if (keyInfo.keyType == null) {
            Logger.error(tag, "realVerify keyInfo.keyType is null");
            return null;
        }

        Logger.debug(tag, "realVerify keyInfo=" + keyInfo);
        try {
            //GetChannelNonce
            RequestSpecParams getNoncePacket = CommandBuilder.buildGetChannelNonce(keyInfo.keyType);
            LocalData keyInfoPacket = KeyPacketFactory.newKeyInfoPacket(keyInfo);
            byte[] getNonceCommand = CommandDispatcher.dispatch(getNoncePacket, keyInfoPacket);
            // First round trip: the nonce request, built for the key type and encoded together
            // with the key info packet, goes out through the subclass, and any response code other
            // than SUCCESS ends verification.
            CommandResult result = buildRequest(channelInfo, getNonceCommand, keyInfoPacket);
            ResponseSpecResult responseSpecResult = result.response;

            if (responseSpecResult.getResponseCode() != ResultCode.SUCCESS) {
                Logger.error(tag, "realVerify GetNonce error=" + responseSpecResult);
                return null;
            }
            Logger.debug(tag, "realVerify GetNonce =" + responseSpecResult);
            //解密和生成sessionKey
            sessionKey = CommandBuilder.decodeSessionKey(keyInfo, responseSpecResult, keyInfoPacket);
            if (sessionKey == null || sessionKey.length == 0) {
                Logger.error(tag, "realVerify GetNonce error : sessionKey is " + Arrays.toString(sessionKey));
                return null;
            }
            Logger.debug(tag, "realVerify sessionKey=" + maskKey(sessionKey));

            //校验
            RequestSpecParams verifySign = CommandBuilder.buildVerifySign(keyInfo, responseSpecResult, keyInfoPacket);
            byte[] signCommand = CommandDispatcher.dispatch(verifySign, keyInfoPacket);
            result = buildRequest(channelInfo, signCommand, keyInfoPacket);
            responseSpecResult = result.response;
            if (responseSpecResult.getResponseCode() != ResultCode.SUCCESS) {
                Logger.error(tag, "realVerify ChannelVerifySign error=" + responseSpecResult);
                return null;
            }
            Logger.debug(tag, "realVerify ChannelVerifySign =" + responseSpecResult);

            return sessionKey;

        } catch (Exception e) {

            // Exceptions from building, encoding, sending or decoding land here, and verify
            // returns null.
            Logger.error(tag, "realVerify exception=" + e);
        }
        return null;
    }

    public synchronized void releaseKeyInfo(ChannelInfo channelInfo) {
        Logger.debug(tag, "releaseKeyInfo channelInfo=" + channelInfo);
        try {
            // The fid must be read before removeMacFid runs, because that call deletes the only
            // address-to-fid mapping; in the other order the session key would stay in
            // sessionKeys.
            String fid = getFidByMac(channelInfo);
            removeSessionKey(fid);
            removeKeyInfo(channelInfo);
            removeMacFid(channelInfo);
        } catch (Exception e) {
            Logger.error(tag, "releaseKeyInfo exception=" + e);
        }
    }

    public void removeKeyInfo(ChannelInfo channelInfo) {
        String mac = channelInfo == null ? null : channelInfo.getEdrAddress();
        if (TextUtils.isEmpty(mac)) return;
        keyInfoMap.remove(mac);
    }

    public void removeMacFid(ChannelInfo channelInfo) {
        String mac = channelInfo == null ? null : channelInfo.getEdrAddress();
        Logger.debug(tag, "removeMacFid address=" + mac);
        if (TextUtils.isEmpty(mac)) return;
        try {
            fidMap.remove(mac);
        } catch (Exception e) {
            Logger.error(tag, "removeMacFid exception e=" + e);
        }
    }

    public void removeSessionKey(String fid) {
        // A null fid is ignored; removing an absent fid leaves the map unchanged.
        Logger.error(tag, "putSessionKey removeSessionKey" + fid);
        if (fid == null) {
            return;
        }
        sessionKeys.remove(fid);
    }

    // Describes a key for logging without exposing its bytes
    private static String maskKey(byte[] key) {
        // A 16-byte key logs as "<16 bytes>", a missing one as "null".
        return key == null ? "null" : "<" + key.length + " bytes>";
    }
}
