package x509;

import java.security.cert.CertificateEncodingException;

/**
 * A CertificateEncodingException that keeps the failure it wraps as its cause.
 */
public class WrappedCertificateEncodingException extends CertificateEncodingException {
    public WrappedCertificateEncodingException(String message, Throwable cause) {
        super(message, cause);
    }
}
