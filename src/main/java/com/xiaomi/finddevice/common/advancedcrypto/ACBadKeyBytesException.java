/*
 * Checked exception for unusable key bytes; the key factories and signature engines rewrap it.
 */
package com.xiaomi.finddevice.common.advancedcrypto;

public class ACBadKeyBytesException extends Exception {
    public ACBadKeyBytesException(String message) {
        super(message);
    }
}
