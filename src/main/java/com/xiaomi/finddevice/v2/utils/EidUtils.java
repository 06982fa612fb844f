/*
 * Derives rotating broadcast identifiers (EIDs) from a 32-byte root key on the secp160r1 curve,
 * and encrypts or decrypts location reports with keys agreed over that curve. For each rotation
 * slot, an AES-GCM encryption under the root key yields a scalar, and the x-coordinate of scalar
 * times the generator is the EID. The scalar is kept in a static map keyed by a hash of the EID,
 * where decryptLocationInfo finds it. buildConfigAndEidToBle is the entry point: it builds the
 * EIDs and configuration, records a stat event and hands the result to BleUtils.
 */
package com.xiaomi.finddevice.v2.utils;

import android.content.Context;
import android.util.Base64;

import com.android.internal.org.bouncycastle.jce.ECNamedCurveTable;
import com.android.internal.org.bouncycastle.jce.spec.ECParameterSpec;
import com.android.internal.org.bouncycastle.math.ec.ECPoint;
import com.android.internal.org.bouncycastle.util.encoders.Hex;
import crypto4.CryptoException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.utils.AESCoder;
import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.common.util.SecureDataManager;
import com.xiaomi.finddevice.stat.FindDeviceStatInterface;
import com.xiaomi.finddevice.v2.RebootClearStorage;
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

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import miui.cloud.common.XLogger;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.json.JSONException;
import org.json.JSONObject;

public class EidUtils {
    private static ECParameterSpec spec;
    private static ECPoint generator;
    private static BigInteger order;
    /**
     * Shared by all instances and overwritten by buildEidList, getAndSaveRootKey and
     * getRootKeyFromServer, so it holds whichever key was set last.
     */
    public static byte[] rootKey ;
    /**
     * Maps Base64 of SHA-256(EID x-coordinate) to the EID scalar. Only generateEid fills it, so
     * decryptLocationInfo can match only EIDs built earlier in this process.
     */
    private static Map<String, BigInteger> keyMap = new java.util.HashMap<>();


    static {
        initializeE2E();
    }

    private static void initializeE2E() {
        spec = ECNamedCurveTable.getParameterSpec("secp160r1");
        order = spec.getN();
        generator = spec.getG();
    }

    /**
     * Slot i starts at currentTimeStamp + i*advRotatingInterval. Slots that start before
     * openTimeStamp are skipped, so the list can be shorter than count. For example, with current
     * 1000, open 2000 and interval 900000, slot 0 (1000) is dropped and slot 1 (901000) is kept.
     */
    public List<String> buildEidList(int count , long currentTimeStamp , long advRotatingInterval , long openTimeStamp , String rootKeyFromSp ) {
        List<String> eidList = new ArrayList<>();
        // 获取root key
        rootKey = Hex.decode(rootKeyFromSp);
        XLogger.loge("maxCount " + count +"currentTime" + currentTimeStamp +"openFcsnTs" + openTimeStamp);
        if (rootKey == null) {
            XLogger.loge("rootKey not legal");
            return null;
        }
        for (int i =0;i < count;i++) {
            // The start of each slot is compared against the open time, not the current time.
            if (currentTimeStamp + i*advRotatingInterval >= openTimeStamp) {
                byte[] eid = generateEid(rootKey ,  currentTimeStamp , openTimeStamp , advRotatingInterval , i);
                eidList.add(Hex.toHexString(eid));
            }

        }
        XLogger.loge("eidList --" +eidList);
        return eidList;
    }

    public byte[] generateEid(byte[] rootKey, long currentTimeStamp , long openTimeStamp , long advRotatingInterval , int i) {
        // 计算now：自开启起经过的轮换间隔数
        long now = (currentTimeStamp + i*advRotatingInterval - openTimeStamp) / advRotatingInterval;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] left;
        try {
            // The plaintext is 32 bytes: 8 bytes of 0xFF, then interval, now, interval and now as
            // 4 bytes each, then 8 more bytes of 0xFF.
            out.write(paddingByteArray(8, (byte) 0xFF));
            out.write(longTo4ByteArray(advRotatingInterval));
            out.write(longTo4ByteArray(now));
            out.write(longTo4ByteArray(advRotatingInterval));
            out.write(longTo4ByteArray(now));
            out.write(paddingByteArray(8, (byte) 0xFF));
            left = out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        out = new ByteArrayOutputStream();
        byte[] KS;
        try {
            // The 12-byte nonce is 8 bytes of 0xFF followed by now. The same root key and slot
            // always give the same ciphertext, so an EID is reproducible for its slot.
            out.write(paddingByteArray(8, (byte) 0xFF));
            out.write(longTo4ByteArray(now));
            KS = out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // The output is the 32-byte ciphertext followed by a 12-byte tag, 44 bytes in all.
        byte[] P_eid = encryptAESGCM(left, rootKey, KS);
        // BigInteger reads the bytes as signed two's complement, and mod always returns a value in
        // [0, order), so the scalar is always non-negative.
        BigInteger eid = new BigInteger(P_eid).mod(order);
        ECPoint ECC_eid = generator.multiply(eid);
        // The encoding has the curve field's fixed length, 20 bytes for this 160-bit curve, which
        // is 40 hex characters per EID.
        byte[] encoded = ECC_eid.normalize().getAffineXCoord().getEncoded();
        keyMap.put(Base64.encodeToString(HashUtils.sha256(encoded), Base64.NO_WRAP), eid);
        return encoded;
    }

    private byte[] paddingByteArray(int size, byte value) {
        byte[] result = new byte[size];
        Arrays.fill(result, value);
        return result;
    }

    /**
     * Writes the low 32 bits big-endian; for example, 900000 (0x000DBBA0) becomes 00 0D BB A0.
     * Higher bits are dropped.
     */
    private byte[] longTo4ByteArray(long value) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            int offset = (b.length - 1 - i) * 8;
            b[i] = (byte) (value >> offset);
        }
        return b;
    }

    /**
     * Any failure is logged and turns into a null return instead of an exception.
     */
    private byte[] encryptAESGCM(byte[] data, byte[] key, byte[] nonce) {
        try {
            // AES/GCM/NoPadding
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding", "BC");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            // The tag length is given in bits, so 96 means a 12-byte tag appended to the
            // ciphertext.
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(96, nonce);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, gcmParameterSpec);
            byte[] encrypted = cipher.doFinal(data);
            return encrypted;
        } catch (Exception e) {
            XLogger.loge(e);
        }
        return null;
    }

    private byte[] decryptAESGCM(byte[] ciphertext, byte[] key, byte[] nonce) throws Exception {
        // AES/GCM/NoPadding
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding", "BC");
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(96, nonce);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, gcmParameterSpec);
        byte[] decrypted = cipher.doFinal(ciphertext);
        return decrypted;
    }

    private static byte[] generateByteArray(int size) {
        byte[] bytes = new byte[size];
        SecureRandom random = new SecureRandom();
        random.nextBytes(bytes);
        return bytes;
    }

    /**
     * HKDF with SHA-256, where key is the input keying material, value is the salt and no info is
     * given. Returns exactly length bytes.
     */
    private byte[] hkdf(byte[] key, byte[] value, int length) {
        HKDFBytesGenerator generator = new HKDFBytesGenerator(new SHA256Digest());
        generator.init(new HKDFParameters(key, value, null));
        byte[] iv = new byte[length];
        generator.generateBytes(iv, 0, length);
        return iv;
    }

    /**
     * Draws random values of up to bit bits and rejects any at or above maxAllowed, giving a
     * uniform value below the curve order.
     */
    private static BigInteger generateRandomBitInteger(int bit, BigInteger maxAllowed) {
        BigInteger candidate;
        do
        {
            candidate = new BigInteger(bit, new SecureRandom());
        }
        while (candidate.compareTo(maxAllowed) >= 0);
        return candidate;
    }

    /**
     * A leading 0x02 marks a SEC1 compressed point whose y-coordinate is even, which lets
     * decodePoint rebuild the point from its x alone.
     */
    private byte[] prependByte(byte[] array, byte value) {
        byte[] newArray = new byte[array.length + 1];
        newArray[0] = value;
        System.arraycopy(array, 0, newArray, 1, array.length);
        return newArray;
    }

    /**
     * broadcastContentBase64 is read as a hex string. Characters 6 to 14 give 4 bytes kept as
     * tPublicKey, and characters 14 to 54 give the 20-byte EID x-coordinate. A fresh ephemeral
     * scalar is multiplied by that EID point, and the shared x-coordinate is fed to HKDF to get
     * the AES key and IV. The returned hash, SHA-256 of the EID bytes, is the same value keyMap is
     * keyed on.
     */
    public FcsnAssistInfo encryptLocationInfo(Context context , UserLocationInfo userLocationInfo) {
        // 获取 TPublicKey
        byte[] tPublicKey = Hex.decode(userLocationInfo.broadcastContentBase64.substring(6, 14));

        byte[] ePublicKeyX = Hex.decode(userLocationInfo.broadcastContentBase64.substring(14, 54));
        // The ephemeral public value is the x-coordinate of the ephemeral scalar times the
        // generator.
        BigInteger ePrivateKey = generateRandomBitInteger(160, order);
        ECPoint ECC_eid = generator.multiply(ePrivateKey);
        byte[] ePublicKey = ECC_eid.normalize().getAffineXCoord().getEncoded();

        byte[] finalEPublicKeyX = prependByte(ePublicKeyX, (byte) 0x02);
        // Using the even-y point is enough, because k·P and k·(−P) share an x-coordinate. The
        // result therefore equals what decryption gets from the EID scalar and the ephemeral
        // point.
        byte[] ePrivateKeyX = spec.getCurve().decodePoint(finalEPublicKeyX).multiply(ePrivateKey).normalize().getAffineXCoord().getEncoded();
        byte[] derive = hkdf(ePrivateKeyX, "derive".getBytes(StandardCharsets.UTF_8), 44);

        // The 44 derived bytes split into a 32-byte AES-256 key and a 12-byte GCM IV.
        byte[] key = Arrays.copyOfRange(derive, 0, 32);
        byte[] iv = Arrays.copyOfRange(derive, 32, 44);

        String finalLocationInfo = userLocationInfo.toServerString();
        byte[] encrypt = encryptAESGCM(finalLocationInfo.getBytes(StandardCharsets.UTF_8), key, iv);
        String location = Hex.toHexString(encrypt);
        // Elapsed-clock stamps are moved onto the cloud clock. For example, broadcastElapseTs 8000
        // with a first request at 5000 and cloud time 100000 gives 103000.
        long fistRequestTime = RebootClearStorage.get(context).getLong("sp_key_string_first_request_time", -1);
        long cloudTime = RebootClearStorage.get(context).getLong("sp_key_string_cloud_time", -1);
        // rssi is rounded and made positive, so -67.4 becomes 67.
        return new FcsnAssistInfo(Hex.toHexString(ePublicKey),
                Hex.toHexString(HashUtils.sha256(ePublicKeyX)),
                userLocationInfo.broadcastElapseTs - fistRequestTime + cloudTime,
                userLocationInfo.locationElapseTs - fistRequestTime + cloudTime ,
                location, (int) Math.abs(Math.round(userLocationInfo.rssi)),
                Hex.toHexString(tPublicKey), null);
    }

    /**
     * Each report whose hash has no stored scalar is skipped. A GCM decryption failure throws and
     * ends processing of the whole list.
     */
    public List<String> decryptLocationInfo(Context context , List<FcsnAssistInfo> fcsnAssistInfoList) throws Exception {
        List<String> result = new ArrayList<>();
        for (FcsnAssistInfo fcsnAssistInfo : fcsnAssistInfoList) {
            byte[] tPublicKeyOx = Hex.decode(fcsnAssistInfo.tPubKey);

            // 根据 ePubKeyHash 找到对应的 eid 私钥
            BigInteger ePri = keyMap.get(Base64.encodeToString(Hex.decode(fcsnAssistInfo.ePubKeyHash), Base64.NO_WRAP));
            // A missing scalar means the EID was not generated in this process.
            if (ePri == null) {
                XLogger.loge("e PriKey is null");
                continue;
            }

            // The same 0x02 prefix, multiplication and HKDF split as in encryptLocationInfo, this
            // time with the stored EID scalar.
            byte[] qx = prependByte(tPublicKeyOx, (byte) 0x02);
            byte[] tPrivateKeyECCKeyOX = spec.getCurve().decodePoint(qx).multiply(ePri).normalize().getAffineXCoord().getEncoded();
            byte[] derive = hkdf(tPrivateKeyECCKeyOX, "derive".getBytes(StandardCharsets.UTF_8), 44);

            byte[] key = Arrays.copyOfRange(derive, 0, 32);
            byte[] iv = Arrays.copyOfRange(derive, 32, 44);


            // GCM checks the 12-byte tag, so altered data or a wrong key makes doFinal throw.
            byte[] decryptary = decryptAESGCM(Hex.decode(fcsnAssistInfo.location), key, iv);
            String location = new String(decryptary);
            result.add(location);
        }
        return result;
    }


    /**
     * Returns without doing anything when the open timestamp was never stored or no root key is
     * saved. The rotation interval comes from the cloud notification when one is given, with a
     * default of 900000, and otherwise from cloud control config. The EID count is 172800000
     * divided by the interval, which is 192 at the default; an interval of 0 throws
     * ArithmeticException at that division.
     */
    public void buildConfigAndEidToBle(Context context, JSONObject cloudNotifyJson) throws CipherException, JSONException, CryptoException {
        long openTimestamp = SpStorage.get(context).getLong("device_open_fcsn", -1);
        if (openTimestamp == -1) {
            XLogger.loge("openFcsnTs == -1 ,should not happen");
            return;
        }
        // 0. 以云端通知为主
        long advRotatingInterval = cloudNotifyJson != null ? cloudNotifyJson.optLong("advRotatingInterval",
                900000L) : getConfigValueOrDefault(context, "advRotatingInterval", 900000L);
        // 1. 生成eids
        int count = (int) (172800000L / advRotatingInterval);
        // Hex string form of the root key, decrypted from preferences.
        String rootKey = AppKeyUtils.getRootKeyFromSp(context);
        if (rootKey == null || rootKey.isEmpty()) return;
        List<String> eidList = new EidUtils().buildEidList(count, System.currentTimeMillis(), advRotatingInterval, openTimestamp, rootKey);

        FcsnConfigInfo fcsnConfigInfo;
        // With a notification, every setting comes from its JSON. Without one, each setting is
        // read from cloud control config or falls back to its default.
        if (cloudNotifyJson != null) {
            fcsnConfigInfo = FcsnConfigInfo.createFromServerJSON(cloudNotifyJson, eidList);
        } else {
            fcsnConfigInfo = new FcsnConfigInfo(getConfigValueOrDefault(context, "pullFindDeviceInterval", 900000L),
                    getConfigValueOrDefault(context, "advRotatingInterval", 900000L),
                    getConfigValueOrDefault(context, "cacheLongestTime", 1800000L),
                    getConfigIntValueOrDefault(context, "cacheMaxSize", 200),
                    getConfigValueOrDefault(context, "btGPSLocateInterval", 1800000L),
                    getConfigValueOrDefault(context, "btNetworkLocateInterval", 900000L),
                    eidList);
        }
        // 2. 打点
        Map<String, Object> statParams = new HashMap<>();
        // Only masked forms of the EIDs go into the stat event, never the raw hex values.
        statParams.put("mask_eid_list", EidUtils.convertToMaskEid(eidList));
        statParams.put("broadcast_interval", fcsnConfigInfo.offFrequency);
        statParams.put("build_eid_time" , System.currentTimeMillis());
        FindDeviceStatInterface.getInstance().statEventWithTip("loster_build_eid", "1424.0.0.0.37758", statParams);

        // 3. 存到BLE
       BleUtils.saveConfigToBle(context, fcsnConfigInfo);
    }

    /**
     * A non-numeric config value throws NumberFormatException instead of falling back to the
     * default.
     */
    private long getConfigValueOrDefault(Context context, String propName, long defaultValue) {
        String configValue = CloudControlConfig.get(context, propName);
        return configValue != null ? Long.parseLong(configValue) : defaultValue;
    }

    private int getConfigIntValueOrDefault(Context context, String propName, int defaultValue) {
        String configValue = CloudControlConfig.get(context, propName);
        return configValue != null ? Integer.parseInt(configValue) : defaultValue;
    }


    /**
     * Each call creates a new random 32-byte key and replaces both the static field and the stored
     * value; it never reads an existing key. The key is stored as hex encrypted with
     * SecureDataManager, which is the form AppKeyUtils.getRootKeyFromSp reads back.
     */
    public static byte[] getAndSaveRootKey() {
        Context context = Application.getCurrent().getApplicationContext();
        rootKey = generateByteArray(32);
        String encryptedRootKey = SecureDataManager.encrypt(context, Hex.toHexString(rootKey));
        SpStorage.get(context).edit().putString("root_key", encryptedRootKey).commit();
        return rootKey;
    }

    /**
     * Decrypts the server's hex root key with the app key of the given version and sets the static
     * field. Nothing is written to preferences. CipherException is rethrown as
     * IllegalArgumentException.
     */
    public static byte[] getRootKeyFromServer(String rootKeyHex, long appKeyVersion) {
        Context context = Application.getCurrent().getApplicationContext();
        try {
            byte[] encryptRootKeyFromServer = Hex.decode(rootKeyHex);
            String appKeyBase64 = AppKeyUtils.getAppKeyByVersionFromCloudService(context, appKeyVersion).appKeyBase64NoWrap;
            XLogger.loge("encryptRootKeyFromServer " + rootKeyHex);
            AESCoder aesCoder = new AESCoder(Base64.decode(appKeyBase64, Base64.NO_WRAP));
            rootKey = aesCoder.decrypt(encryptRootKeyFromServer);
            return rootKey;
        } catch (CipherException e) {
            throw new IllegalArgumentException("CipherException happen ----- ", e);
        }
    }

        /**
         * Each hex EID becomes the MD5 of its SHA-256, which is 16 bytes or 32 hex characters,
         * keeping the input order.
         */
        public static List<String> convertToMaskEid(List<String> endHexEidList) {
            List<String> result = new ArrayList<>();
            for (String eid : endHexEidList) {
                byte[] bytes = HashUtils.md5(HashUtils.sha256(Hex.decode(eid)));
                result.add(Hex.toHexString(bytes));
            }
            return result;
        }





}
