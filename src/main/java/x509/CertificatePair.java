package x509;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.X509CertificateObject;

/**
 * Holds an optional forward and an optional reverse certificate. Either side may be null, and both
 * null is allowed.
 */
public class CertificatePair {
    public final r80.f_2 converter = new r80.c_2();
    public X509Certificate forward;
    public X509Certificate reverse;

    public CertificatePair(X509Certificate x509Certificate, X509Certificate x509Certificate2) {
        this.forward = x509Certificate;
        this.reverse = x509Certificate2;
    }

    /**
     * A side that is absent from the pair leaves its field null. A present side is parsed into a
     * certificate object, and a parse failure is thrown as CertificateParsingException.
     */
    public CertificatePair(k60.q_2 pair) throws CertificateParsingException {
        if (pair.r() != null) {
            this.forward = new X509CertificateObject(pair.r());
        }
        if (pair.t() != null) {
            this.reverse = new X509CertificateObject(pair.t());
        }
    }

    /**
     * Each present certificate is read back from its own encoding and the pair is written as DER,
     * with a null side left absent. Runtime parse errors and I/O errors are rethrown as
     * WrappedCertificateEncodingException with the cause kept.
     */
    public byte[] getEncoded() throws CertificateEncodingException {
        try {
            k60.o_2 forwardCertificate;
            X509Certificate x509Certificate = this.forward;
            k60.o_2 reverseCertificate = null;
            if (x509Certificate != null) {
                r40.n_2 forwardStream = new r40.n_2(x509Certificate.getEncoded());
                forwardCertificate = k60.o_2.s(forwardStream.h());
                if (forwardCertificate == null) {
                    throw new CertificateEncodingException("unable to get encoding for forward");
                }
            } else {
                forwardCertificate = null;
            }
            if (this.reverse != null) {
                r40.n_2 reverseStream = new r40.n_2(this.reverse.getEncoded());
                reverseCertificate = k60.o_2.s(reverseStream.h());
                if (reverseCertificate == null) {
                    throw new CertificateEncodingException("unable to get encoding for reverse");
                }
            }
            return new k60.q_2(forwardCertificate, reverseCertificate).n("DER");
        } catch (IllegalArgumentException e) {
            throw new WrappedCertificateEncodingException(e.toString(), e);
        } catch (IOException e2) {
            throw new WrappedCertificateEncodingException(e2.toString(), e2);
        }
    }

    public X509Certificate getForward() {
        return this.forward;
    }

    public X509Certificate getReverse() {
        return this.reverse;
    }

    /**
     * A null side equals only a null side. Present sides are compared with X509Certificate.equals.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof CertificatePair)) {
            return false;
        }
        CertificatePair certificatePair = (CertificatePair) obj;
        X509Certificate x509Certificate = this.forward;
        boolean z = x509Certificate != null ? x509Certificate.equals(certificatePair.forward) : certificatePair.forward == null;
        X509Certificate x509Certificate2 = this.reverse;
        return z && (x509Certificate2 != null ? x509Certificate2.equals(certificatePair.reverse) : certificatePair.reverse == null);
    }

    /**
     * Starts from the bitwise NOT of the forward hash, or -1 when forward is null, then multiplies
     * by 17 and xors in the reverse hash when reverse is present. Example: forward 5 and reverse 3
     * give ~5 = -6, -6*17 = -102, and -102 ^ 3 = -103.
     */
    public int hashCode() {
        X509Certificate x509Certificate = this.forward;
        int iHashCode = x509Certificate != null ? x509Certificate.hashCode() ^ -1 : -1;
        X509Certificate x509Certificate2 = this.reverse;
        return x509Certificate2 != null ? (iHashCode * 17) ^ x509Certificate2.hashCode() : iHashCode;
    }
}
