/*
 * Builds the list of EID entries for one component of a found device: getPartsEidListBlock picks a
 * secondary key by mode, reads the component's DID and the roll, sequence and index range from the
 * device's find info, then calls KeyDerivation once per index to get a hex key and its secret. The
 * key comes from the session in online mode, or is derived from the stored root key offline. The
 * remaining static helpers convert between hex strings, integers and big-endian byte arrays, hash
 * with SHA-256, produce random or fixed-value buffers, and run AES-GCM through the BouncyCastle
 * provider.
 */
package com.xiaomi.finddevice.coreserver.business.eid;

import android.content.Context;
import android.util.Pair;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.protocol.FDevice;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import app.bluetooth.AppKeyManager;
import app.bluetooth.EidGenerator;

import ecnamed.ECCurves;

import app.proxy.Logger;

import crypto3.KeyDerivation;
import crypto3.KeyResult;

import app.device.HexUtil;

import ecmath.ECCurve;

public class ECPointGeneratorUtil {
    private static final String CURVE_NAME = "secp160r1";

    /**
     * Writes two lowercase hex digits per byte; a negative byte such as -1 is formatted unsigned,
     * as "ff".
     */
    private static String bytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Needs the "BC" provider to be registered, as getPartsEidListBlock does, and an AES key of
     * 16, 24 or 32 bytes; the result is the ciphertext followed by a 12-byte tag.
     */
    private static byte[] encryptAESGCM(byte[] plainText, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding", "BC");
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(96, iv); // 96-bit authentication tag

        cipher.init(Cipher.ENCRYPT_MODE, keySpec, gcmParameterSpec);
        return cipher.doFinal(plainText);
    }

    /**
     * Fills the buffer from a fresh SecureRandom; a length of 0 gives an empty array.
     */
    private static byte[] generateByteArray(int length) {
        byte[] byteArray = new byte[length];
        SecureRandom r = new SecureRandom();
        r.nextBytes(byteArray);
        return byteArray;
    }

    /**
     * Fills every byte with fixedValue, so generateFixed(3, (byte) 7) gives {7, 7, 7}.
     */
    private static byte[] generateFixed(int length, byte fixedValue) {
        byte[] byteArray = new byte[length];
        Arrays.fill(byteArray, fixedValue);
        return byteArray;
    }

    public static List<Pair<String, BigInteger>> getPartsEidListBlock(FDevice device,
                                                                      String component,
                                                                      Context context,
                                                                      boolean isOnline) throws Exception {
        // Registers BouncyCastle so lookups of the "BC" provider resolve; later calls change
        // nothing, because addProvider skips a provider that is already installed.
        Security.addProvider(new BouncyCastleProvider());
        ECCurve curve = ECCurves.getCurve(CURVE_NAME);
        curve.initDomainParams();
        curve.initBasePoint();
        byte[] secondaryKey;
        // Online mode takes the hex secondary key from the session; offline, phones and pads use
        // RootKeyUtil, while other devices decrypt their encrypted root key using the app key
        // version stored with it.
        if (isOnline) {
            Logger.debug("getPartsEidListBlock: using online key");
            String hexKey = device.getSessionInfo().getSecondaryKey();
            secondaryKey = hexToBytes(hexKey);
        } else {
            if (!device.isPadOrPhone()) {
                String encryptedRootKey = device.getOffLineFindInfo().getEncryptInfo().getEncryptedRootKey();
                String rootKeyIv = device.getOffLineFindInfo().getEncryptInfo().getRootKeyIv();
                String algorithmType = device.getOffLineFindInfo().getEncryptInfo().getAlgorithmType();
                secondaryKey = EidGenerator.getRootKey(
                        encryptedRootKey,
                        AppKeyManager.getAppKeyByVersion(Application.getCurrent(), device.getOffLineFindInfo().getEncryptInfo().getAppKeyVersion()).version,
                        rootKeyIv, algorithmType);
                Logger.debug("getPartsEidListBlock: offline EncryptedKey:" + device.getOffLineFindInfo().getEncryptInfo().getEncryptedRootKey());
            } else {
                secondaryKey = RootKeyUtil.getDeviceRootKey(device);
            }
        }

        int nextEidRoll = device.getFindMyInfo().getNextEidRoll();
        int findMyIndexRange = device.getFindMyInfo().getFindMyIndexRange();
        long findMySeqno = device.getFindMyInfo().getFindMySeqno();

        StringBuilder didBuilder = new StringBuilder();
        // If several component entries match, their DIDs are joined into one string; if none
        // match, the string is empty, parsing fails and an empty list is returned.
        device.getComponentInfo().forEach(componentInfo -> {
            if (componentInfo.getComponentId().equals(component)) {
                didBuilder.append(componentInfo.getDid());
            }
        });

        String did = didBuilder.toString();
        long didLong = 0;
        try {
            // The DID is unsigned: any value of 2^63 or more reads as negative and is rejected
            // below, and a parse failure gives an empty list.
            didLong = Long.parseUnsignedLong(did);
        } catch (Exception ignored) {
            return new ArrayList<>();
        }

        if (did.isEmpty() || didLong < 0) {
            return new ArrayList<>();
        }
        byte[] deviceId = longToBytes(didLong);
        // Throws NumberFormatException for a component id that is not an integer between -128 and
        // 127, and that exception reaches the caller.
        byte componentId = Byte.parseByte(component);

        List<Pair<String, BigInteger>> eidList = new ArrayList<>();
        Logger.info("getPartsEidListBlock: nextEidRoll:" + nextEidRoll +
                ",did:" + didLong + ",componentId:" + component + ",findMySeqno:" + findMySeqno + ",findMyIndexRange:" + findMyIndexRange + ", isOnline:"
                + isOnline);
        // Gives one pair per index from 0 to findMyIndexRange - 1, so a range of 3 yields indices
        // 0, 1 and 2, and a range of zero or less yields an empty list.
        for (int findMyIndex = 0; findMyIndex < findMyIndexRange; findMyIndex++) {
            KeyResult result = KeyDerivation.derive(secondaryKey, didLong, componentId, findMySeqno, nextEidRoll, findMyIndexRange, findMyIndex);
            eidList.add(new Pair<>(HexUtil.bytesToHex(result.getKey()), result.getSecret()));
        }
        return eidList;
    }

    public static byte[] hexToBytes(String hex) {
        // Strips whitespace and every "0x", so "0x0A 1b" becomes "0A1b" and then {0x0A, 0x1B}; a
        // non-hex pair throws NumberFormatException.
        String hexString = hex.replaceAll("\\s", "").replace("0x", "");
        if (hexString.length() % 2 != 0) {
            throw new IllegalArgumentException("Hex 字符串长度必须为偶数！");
        }
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int index = i * 2;
            bytes[i] = (byte) Integer.parseInt(hexString.substring(index, index + 2), 16);
        }
        return bytes;
    }

    /**
     * Big-endian order, so 0x01020304 becomes {1, 2, 3, 4}.
     */
    private static byte[] intToByteArray(int num) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[3 - i] = (byte) (num >> (i * 8));
        }
        return bytes;
    }

    /**
     * Gives the same big-endian bytes as longToBytes, built by shifting instead of with a
     * ByteBuffer.
     */
    private static byte[] longTo8ByteArray(long num) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[7 - i] = (byte) (num >> (i * 8));
        }
        return bytes;
    }

    /**
     * A ByteBuffer defaults to big-endian, so 1L becomes seven zero bytes followed by 1.
     */
    public static byte[] longToBytes(long value) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putLong(value);
        return buffer.array();
    }


    private static byte[] paddingByteArray(int length, byte paddingValue) {
        byte[] padding = new byte[length];
        Arrays.fill(padding, paddingValue);
        return padding;
    }

    /**
     * Returns a 32-byte digest, and turns a missing algorithm into an unchecked exception so
     * callers need no checked handling.
     */
    public static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("failed to init SHA1 digest");
        }
    }

}
