/*
 * Converts between byte arrays and hexadecimal strings through native methods in the
 * advanced_crypto_jni library.
 */
package com.xiaomi.finddevice.common.advancedcrypto;

import crypto4.NativeLibLoader;

public class ACHex {
    static {
        NativeLibLoader.loadLibrary("advanced_crypto_jni");
    }

    public static native String bin2hex(byte[] bytes);

    public static native byte[] hex2bin(String hex);
}
