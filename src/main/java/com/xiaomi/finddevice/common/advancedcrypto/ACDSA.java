/*
 * Checks a signature over data against an ACDSA public key by passing the key's encoded bytes to
 * native code.
 */
package com.xiaomi.finddevice.common.advancedcrypto;

import app.proxy.Logger;

import crypto4.NativeLibLoader;

public class ACDSA {
    static {
        NativeLibLoader.loadLibrary("advanced_crypto_jni");
    }

    public static boolean verify(byte[] data, byte[] signature, ACDSAPublicKey key) {
        if (data == null || signature == null || key == null) {
            throw new NullPointerException("data == null || signature == null || key == null");
        }
        // A one-element array serves as an out-parameter, because the native return value is
        // already used for success or failure.
        boolean[] outVerifyResult = new boolean[]{false};
        // A false return means the native check could not run. A true return with
        // outVerifyResult[0] false means the signature did not match. Both cases return false, and
        // only the first is logged.
        if (!dsaVerifyNative(data, signature, key.getEncoded(), outVerifyResult)) {
            Logger.error("Failed to verify. ");
            return false;
        } else if (outVerifyResult[0]) {
            return true;
        } else {
            return false;
        }
    }

    private static native boolean dsaVerifyNative(byte[] data, byte[] signature, byte[] keyBytes, boolean[] outResult);
}
