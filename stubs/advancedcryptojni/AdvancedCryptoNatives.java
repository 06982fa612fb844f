// Stand-in for the app's native library advanced_crypto_jni (shipped in the phone's APK, not in this tree), which
// the JVM host can't load. The owners of its native methods (com.xiaomi.finddevice.common.advancedcrypto: ACHex,
// ACECCPrivateKey, ACECC, ACDSAPublicKey, ACDSA) load it in their static initializers; on the host (Robolectric,
// which instruments that package: robolectric.properties) these shadows replace those initializers and do the
// native methods' work with the JDK's own providers: hex coding, PKCS#8 EC and X.509 DSA key checks, ECDSA
// signing of a digest, DSA verification of a digest (raw r||s or DER signature).
package advancedcryptojni;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class AdvancedCryptoNatives {
    private AdvancedCryptoNatives() {
    }

    @Implements(className = "com.xiaomi.finddevice.common.advancedcrypto.ACHex", isInAndroidSdk = false)
    public static class ShadowACHex {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static String bin2hex(byte[] bytes) {
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        }

        /** Null for an odd length or a character that is no hex digit. */
        @Implementation
        protected static byte[] hex2bin(String hex) {
            if (hex.length() % 2 != 0) {
                return null;
            }
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                int high = Character.digit(hex.charAt(2 * i), 16);
                int low = Character.digit(hex.charAt(2 * i + 1), 16);
                if (high < 0 || low < 0) {
                    return null;
                }
                bytes[i] = (byte) (high << 4 | low);
            }
            return bytes;
        }
    }

    @Implements(className = "com.xiaomi.finddevice.common.advancedcrypto.ACECCPrivateKey", isInAndroidSdk = false)
    public static class ShadowACECCPrivateKey {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static boolean isValidPKCS8Bytes(byte[] bytes) {
            try {
                KeyFactory.getInstance("EC", "SunEC").generatePrivate(new PKCS8EncodedKeySpec(bytes));
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    @Implements(className = "com.xiaomi.finddevice.common.advancedcrypto.ACECC", isInAndroidSdk = false)
    public static class ShadowACECC {
        @Implementation
        protected static void __staticInitializer__() {
        }

        /** The DER ECDSA signature of a digest, or null on failure. */
        @Implementation
        protected static byte[] ecdsaSignNative(byte[] digest, byte[] keyBytes) {
            try {
                Signature signature = Signature.getInstance("NONEwithECDSA", "SunEC");
                signature.initSign(KeyFactory.getInstance("EC", "SunEC").generatePrivate(new PKCS8EncodedKeySpec(keyBytes)));
                signature.update(digest);
                return signature.sign();
            } catch (Exception e) {
                return null;
            }
        }
    }

    @Implements(className = "com.xiaomi.finddevice.common.advancedcrypto.ACDSAPublicKey", isInAndroidSdk = false)
    public static class ShadowACDSAPublicKey {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static boolean isValidX509Bytes(byte[] bytes) {
            try {
                KeyFactory.getInstance("DSA", "SUN").generatePublic(new X509EncodedKeySpec(bytes));
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    @Implements(className = "com.xiaomi.finddevice.common.advancedcrypto.ACDSA", isInAndroidSdk = false)
    public static class ShadowACDSA {
        @Implementation
        protected static void __staticInitializer__() {
        }

        /**
         * False when the call fails; otherwise true, with the verdict in outResult[0]. A raw r||s signature is two
         * integers of the key's q length each; any other length is read as DER (a raw one may start with DER's 0x30).
         */
        @Implementation
        protected static boolean dsaVerifyNative(byte[] digest, byte[] signatureBytes, byte[] keyBytes, boolean[] outResult) {
            try {
                DSAPublicKey key = (DSAPublicKey) KeyFactory.getInstance("DSA", "SUN").generatePublic(new X509EncodedKeySpec(keyBytes));
                boolean raw = signatureBytes.length == 2 * ((key.getParams().getQ().bitLength() + 7) / 8);
                Signature signature = Signature.getInstance(raw ? "NONEwithDSAinP1363Format" : "NONEwithDSA", "SUN");
                signature.initVerify(key);
                signature.update(digest);
                outResult[0] = signature.verify(signatureBytes);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
