/*
 * Decides whether an installed package is signed by an approved certificate. getSignature takes
 * the first APK content signer from the package manager. getValidSignatureHash parses it as X.509,
 * rejects certificates outside their validity period and hashes the encoded bytes to uppercase MD5
 * and SHA-1 hex. checkAppSignature compares that hash with the md5/sha1 entry for the package in a
 * JSON policy from NativePolicy, and if the policy is missing it tries one cloud config fetch
 * first. Failures come back as false or null, not as exceptions.
 */
package app.bluetooth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.data.AppSignatureHash;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import app.cloud.util.TextUtils2;
import app.proxy.Logger;
import app.proxy.StreamUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用签名校验工具类
 */
public class AppSignatureUtil {

    public static final String TAG = "AppSignatureUtil";

    /**
     * 检验应用签名是否合法(checkAppSignature)
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 是否合法
     */
    public static boolean checkAppSignature(Context context, String packageName) {
        // Runs first, so a package that is missing, unsigned or has an out-of-date certificate
        // fails without touching the policy or the network.
        AppSignatureHash callerAppSignatureHash = getValidSignatureHash(context, packageName);
        if (callerAppSignatureHash == null) {
            Logger.warn(TAG, "checkAppSignature - callerAppSignatureHash is null");
            return false;
        }
        Logger.debug(TAG, "callerAppSignatureHash : " + callerAppSignatureHash.toString());

        String appSignatureHashListString = NativePolicy.getInstance().appSignaturePolicy;
        Logger.debug(TAG, "get info from sp : " + appSignatureHashListString);

        if (appSignatureHashListString == null) {
            FindDeviceStatusManagerInternal mgr = FindDeviceStatusManagerInternal.get(context);
            try {
                mgr.fetchCloudConfig(context);
                // After the fetch the policy is read again; if it is still null, the check below
                // fails.
                appSignatureHashListString = NativePolicy.getInstance().appSignaturePolicy;
            } catch (Exception e) {
                Logger.warn(TAG, "checkAppSignature - fetchCloudConfig error", e);
                return false;
            }
        }

        if (appSignatureHashListString == null) {
            Logger.warn(TAG, "checkAppSignature - appSignatureHashListString is null");
            return false;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(appSignatureHashListString);
        } catch (JSONException e) {
            // A policy that is present but not valid JSON is treated as a failed check.
            Logger.warn(TAG, "checkAppSignature - appSignatureHashListString is not valid JSON", e);
            return false;
        }

        JSONObject object = null;
        // Each pass performs the same lookup by packageName, so the result equals a single
        // optJSONObject call. An empty policy object skips the loop and leaves object null. The
        // expected shape is {"pkg":{"md5":...,"sha1":...}}.
        for (int i = 0; i < jsonObject.length(); i++) {
            object = jsonObject.optJSONObject(packageName);
            if (object != null) {
                break;
            }
        }
        if (object == null) {
            Logger.warn(TAG, "checkAppSignature - object is null");
            return false;
        }
        // optString turns a missing field into an empty string rather than failing, so an
        // incomplete entry still reaches the comparison.
        String md5 = object.optString("md5");
        String sha1 = object.optString("sha1");
        AppSignatureHash cloudAppSignatureHash = new AppSignatureHash.Builder()
                .sha1(sha1).md5(md5).build();

        if(!callerAppSignatureHash.equals(cloudAppSignatureHash)) {
            Logger.warn(TAG, "checkAppSignature - callerAppSignatureHash is not equal to cloudAppSignatureHash");
            return false;
        }

        return true;
    }

    public static Signature getSignature(Context context, String packageName) {
        if (context == null) {
            Logger.warn(TAG, "getSignature - context is null");
            return null;
        }

        if (packageName == null) {
            Logger.warn(TAG, "getSignature - packageName is null");
            return null;
        }

        PackageInfo packageInfo;
        try {
            PackageManager pm = context.getPackageManager();
            // GET_SIGNING_CERTIFICATES and PackageInfo.signingInfo are available from API 28. Only
            // the first signer is returned, so a package with several signers is judged by that
            // one.
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
            if (packageInfo != null && packageInfo.signingInfo != null) {
                Signature[] signatures = packageInfo.signingInfo.getApkContentsSigners();
                if (signatures != null && signatures.length > 0) {
                    return signatures[0];
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed is logged and reported as null.
            Logger.warn(TAG, "getSignature - error", e);
        }
        return null;
    }

    /**
     * 获取有效的签名哈希
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 签名哈希 可能会返回null
     */
    public static AppSignatureHash getValidSignatureHash(Context context, String packageName) {
        Signature signature = getSignature(context, packageName);
        if (signature == null) {
            Logger.warn(TAG, "getValidSignatureHash - signature is null");
            return null;
        }
        ByteArrayInputStream stream = null;
        try {
            byte[] sigBytes = signature.toByteArray();
            stream = new ByteArrayInputStream(sigBytes);
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(stream);
            // checkValidity throws CertificateExpiredException or CertificateNotYetValidException,
            // both subclasses of CertificateException, so an out-of-date certificate lands in the
            // catch below and yields null.
            x509Certificate.checkValidity();
            // Both digests are taken over the raw signature bytes, which are the encoded
            // certificate just parsed, and are uppercased before being built into the hash.
            String md5Digest = TextUtils2.md5Hex(sigBytes).toUpperCase();
            String sha1Digest = TextUtils2.sha1Hex(sigBytes).toUpperCase();
            return new AppSignatureHash.Builder().sha1(sha1Digest).md5(md5Digest).build();

        } catch (CertificateException e) {
            Logger.warn(TAG, "getValidSignatureHash - error", e);
        } finally {
            // Runs on both the success and the failure path, so the stream is closed either way.
            StreamUtils.closeQuietly(stream);
        }
        return null;
    }
}
