/*
 * Derives rotating elliptic-curve identifiers on secp160r1 from a 32-byte root key, and uses ECDH,
 * HKDF-SHA256 and AES-GCM to encrypt and decrypt location reports tied to those identifiers.
 * updateFcsnConfig reads the enable timestamp and rotation interval, then calls buildEidList,
 * which calls deriveEid once per time slot. Each derivation caches its private scalar under the
 * SHA-256 of the public x-coordinate, and decryptLocations later looks keys up there, falling back
 * to EidManager. buildAssistInfo is the sending side: it agrees a secret with an advertised key
 * and encrypts a location under it. The static curve fields are set at class load, and the static
 * rootKey is overwritten by every method that obtains a key.
 */
package app.bluetooth;

import android.content.Context;
import android.util.Base64;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.business.eid.EidManager;
import com.xiaomi.finddevice.protocol.PartsEidInfo;
import com.xiaomi.finddevice.v2.SpStorage;
import com.xiaomi.finddevice.v2.data.CloudControlConfig;
import com.xiaomi.finddevice.v2.data.FcsnAssistInfo;
import com.xiaomi.finddevice.v2.fcsn.FcsnConfigInfo;
import com.xiaomi.finddevice.v2.fcsn.UserLocationInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import encoding.Base64Util;

import app.ble2.HexUtils;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.math.ec.ECPoint;

import crypto4.CryptoException;

import com.xiaomi.finddevice.common.util.SecureDataManager;

import util.common.AesCoder;

import app.proxy.Logger;

import app.stat.StatTracker;

import account.auth.FindService.RequestException;

/**
 * All key and curve state is static, so every instance shares rootKey, the curve parameters and
 * privateKeyCache.
 */
public class EidGenerator {

    public static final String curveName = "secp160r1";
    public static X9ECParameters domainParams;
    public static BigInteger curveOrder;
    public static ECPoint basePoint;
    public static final String providerName = "BC";
    /**
     * Holds whichever key was produced last: generateRootKey, generateAndStoreRootKey,
     * decryptRootKeyFromServer, getRootKey and buildEidList each replace it.
     */
    public static byte[] rootKey;


    static {
        // Runs once at class load so curveOrder and basePoint are ready before deriveEid or
        // buildAssistInfo do point arithmetic.
        initCurve();
    }

    /**
     * Each entry is Base64-decoded, hashed with SHA-256 twice and re-encoded, giving one mask per
     * input in the same order; the statistics event carries these masks instead of the
     * identifiers.
     */
    public static List<String> maskEidList(List<String> eidList) {
        List<String> maskList = new ArrayList<>();
        for (String eidBase64 : eidList) {
            byte[] eidHash256 = DigestUtils.sha256Digest(DigestUtils.sha256Digest(Base64Util.decode(eidBase64)));
            maskList.add(Base64Util.encode(eidHash256));
        }
        return maskList;
    }

    public static byte[] randomBytes(int numBytes) {
        byte[] bytes = new byte[numBytes];
        SecureRandom random = new SecureRandom();
        random.nextBytes(bytes);
        return bytes;
    }

    /**
     * Rejection sampling: each draw is uniform in [0, 2^numBits), and only draws below max are
     * kept, so the result is uniform in [0, max); max must be positive or no draw is ever
     * accepted.
     */
    public static BigInteger randomBelow(int numBits, BigInteger max) {
        BigInteger result;
        SecureRandom random = new SecureRandom();
        do {
            result = new BigInteger(numBits, random);  // 生成一个大随机数
        } while (result.compareTo(max) >= 0); // 确保值小于 max
        return result;
    }

    /**
     * Only sets the static field in memory; unlike generateAndStoreRootKey nothing is persisted.
     */
    public static byte[] generateRootKey() {
        rootKey = randomBytes(32);
        Logger.info("getPartsEidListBlock: offline rootKey ----");
        return rootKey;
    }

    /**
     * The key is written as Base64 text, encrypted by SecureDataManager, under KEY_ROOT_KEY in
     * SpStorage.
     */
    public static byte[] generateAndStoreRootKey() {
        Context context = Application.getCurrent().getApplicationContext();
        byte[] rootKeyByte = rootKey = randomBytes(32);
        String rootKeyBase64 = Base64Util.encode(rootKeyByte);
        String encryptRootKey = SecureDataManager.encrypt(context, rootKeyBase64);
        SpStorage.get(context).edit().putString(KEY_ROOT_KEY, encryptRootKey).apply();
        return rootKey;
    }

    /**
     * Decrypts with AesCoder keyed by the Base64 app key of the given version, using AesCoder's
     * own mode and IV; a CryptoException is rethrown as IllegalArgumentException.
     */
    public static byte[] decryptRootKeyFromServer(String encryptRootKeyFromServer, long appKeyVersionFromServer) {
        Context context = Application.getCurrent().getApplicationContext();
        byte[] partsKeyCipherText;
        try {
            partsKeyCipherText = Base64Util.decode(encryptRootKeyFromServer);
            AppKeyManager.AppKey appKeyItem = AppKeyManager.getAppKeyByVersion(context, appKeyVersionFromServer);
            String appKey = appKeyItem.appKey;
            AesCoder aesCoder = new AesCoder(Base64.decode(appKey, Base64.NO_WRAP));
            rootKey = aesCoder.decryptBytes(partsKeyCipherText);
            Logger.debug("getPartsEidListBlock: offline  getRootKeyFromServer ----" + encryptRootKeyFromServer);
            return rootKey;
        } catch (CryptoException e) {
            throw new IllegalArgumentException("CipherException happen ----- ", e);
        }
    }

    /**
     * Chooses the cipher from the server metadata: a missing IV or algorithm, or CBC with
     * AesCoder's default IV, goes through decryptRootKeyFromServer; any other pair, whatever
     * algorithmType says, is decrypted as AES-GCM with a 128-bit tag and the supplied IV.
     */
    public static byte[] getRootKey(String encryptRootKeyFromServer, long appKeyVersionFromServer, String ivBase64, String algorithmType) {
        if (algorithmType == null || ivBase64 == null) {
            return decryptRootKeyFromServer(encryptRootKeyFromServer, appKeyVersionFromServer);
        }

        if ("AES/CBC/PKCS5Padding".equals(algorithmType) && Base64Util.encode(AesCoder.DEFAULT_IV).equals(ivBase64)) {
            return decryptRootKeyFromServer(encryptRootKeyFromServer, appKeyVersionFromServer);
        }

        Context context = Application.getCurrent().getApplicationContext();
        byte[] partsKeyCipherText;
        try {
            partsKeyCipherText = Base64Util.decode(encryptRootKeyFromServer);
            AppKeyManager.AppKey appKeyItem = AppKeyManager.getAppKeyByVersion(context, appKeyVersionFromServer);
            String appKey = appKeyItem.appKey;
            rootKey = AesGcmCipher.decryptWithTag128(Base64.decode(appKey, Base64.NO_WRAP), Base64Util.decode(ivBase64), partsKeyCipherText);
            Logger.debug("getPartsEidListBlock: offline  getRootKeyFromServer ----" + encryptRootKeyFromServer);
            return rootKey;
        } catch (CryptoException e) {
            throw new IllegalArgumentException("CipherException happen ----- ", e);
        } catch (Exception e) {
            Logger.debug("happen exception ----", e);
            throw new IllegalArgumentException("decrypt root key failed ----- ", e);
        }
    }

    /**
     * curveOrder n bounds every private scalar, and basePoint G generates every public key.
     */
    public static void initCurve() {
        domainParams = CustomNamedCurves.getByName(curveName);
        curveOrder = domainParams.getN();
        basePoint = domainParams.getG();
    }

    /**
     * 根据 rootKey 生成 eid 列表，组装 fcsn 配置后交给 BleHeadsetUtils 处理
     *
     * @param dataJson 服务端过来的配置，为空时使用云控配置
     */
    public void updateFcsnConfig(Context mCtx, JSONObject dataJson) throws CryptoException, JSONException, RequestException {
        //开关没开
        long openFcsnTs = SpStorage.get(mCtx).getLong(KEY_OPEN_FCSN_TS, -1);
        // -1 is the default when the enable timestamp was never stored, so nothing is derived or
        // uploaded.
        if (openFcsnTs == -1) {
            Logger.debug("openFcsnTs == -1 ,should not happen");
            return;
        }

        long advRotatingInterval;
        if (dataJson != null) {
            // A server JSON without this field falls back to 15 minutes, the same value as
            // DEFAULT_ADV_ROTATING_INTERVEL.
            advRotatingInterval = dataJson.optLong("advRotatingInterval", 15 * 60 * 1000L);
        } else {
            advRotatingInterval = getCloudLong(mCtx, running_control_adv_rotating_interval, DEFAULT_ADV_ROTATING_INTERVEL);
        }

        EidGenerator eidGenerator = new EidGenerator();
        //从开始日期开始，最大支持48个小时的时差，这里需要算一下最多多少个
        int deviceCount = (int) (172800000L / advRotatingInterval);
        List<String> fcsnList;
        FcsnConfigInfo fcsnConfigFromServer;
        String rootKeyBase64 = AppKeyManager.getRootKey(mCtx);
        if (rootKeyBase64 == null || rootKeyBase64.isEmpty()) {
            // Without a stored root key the method returns without uploading or recording
            // anything.
            return;
        }
        // Slots start at the current time, not at the enable time; this also fills privateKeyCache
        // for later decryption.
        fcsnList = eidGenerator.buildEidList(deviceCount, System.currentTimeMillis(), advRotatingInterval, openFcsnTs, rootKeyBase64);
        if (dataJson != null) {
            fcsnConfigFromServer = FcsnConfigInfo.createFromServerJSON(dataJson, fcsnList);
        } else {
            // Each cloud setting is read separately with its own default. The rotation interval is
            // read again under the same key and default, so it matches the value used for the
            // slots.
            fcsnConfigFromServer = new FcsnConfigInfo(
                    getCloudLong(mCtx, running_control_pull_find_device_interval, DEFAULT_PULL_FIND_DEVICE_INTERVAL),
                    getCloudLong(mCtx, running_control_adv_rotating_interval, DEFAULT_ADV_ROTATING_INTERVEL),
                    getCloudLong(mCtx, running_control_max_cache_time, DEFAULT_CACHE_LONGEST_TIME),
                    getCloudInt(mCtx, running_control_max_cache_size, DEFAULT_CACHE_MAX_SIZE),
                    getCloudLong(mCtx, running_control_btgps_interval, DEFAULT_BTGPS_LOCATE_INTERVAL),
                    getCloudLong(mCtx, running_control_btnetwork_locate_interval, DEFAULT_BT_NETWORK_LOCATE_INTERVEL),
                    fcsnList
            );
        }

        // The statistics event records the masked list, the broadcast frequency and the build
        // time; the upload is the last step.
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("mask_eid_list", maskEidList(fcsnList));
        extParams.put("broadcast_interval", fcsnConfigFromServer.offFrequency);
        extParams.put("build_eid_time", System.currentTimeMillis());

        StatTracker.getInstance().recordEvent("loster_build_eid", extParams);

        BleHeadsetUtils.uploadFcsnConfig(mCtx, fcsnConfigFromServer);
    }

    /**
     * Slot i starts at currentTimeMillis + i*advRotatingInterval. Slots before openFcsnTs are
     * skipped, so the list can be shorter than deviceCount. Example: current = open - 30 min with
     * a 15-minute interval skips slots 0 and 1 and keeps slot 2 on.
     */
    public List<String> buildEidList(int deviceCount, long currentTimeMillis,
                                     long advRotatingInterval, long openFcsnTs, String rootKeyBase64) {
        List<String> fcsnList = new ArrayList<>();
        rootKey = Base64Util.decode(rootKeyBase64);
        Logger.debug("maxCount " + deviceCount + "currentTime" + currentTimeMillis + "openFcsnTs" + openFcsnTs);
        if (rootKey == null) {
            Logger.debug("rootKey not legal");
            return null;
        }

        for (int i = 0; i < deviceCount; i++) {
            // i is widened to long before the multiply, so the product does not overflow int.
            if (currentTimeMillis + i * advRotatingInterval >= openFcsnTs) {
                fcsnList.add(Base64Util.encode(deriveEid(rootKey, currentTimeMillis, openFcsnTs, advRotatingInterval, i)));
            }
        }
        Logger.debug("eidList --" + fcsnList);
        return fcsnList;
    }

    // eid 公钥哈希 -> eid 私钥
    public static Map<String, BigInteger> privateKeyCache = new HashMap<>();

    /**
     * After this, decryptLocations can find private keys only through EidManager.
     */
    public void clearCache() {
        privateKeyCache.clear();
    }

    /**
     * ePriKey 先从缓存中取，取不到再从 EidManager 中按 ePubKeyHash 查询
     *
     * @param infoList 需要解密的位置信息
     * @return 其他设备位置的list
     */
    public List<String> decryptLocations(Context context, List<FcsnAssistInfo> infoList) throws Exception {
        // Reports are handled one by one; a failing report is logged and skipped, so the result
        // holds only the plaintexts that decrypted, in input order.
        List<String> result = new ArrayList<>();
        int notFoundEprikeyCount = 0;
        for (FcsnAssistInfo info : infoList) {
            try {
                byte[] tPub = Base64Util.decode(info.tPubKey);
                // Re-encoding with NO_WRAP puts the incoming hash in the same string form
                // deriveEid uses for cache keys, whatever its original padding or wrapping was.
                BigInteger ePriKey = privateKeyCache.get(Base64.encodeToString(Base64Util.decode(info.ePubKeyHash), Base64.NO_WRAP));
                if (ePriKey == null) {
                    PartsEidInfo partsEidInfo = EidManager.getInstance().getEidByHash(info.ePubKeyHash);
                    if (partsEidInfo == null) {
                        notFoundEprikeyCount++;
                        continue;
                    }
                    ePriKey = new BigInteger(partsEidInfo.getEPriKey());
                }

                // Only the x-coordinate travels, so 0x02 builds a compressed SEC1 point with even
                // y. Either y gives the same x after scalar multiplication, because k(-P) = -(kP),
                // so the shared secret does not depend on that choice.
                byte[] tPub_zip = prependByte(tPub, (byte) 0x02);

                // ECDH: the secret is the affine x-coordinate of peerPoint * ePriKey, 20 bytes on
                // this 160-bit field.
                byte[] d_share = domainParams.getCurve().decodePoint(tPub_zip).multiply(ePriKey).normalize().getAffineXCoord().getEncoded();

                // 44 HKDF bytes split into a 32-byte AES-256 key and a 12-byte GCM nonce; the
                // split and the "derive" info must match buildAssistInfo.
                byte[] resultSharedKeyNonce = hkdf(d_share, "derive".getBytes(StandardCharsets.UTF_8), 44);
                byte[] gcmKey = Arrays.copyOfRange(resultSharedKeyNonce, 0, 32);
                byte[] gcmNonce = Arrays.copyOfRange(resultSharedKeyNonce, 32, 44);
                byte[] locationStr = Base64Util.decode(info.location);
                byte[] locationStrPlain = AesGcmCipher.decryptGcmDefault(gcmKey, gcmNonce, locationStr);

                // Uses the platform default charset, which is UTF-8 on Android, matching the UTF-8
                // encoding in buildAssistInfo.
                String locationAllInfoStr = new String(locationStrPlain);

                result.add(locationAllInfoStr);

            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug(e.getMessage());
            }
        }
        if (notFoundEprikeyCount > 0) {
            Logger.debug("e PriKey is null " + notFoundEprikeyCount);
        }

        return result;
    }


    public FcsnAssistInfo buildAssistInfo(Context context, UserLocationInfo info) {
        /*
        1.随机生成临时私钥，与 G(点) 计算得到公钥；
        2.临时私钥与广播中的 tPubKey 做 ECDH，经 HKDF 得到 GCM 密钥和 nonce；
        3.对位置信息做AES，得到加密后的位置
         */
        // The content is the hex of the raw advertisement (FindMyBroadcastParser's rawDataHex): bytes 3..6, then
        // the 20-byte key.
        byte[] eHasg = HexUtils.hexToBytes(info.broadcastContentBase64.substring(6, 14));
        byte[] tPubKey = HexUtils.hexToBytes(info.broadcastContentBase64.substring(14, 54));
        // A fresh ephemeral scalar for each report, drawn below the curve order.
        BigInteger ePriKey = randomBelow(160, curveOrder);

        ECPoint ePubKey = basePoint.multiply(ePriKey).normalize();

        // Only the x-coordinate is sent; the receiver restores the point with the 0x02 prefix.
        byte[] ePub_zip = ePubKey.getAffineXCoord().getEncoded();
        byte[] tPub_zip = prependByte(tPubKey, (byte) 0x02);
        // The owner gets the same x by multiplying the ephemeral public point by the identity
        // private key that deriveEid cached.
        byte[] d_share = domainParams.getCurve().decodePoint(tPub_zip).multiply(ePriKey).normalize().getAffineXCoord().getEncoded();
        byte[] sharedKeyNonce = hkdf(d_share, "derive".getBytes(StandardCharsets.UTF_8), 44);
        byte[] gcmKey = Arrays.copyOfRange(sharedKeyNonce, 0, 32);
        byte[] gcmNonce = Arrays.copyOfRange(sharedKeyNonce, 32, 44);

        String locationAllInfoStr = info.toServerString();

        String locationEncryptStr = null;
        try {
            // If encryption fails, locationEncryptStr stays null and the assist info is still
            // built with a null location.
            byte[] encryptLocation = AesGcmCipher.encryptGcmDefault(gcmKey, gcmNonce, locationAllInfoStr.getBytes(StandardCharsets.UTF_8));

            locationEncryptStr = Base64Util.encode(encryptLocation);
        } catch (CryptoException e) {
            Logger.debug("should not happen exception ...." + e);
        }

        JSONObject assistExtraInfo = new JSONObject();

        // A failed put is only logged, so the extra info may be partly filled.
        try {
            assistExtraInfo.put("sdkType", info.locationRealType);
            assistExtraInfo.put("accuracy", info.accuracy);
            assistExtraInfo.put("basis", info.locationBasis);
            assistExtraInfo.put("sdkResponseCode", info.sdkResponseCode);
        } catch (JSONException e) {
            Logger.debug("assistExtraInfo build failed", e);
        }

        // The SHA-256 of the advertised key is the same hash deriveEid uses as its cache key. RSSI
        // is rounded and made positive, so -67.4 becomes 67.
        FcsnAssistInfo assistInfo = new FcsnAssistInfo(
                Base64Util.encode(ePub_zip),
                Base64Util.encode(DigestUtils.sha256Digest(tPubKey)),
                info.broadcastElapseTs,
                info.locationElapseTs,
                locationEncryptStr,
                (int) Math.abs(Math.round(info.rssi)),
                Base64Util.encode(eHasg),
                assistExtraInfo
        );
        return assistInfo;

    }

    /**
     * Preference key under which generateAndStoreRootKey writes the encrypted root key.
     */
    private final static String KEY_ROOT_KEY = "root_key";//32字节rootKey
    /**
     * Fallbacks used when cloud config has no value; intervals are in ms, for example 1000*60*15 =
     * 900000 for 15 minutes and 1000*60*30 = 1800000 for 30 minutes.
     */
    private static final long DEFAULT_PULL_FIND_DEVICE_INTERVAL = 1000L * 60 * 15;
    private static final long DEFAULT_ADV_ROTATING_INTERVEL = 1000L * 60 * 15;
    private static final long DEFAULT_BTGPS_LOCATE_INTERVAL = 1000L * 60 * 30;
    private static final long DEFAULT_CACHE_LONGEST_TIME = 1000L * 60 * 30;
    private static final long DEFAULT_BT_NETWORK_LOCATE_INTERVEL = 1000L * 60 * 15;
    private static final int DEFAULT_CACHE_MAX_SIZE = 200;

    /**
     * Cloud configuration entry names read through getCloudLong and getCloudInt.
     */
    private final static String running_control_pull_find_device_interval = "pullFindDeviceInterval";
    private final static String running_control_adv_rotating_interval = "advRotatingInterval";
    private final static String running_control_max_cache_time = "cacheLongestTime";
    private final static String running_control_max_cache_size = "cacheMaxSize";


    private final static String running_control_btgps_interval = "btGPSLocateInterval";

    private final static String running_control_btnetwork_locate_interval = "btNetworkLocateInterval";

    /**
     * Preference key for the enable timestamp that updateFcsnConfig reads as slot zero.
     */
    public static final String KEY_OPEN_FCSN_TS = "device_open_fcsn";

    /**
     * A present value is parsed as a decimal long; non-numeric text throws NumberFormatException,
     * which propagates to the caller.
     */
    public final long getCloudLong(Context mCtx, final String key, final long defValue) {
        String value = CloudControlConfig.get(mCtx, key);
        if (value != null) {
            return Long.parseLong(value);
        }
        return defValue;
    }

    public final int getCloudInt(Context mCtx, final String key, final int defValue) {
        String value = CloudControlConfig.get(mCtx, key);
        if (value != null) {
            return Integer.parseInt(value);
        }
        return defValue;
    }


    /**
     * Slot index = floor((current + number*interval - open) / interval). Example: open 0, current
     * 1000000, interval 900000, number 1 gives 1900000/900000 = 2. Every time inside a slot gives
     * the same index, so both sides can derive the same key.
     */
    public byte[] deriveEid(byte[] rootKey, long currentTimeMillis, long openFcsnTs, long advRotatingInterval, int number) {

        long interval = (currentTimeMillis + number * advRotatingInterval - openFcsnTs) / advRotatingInterval;

        byte[] drivedKeyIv;
        byte[] keyPath;

        // keyPath is 32 bytes: 8 of 0xFF, interval length, index, interval length again, index
        // again, and 8 of 0xFF.
        ByteArrayOutputStream keyPathStream = new ByteArrayOutputStream();
        try {
            keyPathStream.write(filledBytes(8, (byte) 0xFF)); // keyPath
            // toBytes4 keeps only the low 32 bits of each value.
            keyPathStream.write(toBytes4(advRotatingInterval)); // keyPath
            keyPathStream.write(toBytes4(interval)); // keyPath

            keyPathStream.write(toBytes4(advRotatingInterval)); // keyPath
            keyPathStream.write(toBytes4(interval)); // keyPath
            keyPathStream.write(filledBytes(8, (byte) 0xFF)); // keyPath
            keyPath = keyPathStream.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // 12-byte GCM IV: 8 bytes of 0xFF followed by the slot index, so each slot gets its own
        // IV.
        ByteArrayOutputStream drivedKeyIvStream = new ByteArrayOutputStream();
        try {
            drivedKeyIvStream.write(filledBytes(8, (byte) 0xFF)); // driveKeyIv
            drivedKeyIvStream.write(toBytes4(interval)); // driveKeyIv
            drivedKeyIv = drivedKeyIvStream.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        byte[] d = null;
        try {
            // Encrypting the fixed keyPath under the root key is deterministic for each (root key,
            // interval, index), so the same inputs always yield the same scalar.
            d = AesGcmCipher.encrypt(rootKey, drivedKeyIv, keyPath);
        } catch (CryptoException e) {
            Logger.debug("should not happen exception ");
        }
        // The byte constructor reads signed two's complement, but mod by the positive order always
        // lands in [0, n), so a leading byte of 0x80 or more still gives a usable scalar.
        BigInteger privateKey = new BigInteger(d);
        privateKey = privateKey.mod(curveOrder);
        ECPoint publicKey = basePoint.multiply(privateKey).normalize();

        byte[] ePub_zip = publicKey.getAffineXCoord().getEncoded();

        // The cache key is the same hash a sender puts in an assist report, which lets
        // decryptLocations find the scalar.
        privateKeyCache.put(Base64.encodeToString(DigestUtils.sha256Digest(ePub_zip), Base64.NO_WRAP), privateKey);
        return ePub_zip;

    }

    /**
     * No salt is given; m is the input key material and info the context string, and length must
     * not exceed 255*32 bytes for SHA-256.
     */
    public final byte[] hkdf(byte[] m, byte[] info, int length) {
        HKDFBytesGenerator kdf = new HKDFBytesGenerator(new SHA256Digest());
        kdf.init(new HKDFParameters(m, info, null));
        byte[] output = new byte[length];
        kdf.generateBytes(output, 0, length);
        return output;
    }

    /**
     * Big-endian low 32 bits: 900000 = 0x000DBBA0 becomes {0x00, 0x0D, 0xBB, 0xA0}.
     */
    public final byte[] toBytes4(long number) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[3 - i] = (byte) ((number >> 8 * i));
        }
        return bytes;
    }

    public final byte[] filledBytes(int length, byte value) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, value);
        return bytes;
    }

    /**
     * Returns a new array one byte longer; the input is left unchanged.
     */
    public final byte[] prependByte(byte[] originalBytes, byte byteToPrepend) {
        byte[] newBytes = new byte[originalBytes.length + 1];
        newBytes[0] = byteToPrepend;
        System.arraycopy(originalBytes, 0, newBytes, 1, originalBytes.length);
        return newBytes;
    }
}
