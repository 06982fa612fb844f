/*
 * Reads the first signing certificate of an installed package and reduces it to SHA-1 and MD5 hash
 * strings, wrapped in an AppSignatureHash. getSignature queries PackageManager, and
 * getCertificateInfo parses that signature as X.509 and rejects certificates outside their
 * validity period. Both return null instead of throwing when the context is null, the package is
 * unknown or the certificate fails.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import app.cloud.util.TextUtils2;
import app.proxy.StreamUtils;

import com.xiaomi.finddevice.v2.data.AppSignatureHash;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureUtils {

    public static Signature getSignature(Context context, String packetName) {
        if (null == context) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packetName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        // Only the first signature is used, so a package with several signers contributes just
        // that one.
        return packageInfo.signatures[0];
    }

    public static AppSignatureHash getCertificateInfo(Context context, String packetName) {
        ByteArrayInputStream bais = null;
        try {
            Signature sig = getSignature(context, packetName);
            if (sig == null) {
                return null;
            }
            byte[] cert = sig.toByteArray();
            bais = new ByteArrayInputStream(cert);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate x509 = (X509Certificate) cf.generateCertificate(bais);
            // Expired or not-yet-valid certificates throw a CertificateException subclass, so they
            // yield null below.
            x509.checkValidity();
            // Both hashes are computed over the raw certificate bytes and upper-cased.
            final String signer = TextUtils2.sha1Hex(cert).toUpperCase();
            final String md5 = TextUtils2.md5Hex(cert).toUpperCase();
            return new AppSignatureHash.Builder().sha1(signer).md5(md5).build();
        } catch (CertificateException e) {
            return null;
        } finally {
            StreamUtils.closeQuietly(bais);
        }
    }
}
