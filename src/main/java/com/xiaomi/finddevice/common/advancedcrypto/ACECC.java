/*
 * Produces an ECDSA signature over data with an ACECC private key, in native code.
 */
package com.xiaomi.finddevice.common.advancedcrypto;

import app.proxy.Logger;

import crypto4.NativeLibLoader;

public class ACECC {
    static {
        NativeLibLoader.loadLibrary("advanced_crypto_jni");
    }

    public static byte[] sign(byte[] data, ACECCPrivateKey key) {
        if (data == null || key == null) {
            throw new NullPointerException("data == null || key == null");
        }
        // Native signing receives the key's PKCS#8 bytes, not the key object.
        byte[] result = ecdsaSignNative(data, key.getEncoded());
        // A native failure comes back as null and is turned into an empty array. Callers must test
        // for length 0, not for null.
        if (result == null) {
            Logger.error("Failed to sign. ");
            return new byte[0];
        }
        return result;
    }

    private static native byte[] ecdsaSignNative(byte[] data, byte[] keyBytes);
}
