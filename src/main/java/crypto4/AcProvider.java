/*
 * Registers a Java security provider named "AC" that maps key factory and signature algorithm
 * names to the native-backed classes, so KeyFactory.getInstance and Signature.getInstance can
 * resolve them.
 */
package crypto4;

import com.xiaomi.finddevice.common.advancedcrypto.ACAsymKeyFactory;

import java.security.Provider;

public class AcProvider extends Provider {
    public AcProvider() {
        super("AC", 1.0d, "Native Advanced Crypto");
        put("KeyFactory.ACAsym", ACAsymKeyFactory.class.getName());
        put("KeyFactory.EC", EccPrivateKeyFactory.class.getName());
        put("KeyFactory.DSA", DsaPublicKeyFactory.class.getName());
        put("Signature.sha256withECDSA", EcdsaSha256Signature.class.getName());
        put("Signature.DSA", DsaSignature.class.getName());
    }
}
