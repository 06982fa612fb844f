/*
 * Computes an uppercase hex SHA-1 fingerprint of a package's first APK signing certificate.
 * getSignatureHash reads the signers through getApkSigners, which needs API 28, then hashes the
 * first one with sha1Hex, which formats the digest through bytesToHex. It returns null instead of
 * throwing when the package is missing or has no signers.
 */
package app.dist;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

public final class SignatureUtils {
    public static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};

    /**
     * 获取对应package的签名hash
     */
    @Nullable
    public static String getSignatureHash(@NonNull Context context, @NonNull String pkg) {
        Objects.requireNonNull(pkg);
        PackageManager pm = context.getPackageManager();
        try {
            Signature[] sgList = getApkSigners(pkg, pm);
            if (sgList == null || sgList.length < 1) return null;
            // Only the first signer is hashed, so any further signers are ignored.
            return sha1Hex(sgList[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @RequiresApi(api = 28)
    public static Signature[] getApkSigners(String pkg, PackageManager pm) throws PackageManager.NameNotFoundException {
        return pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES)
                .signingInfo.getApkContentsSigners();
    }

    public static Signature[] getSignatures(String pkg, PackageManager pm) throws PackageManager.NameNotFoundException {
        // Older lookup through the GET_SIGNATURES flag, which also works below API 28;
        // getSignatureHash does not call it.
        return pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
    }

    /**
     * sha1 计算并返回签名hash
     */
    public static String sha1Hex(byte[] source) {
        // Null or empty input returns null rather than the digest of nothing.
        if (source == null || source.length == 0) {
            return null;
        }
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] digest = sha1.digest(source);
            return bytesToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Maps a signed byte to its unsigned value, then to two digits with the high one first. E.g.
     * -1 becomes 255, giving r = 15 and l = 15, so "FF"; 10 gives r = 0 and l = 10, so "0A".
     */
    public static String byteToHex(byte value) {
        int v = value < 0 ? value + 256 : value;
        int l = v % 16;
        int r = v / 16;
        return HEX_DIGITS[r] + HEX_DIGITS[l];
    }

    /**
     * Joins two digits per byte with no separators, so a 20-byte SHA-1 digest becomes 40
     * characters.
     */
    public static String bytesToHex(@NonNull byte[] data) {
        Objects.requireNonNull(data);
        StringBuilder buffer = new StringBuilder();
        for (byte datum : data) {
            buffer.append(byteToHex(datum));
        }
        return buffer.toString();
    }
}
