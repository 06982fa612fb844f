/*
 * Holds BadKeyInfoException, the checked exception that FindDevicePublicKey and
 * FindDeviceSecretKey throw when a key hex string or a key description cannot be parsed.
 */
package com.xiaomi.finddevice.v2;

public class FindDeviceKey {
    public static class BadKeyInfoException extends Exception {
        public BadKeyInfoException() {
        }

        public BadKeyInfoException(String s, Throwable throwable) {
            super(s, throwable);
        }

        public BadKeyInfoException(String s) {
            super(s);
        }

        public BadKeyInfoException(Throwable throwable) {
            super(throwable);
        }

    }
}
