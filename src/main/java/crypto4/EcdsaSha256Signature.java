package crypto4;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The "sha256withECDSA" engine of AcProvider: EccSignature over a SHA-256 digest.
 */
public class EcdsaSha256Signature extends EccSignature {
    @Override
    public MessageDigest createDigest() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("No SHA-256 support. ", e);
        }
    }
}
