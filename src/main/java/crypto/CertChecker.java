package crypto;

import java.security.cert.X509Certificate;

/**
 * Checks of the certificate chain a device presents at a secure login: root certificate, then the
 * manufacturer certificate, then the device certificate.
 */
public final class CertChecker {
    private CertChecker() {
    }

    /**
     * The root certificate the chain is checked against. It is not part of this tree, so there is
     * none (null), and every chain check against it fails.
     */
    public static X509Certificate getRootCert() {
        return null;
    }

    /** Whether cert is signed by the key of issuer (and issuer is given). */
    public static boolean verifyCert(X509Certificate issuer, X509Certificate cert) {
        if (issuer == null || cert == null) {
            return false;
        }
        try {
            cert.verify(issuer.getPublicKey());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
