/*
 * Builds the request parameter objects for each device command and runs the two crypto steps of
 * channel setup. Every builder stamps its request through nextTimestamp, so requests made in one
 * process carry increasing nonce timestamps. Requests marked KeyType.NONE always target component
 * 0. The SESSION_KEY ones mostly take the target component from the caller. In channel setup,
 * buildGetChannelNonce asks for a nonce, and the ResponseSpecResult that comes back feeds both
 * buildVerifySign, which signs the nonce, and decodeSessionKey, which recovers the session key
 * and, for a third key, first stores that key in LocalData.
 */
package app.device;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.crypto.CryptoHelper;
import app.crypto.CryptoPrimitives;
import app.device.command.BleDeviceManager;
import app.device.command.KeyInfo;
import com.xiaomi.accountsdk.request.CipherException;
import app.proxy.Logger;

import protocol.spec.ChannelGetNonceRequestSpecParams;
import protocol.spec.ChannelVerifySignRequestSpecParams;
import protocol.spec.LogCollectionRequestSpecParams;
import protocol.spec.MiBeaconEnableRequestSpecParams;
import protocol.spec.NoiseRequestSpecParams;
import protocol.spec.OfflineEnableRequestSpecParams;
import protocol.spec.RequestSpecParams;
import protocol.spec.RssiPreciseEnableRequestSpecParams;
import protocol.spec.SeparateNotifyRequestSpecParams;
import protocol.spec.UwbPreciseEnableRequestSpecParams;

import response.ChannelGetNonceResponse;
import response.ResponseContent;
import response.ResponseSpecResult;

import wearable.protocol.AddressType;
import wearable.protocol.CommandType;
import wearable.protocol.KeyType;
import wearable.protocol.LocalData;
import wearable.protocol.LogType;
import wearable.protocol.Region;
import wearable.protocol.ToggleState;

@RequiresApi(api = Build.VERSION_CODES.P)
public class CommandBuilder {

    /**
     * Last value handed out by nextTimestamp; volatile, so reads outside the lock see the latest
     * write.
     */
    public static volatile long lastTimestamp = 0;

    /**
     * Returns the wall clock in milliseconds, bumped to one past the previous result whenever the
     * clock has not moved ahead, so results never repeat or go backwards while only this method
     * writes lastTimestamp. Example: last 1000 and clock 1000 gives 1001; a next call with the
     * clock still at 1000 gives 1002; once the clock reads 1500 it returns 1500. synchronized
     * keeps the read-compare-write atomic across threads.
     */
    public static synchronized long nextTimestamp() {
        long current = System.currentTimeMillis();
        if (current <= lastTimestamp) {
            current = lastTimestamp + 1; // 保证唯一性
        }
        lastTimestamp = current;
        return current;
    }

    /**
     * Bind-info query sent without a session key (KeyType.NONE), always to component 0.
     */
    public static RequestSpecParams buildGetBindInfo() {
        RequestSpecParams getDeviceInfo = new RequestSpecParams();
        getDeviceInfo.setKeyType(KeyType.NONE);
        getDeviceInfo.setNonceTs(nextTimestamp());
        getDeviceInfo.setTargetComponentId((byte) 0x00);
        getDeviceInfo.setCommandType(CommandType.GET_BIND_INFO);
        return getDeviceInfo;
    }

    /**
     * The request itself goes out as KeyType.NONE; the caller's keyType travels separately as the
     * role key type. The response this request yields is the input that buildVerifySign and
     * decodeSessionKey expect.
     */
    public static RequestSpecParams buildGetChannelNonce(final KeyType keyType) {
        ChannelGetNonceRequestSpecParams getNonce = new ChannelGetNonceRequestSpecParams();
        getNonce.setKeyType(KeyType.NONE);
        getNonce.setNonceTs(nextTimestamp());
        getNonce.setTargetComponentId((byte) 0x00);
        getNonce.setCommandType(CommandType.CHANNEL_GET_NONCE);
        getNonce.setRoleKeyType(keyType);
        return getNonce;
    }

    /**
     * Answers a nonce challenge: for each entry in the nonce response, hex-decodes the nonce and
     * signs it with HMAC-SHA256, keyed by the primary or secondary key from localData or, for any
     * other key type, by the third key. Each entry value must be a ChannelGetNonceResponse, or the
     * cast throws ClassCastException.
     */
    public static RequestSpecParams buildVerifySign(final KeyInfo keyInfo,
            final ResponseSpecResult channelGetNonceRes,
            final LocalData localData) throws CipherException, GeneralSecurityException {
        ChannelVerifySignRequestSpecParams verifySign = null;
        byte[] nonce = null;
        byte[] nonceSign = null;
        // Primary and secondary keys share one branch and differ only in which stored key signs;
        // every other key type, THIRD_KEY included, takes the else branch.
        if (keyInfo.keyType == KeyType.PRIMARY_KEY || keyInfo.keyType == KeyType.SECONDARY_KEY) {
            System.out.println(channelGetNonceRes);
            verifySign = new ChannelVerifySignRequestSpecParams();
            verifySign.setKeyType(KeyType.NONE);
            verifySign.setNonceTs(nextTimestamp());
            verifySign.setTargetComponentId((byte) 0x00);
            verifySign.setCommandType(CommandType.CHANNEL_VERIFY_SIGN);
            Map<Region, ResponseContent> contentMap = channelGetNonceRes.getResponseMap();
            // With several entries, the last one iterated sets the nonce and signature; with an
            // empty map, the request is returned without either.
            for (Map.Entry<Region, ResponseContent> entry : contentMap.entrySet()) {
                ChannelGetNonceResponse reply = ((ChannelGetNonceResponse) entry.getValue());
                nonce = HexUtil.hexToBytes(reply.getNonceHex());
                nonceSign = CryptoPrimitives.hmacSha256(nonce,
                        keyInfo.keyType == KeyType.PRIMARY_KEY ? localData.getPrimaryKey()
                                : localData.getSecondaryKey());
                verifySign.setNonce(nonce);
                verifySign.setNonceSign(nonceSign);
            }
        } else {
            System.out.println(channelGetNonceRes);
            verifySign = new ChannelVerifySignRequestSpecParams();
            verifySign.setKeyType(KeyType.NONE);
            verifySign.setNonceTs(nextTimestamp());
            verifySign.setTargetComponentId((byte) 0x00);
            verifySign.setCommandType(CommandType.CHANNEL_VERIFY_SIGN);
            Map<Region, ResponseContent> contentMap = channelGetNonceRes.getResponseMap();
            for (Map.Entry<Region, ResponseContent> entry : contentMap.entrySet()) {
                ChannelGetNonceResponse reply = ((ChannelGetNonceResponse) entry.getValue());
                nonce = HexUtil.hexToBytes(reply.getNonceHex());
                // localData.getThirdKey is read as it stands; within this class only
                // decodeSessionKey writes a third key into LocalData.
                nonceSign = CryptoPrimitives.hmacSha256(nonce,
                        localData.getThirdKey());
                verifySign.setNonce(nonce);
                verifySign.setNonceSign(nonceSign);
            }
        }
        return verifySign;
    }

    /**
     * Returns the result of CryptoHelper.encryptWithRoleKey on the first entry's encrypted session
     * key, or null when the response map is empty. For primary and secondary keys localInfo is
     * passed through unchanged; for any other key type the third key is decoded first and written
     * into localInfo before that call receives it.
     */
    public static byte[] decodeSessionKey(final KeyInfo keyInfo,
            final ResponseSpecResult channelGetNonceRes,
            final LocalData localInfo) throws CipherException, InvalidAlgorithmParameterException,
            NoSuchPaddingException, IllegalBlockSizeException,
            NoSuchAlgorithmException, BadPaddingException, InvalidKeyException,
            NoSuchProviderException {
        // These three hex strings are filled only in the third-key branch.
        String pubKeyHex = null;
        String headerHex = null;
        String fileKeyHex = null;
        if (keyInfo.keyType == KeyType.PRIMARY_KEY || keyInfo.keyType == KeyType.SECONDARY_KEY) {
            Map<Region, ResponseContent> contentMap = channelGetNonceRes.getResponseMap();
            // The loop body returns, so only the first entry in map iteration order is ever used.
            for (Map.Entry<Region, ResponseContent> entry : contentMap.entrySet()) {
                ChannelGetNonceResponse reply = ((ChannelGetNonceResponse) entry.getValue());
                return CryptoHelper.encryptWithRoleKey(reply.getEncryptedSessionKeyHex(), channelGetNonceRes, localInfo);
            }
        } else {
            Map<Region, ResponseContent> contentMap = channelGetNonceRes.getResponseMap();
            for (Map.Entry<Region, ResponseContent> entry : contentMap.entrySet()) {
                ChannelGetNonceResponse reply = ((ChannelGetNonceResponse) entry.getValue());
                fileKeyHex = reply.getEncryptedThirdKeyWithPrefixHex();
                pubKeyHex = reply.getTPublicKeyHex();
                // The header given to the decoder is rebuilt from the response's own nonce
                // timestamp and target component with CryptoPrimitives.packHeader, then
                // hex-encoded because decodeThirdKey takes hex strings.
                headerHex = HexUtil.bytesToHex(CryptoPrimitives.packHeader(
                        channelGetNonceRes.getNonceTs(),
                        channelGetNonceRes.getTargetComponentId()));
                try {
                    // Any failure in decoding, hex conversion or the LocalData updates is rethrown
                    // as InvalidKeyException with the cause attached, so callers get one checked
                    // exception type for a bad third key.
                    String decodeThirdKey = BleDeviceManager.MODE_ONE.getThirdKeyDecoder()
                            .decodeThirdKey(pubKeyHex, headerHex, fileKeyHex);
                    byte[] decodeThirdKeyByte = HexUtil.hexToBytes(decodeThirdKey);
                    // The key value is masked as *** in the log; only a null result shows as null.
                    Logger.info("decodeSessionKey thirdKey=" + (decodeThirdKey == null ? "null" : "***"));
                    // Role key type and third key are set together on the caller's LocalData
                    // object, so the caller sees both changes after this method returns.
                    localInfo.setRoleKeyType(KeyType.THIRD_KEY);
                    localInfo.setThirdKey(decodeThirdKeyByte);
                } catch (Exception e) {
                    Logger.error("解析thirdKey失败: error=" + e);
                    throw new InvalidKeyException("thirdKey decode failed", e);
                }
                return CryptoHelper.encryptWithRoleKey(reply.getEncryptedSessionKeyHex(), channelGetNonceRes, localInfo);
            }
        }
        // Reached only when the response map has no entries.
        return null;
    }

    /**
     * Session-key counterpart of buildGetDeviceInfo: the same command, but marked SESSION_KEY and
     * sent to the caller's component instead of component 0.
     */
    public static RequestSpecParams buildSessionGetDeviceInfo(final byte targetComp) {
        RequestSpecParams getDeviceInfo = new RequestSpecParams();
        getDeviceInfo.setKeyType(KeyType.SESSION_KEY);
        getDeviceInfo.setNonceTs(nextTimestamp());
        getDeviceInfo.setTargetComponentId(targetComp);
        getDeviceInfo.setCommandType(CommandType.GET_DEVICE_INFO);

        return getDeviceInfo;
    }

    public static RequestSpecParams buildGetDeviceInfo() {
        RequestSpecParams getDeviceInfo = new RequestSpecParams();
        getDeviceInfo.setKeyType(KeyType.NONE);
        getDeviceInfo.setNonceTs(nextTimestamp());
        getDeviceInfo.setTargetComponentId((byte) 0x00);
        getDeviceInfo.setCommandType(CommandType.GET_DEVICE_INFO);

        return getDeviceInfo;
    }

    /**
     * Session variant of buildNoise, with SESSION_KEY and the caller's target component. Both
     * variants set a fixed duration of 10 that the caller cannot change.
     */
    public static RequestSpecParams buildSessionNoise(byte targetComp) {
        NoiseRequestSpecParams controlNoise = new NoiseRequestSpecParams();
        controlNoise.setKeyType(KeyType.SESSION_KEY);
        controlNoise.setNonceTs(nextTimestamp());
        controlNoise.setTargetComponentId(targetComp);
        controlNoise.setCommandType(CommandType.NOISE);
        controlNoise.setDuration(10);
        return controlNoise;
    }

    public static RequestSpecParams buildNoise() {
        NoiseRequestSpecParams controlNoise = new NoiseRequestSpecParams();
        controlNoise.setKeyType(KeyType.NONE);
        controlNoise.setNonceTs(nextTimestamp());
        controlNoise.setTargetComponentId((byte) 0x00);
        controlNoise.setCommandType(CommandType.NOISE);
        controlNoise.setDuration(10);
        return controlNoise;
    }

    /**
     * true sends ToggleState.ENABLE and false sends DISABLE.
     */
    public static RequestSpecParams buildSeparateNotify(boolean separate) {
        SeparateNotifyRequestSpecParams separateNotify = new SeparateNotifyRequestSpecParams();
        separateNotify.setKeyType(KeyType.NONE);
        separateNotify.setNonceTs(nextTimestamp());
        separateNotify.setTargetComponentId((byte) 0x00);
        separateNotify.setCommandType(CommandType.SEPARATE_NOTIFY);
        separateNotify.setSeparateNotifyStatus(separate ? ToggleState.ENABLE : ToggleState.DISABLE);
        return separateNotify;
    }

    /**
     * Stops noise without a session on component 0; buildSessionStopNoise is the session-key
     * variant for a chosen component.
     */
    public static RequestSpecParams buildStopNoise() {
        RequestSpecParams stopNoise = new RequestSpecParams();
        stopNoise.setKeyType(KeyType.NONE);
        stopNoise.setNonceTs(nextTimestamp());
        stopNoise.setTargetComponentId((byte) 0x00);
        stopNoise.setCommandType(CommandType.STOP_NOISE);
        return stopNoise;
    }

    /**
     * Log type is always LOG_FILES; the caller picks only the target component.
     */
    public static RequestSpecParams buildLogCollection(byte targetComp) {
        LogCollectionRequestSpecParams logParams = new LogCollectionRequestSpecParams();
        logParams.setKeyType(KeyType.SESSION_KEY);
        logParams.setNonceTs(nextTimestamp());
        logParams.setTargetComponentId(targetComp);
        logParams.setCommandType(CommandType.LOG_COLLECTION);
        logParams.setLogType(LogType.LOG_FILES);
        return logParams;
    }

    /**
     * duration is stored unchecked, so its range is only what a short allows, -32768 to 32767.
     */
    public static RequestSpecParams buildMiBeaconEnable(byte targetComp, short duration) {
        MiBeaconEnableRequestSpecParams beaconEnable = new MiBeaconEnableRequestSpecParams();
        beaconEnable.setKeyType(KeyType.SESSION_KEY);
        beaconEnable.setNonceTs(nextTimestamp());
        beaconEnable.setTargetComponentId(targetComp);
        beaconEnable.setCommandType(CommandType.MI_BEACON_ENABLE);
        beaconEnable.setDuration(duration);
        return beaconEnable;
    }

    /**
     * 解绑指令(Unbind)
     */
    public static RequestSpecParams buildUnbind() {
        // Unbind always addresses component 0 under the session key, whichever component other
        // session commands target.
        RequestSpecParams unBind = new RequestSpecParams();
        unBind.setKeyType(KeyType.SESSION_KEY);
        unBind.setNonceTs(nextTimestamp());
        unBind.setTargetComponentId((byte) 0x00);
        unBind.setCommandType(CommandType.UNBIND);
        return unBind;
    }

    /**
     * UWB精确查询打开指令
     *
     * @param targetComp     目标组件ID
     * @param macAddressMode MAC地址模式
     * @param macAddress     MAC地址
     * @param sessionId      会话ID
     * @param preambleCode   前导码索引
     * @param channel        信道
     * @param liveTime       超时时间
     * @param sessionKey     会话密钥信息
     * @return UWB精确查询打开指令参数
     */
    public static RequestSpecParams buildUwbBelsaDexEnable(
            byte targetComp,
            AddressType macAddressMode,
            byte[] macAddress,
            byte[] sessionId,
            byte preambleCode,
            byte channel,
            short liveTime,
            byte[] sessionKey) {
        // 创建UWB精确查询打开命令参数
        UwbPreciseEnableRequestSpecParams requestParams = new UwbPreciseEnableRequestSpecParams();
        // Every argument is stored as given; no length, range or null checks happen here.
        requestParams.setKeyType(KeyType.SESSION_KEY);
        requestParams.setNonceTs(nextTimestamp());
        requestParams.setTargetComponentId(targetComp);
        requestParams.setCommandType(CommandType.UWB_PRECISE_FIND_ENABLE);
        requestParams.setMacAddressMode(macAddressMode);
        requestParams.setMacAddress(macAddress);
        requestParams.setSessionId(sessionId);
        requestParams.setPreambleCodeIndex(preambleCode);
        requestParams.setChannel(channel);
        requestParams.setLiveTime(liveTime);
        requestParams.setSessionKeyInfo(sessionKey);
        return requestParams;
    }

    /**
     * UWB精确查询关闭指令
     *
     * @param targetComp 目标组件ID
     * @return UWB精确查询关闭指令参数
     */
    public static RequestSpecParams buildUwbBelsaDexDisable(byte targetComp) {
        // 创建UWB精确查询关闭命令参数
        RequestSpecParams requestParams = new RequestSpecParams();
        requestParams.setKeyType(KeyType.SESSION_KEY);
        requestParams.setNonceTs(nextTimestamp());
        requestParams.setTargetComponentId(targetComp);
        requestParams.setCommandType(CommandType.UWB_PRECISE_FIND_DISABLE);
        return requestParams;
    }

    /**
     * RSSI精确查找关闭指令
     */
    public static RequestSpecParams buildRssiBelsaDexDisable(byte targetComp) {
        RequestSpecParams requestParams = new RequestSpecParams();
        requestParams.setKeyType(KeyType.SESSION_KEY);
        requestParams.setNonceTs(nextTimestamp());
        requestParams.setTargetComponentId(targetComp);
        requestParams.setCommandType(CommandType.RSSI_PRECISE_FIND_DISBALE);
        return requestParams;
    }

    /**
     * RSSI精确查找打开指令
     */
    public static RequestSpecParams buildRssiBelsaDexEnable(byte targetComp, short duration) {
        RssiPreciseEnableRequestSpecParams enableReq = new RssiPreciseEnableRequestSpecParams();
        enableReq.setKeyType(KeyType.SESSION_KEY);
        enableReq.setNonceTs(nextTimestamp());
        enableReq.setTargetComponentId(targetComp);
        enableReq.setCommandType(CommandType.RSSI_PRECISE_FIND_ENBALE);
        // The caller's duration ends up in the request's timeout field.
        enableReq.setTimeout(duration);
        return enableReq;
    }

    /**
     * 停止蜂鸣指令
     */
    public static RequestSpecParams buildSessionStopNoise(final byte targetComp) {
        RequestSpecParams stopNoise = new RequestSpecParams();
        stopNoise.setKeyType(KeyType.SESSION_KEY);
        stopNoise.setNonceTs(nextTimestamp());
        stopNoise.setTargetComponentId(targetComp);
        stopNoise.setCommandType(CommandType.STOP_NOISE);
        return stopNoise;
    }

    /**
     * 离线查找打开指令
     *
     * @param offlineFindRootKey 离线查找根密钥
     * @param nearbyTotalSecs    附近设备总时间（秒）
     * @return 离线查找打开指令参数
     */
    public static RequestSpecParams buildOfflineEnable(
            byte[] offlineFindRootKey,
            int nearbyTotalSecs) {

        OfflineEnableRequestSpecParams requestParams = new OfflineEnableRequestSpecParams();

        requestParams.setKeyType(KeyType.SESSION_KEY);
        requestParams.setNonceTs(nextTimestamp());
        requestParams.setTargetComponentId((byte) 0x00);
        requestParams.setCommandType(CommandType.OFFLINE_ENABLE);

        // Root key and nearby seconds pass straight through with no checks, and the request always
        // targets component 0.
        requestParams.setOfflineFindRootKey(offlineFindRootKey);
        requestParams.setNearbyTotalSecs(nearbyTotalSecs);

        return requestParams;
    }

    /**
     * 离线查找关闭指令
     *
     * @return 离线查找关闭指令参数
     */
    public static RequestSpecParams buildOfflineDisable() {

        RequestSpecParams requestParams = new RequestSpecParams();

        requestParams.setKeyType(KeyType.SESSION_KEY);
        requestParams.setNonceTs(nextTimestamp());
        requestParams.setTargetComponentId((byte) 0x00);
        requestParams.setCommandType(CommandType.OFFLINE_DISABLE);

        return requestParams;
    }
}
