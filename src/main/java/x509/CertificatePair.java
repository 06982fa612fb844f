/*
 * Pairs a forward and a reverse X.509 certificate, either of which may be null, and converts
 * between the JCA certificate form and the Bouncy Castle ASN.1 CertificatePair. getEncoded
 * re-parses each present certificate's encoding into an ASN.1 Certificate and DER-encodes the
 * pair. equals and hashCode compare both sides with null-safe checks.
 */
package x509;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.jcajce.util.BCJcaJceHelper;
import org.bouncycastle.jcajce.util.JcaJceHelper;
import org.bouncycastle.jce.provider.X509CertificateObject;

public class CertificatePair {
    public final JcaJceHelper converter = new BCJcaJceHelper();
    public X509Certificate forward;
    public X509Certificate reverse;

    public CertificatePair(X509Certificate x509Certificate, X509Certificate x509Certificate2) {
        this.forward = x509Certificate;
        this.reverse = x509Certificate2;
    }

    /**
     * An absent side in the ASN.1 pair stays null. A side that cannot be turned into a certificate
     * object throws CertificateParsingException.
     */
    public CertificatePair(org.bouncycastle.asn1.x509.CertificatePair pair) throws CertificateParsingException {
        if (pair.getForward() != null) {
            this.forward = new X509CertificateObject(pair.getForward());
        }
        if (pair.getReverse() != null) {
            this.reverse = new X509CertificateObject(pair.getReverse());
        }
    }

    /**
     * A null side is passed as null into the ASN.1 pair, so a pair with only a forward certificate
     * still encodes.
     */
    public byte[] getEncoded() throws CertificateEncodingException {
        try {
            Certificate forwardCertificate;
            X509Certificate x509Certificate = this.forward;
            Certificate reverseCertificate = null;
            if (x509Certificate != null) {
                ASN1InputStream forwardStream = new ASN1InputStream(x509Certificate.getEncoded());
                forwardCertificate = Certificate.getInstance(forwardStream.readObject());
                if (forwardCertificate == null) {
                    throw new CertificateEncodingException("unable to get encoding for forward");
                }
            } else {
                forwardCertificate = null;
            }
            if (this.reverse != null) {
                ASN1InputStream reverseStream = new ASN1InputStream(this.reverse.getEncoded());
                reverseCertificate = Certificate.getInstance(reverseStream.readObject());
                if (reverseCertificate == null) {
                    throw new CertificateEncodingException("unable to get encoding for reverse");
                }
            }
            return new org.bouncycastle.asn1.x509.CertificatePair(forwardCertificate, reverseCertificate).getEncoded("DER");
        } catch (IllegalArgumentException e) {
            throw new WrappedCertificateEncodingException(e.toString(), e);
        } catch (IOException e) {
            throw new WrappedCertificateEncodingException(e.toString(), e);
        }
    }

    public X509Certificate getForward() {
        return this.forward;
    }

    public X509Certificate getReverse() {
        return this.reverse;
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof CertificatePair)) {
            return false;
        }
        CertificatePair other = (CertificatePair) obj;
        X509Certificate forward = this.forward;
        // Two pairs whose sides are both null are equal.
        boolean forwardEqual = forward != null ? forward.equals(other.forward) : other.forward == null;
        X509Certificate reverse = this.reverse;
        return forwardEqual && (reverse != null ? reverse.equals(other.reverse) : other.reverse == null);
    }

    public int hashCode() {
        X509Certificate x509Certificate = this.forward;
        // x ^ -1 flips every bit, so a forward hash of 3 gives -4 and an absent forward gives -1.
        // With a reverse present, the result is (h * 17) ^ reverse hash: an absent forward with a
        // reverse hash of 5 gives -17 ^ 5 = -22.
        int iHashCode = x509Certificate != null ? x509Certificate.hashCode() ^ -1 : -1;
        X509Certificate x509Certificate2 = this.reverse;
        return x509Certificate2 != null ? (iHashCode * 17) ^ x509Certificate2.hashCode() : iHashCode;
    }
}
