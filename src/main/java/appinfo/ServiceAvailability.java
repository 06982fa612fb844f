/*
 * Reads package data from the Android PackageManager to build AppInfo records for a named package,
 * a calling uid or a custom id, and answers whether apps or services are enabled. Signature
 * strings come from getSignatureSha256. It takes a package's first APK content signer, parses it
 * as an X.509 certificate in getSha256Fingerprint and formats the SHA-256 digest with bytesToHex.
 * Lookup helpers catch failures, log under TAG and return null, 0, -1, false or an empty Optional
 * instead of throwing, so callers must test for those values. Two helpers read flavor strings from
 * the meta-data of a fixed service package.
 */
package appinfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.continuity.weltara.utils.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Optional;

public class ServiceAvailability {
    /**
     * Log tag for every message written by this class.
     */
    public static final String TAG = "PackageUtil";
    /**
     * The create methods pass the literal 1, which equals this value.
     */
    public static final int DEFAULT_PLATFORM_TYPE = 1;
    public static final int INVALID_UID = -1;
    public static final int INVALID_PID = -1;
    public static final String MI_CONNECT_SERVICE_PACKAGE = "com.xiaomi.mi_connect_service";
    public static final String META_FLAVOR_GENERATION = "com.xiaomi.continuity.FLAVOR_GENERATION";
    public static final String META_FLAVOR_REGION = "com.xiaomi.continuity.FLAVOR_REGION";
    public static final String GENERATION_FULL = "full";
    public static final String GENERATION_LITE = "lite";
    public static final String GENERATION_MICAR = "micar";
    public static final String GENERATION_MIWEAR = "miwear";
    public static final String GENERATION_UNKNOWN = "unkonw";
    public static final String REGION_CN = "cn";
    public static final String REGION_GLOBAL = "global";
    public static final String REGION_UNKNOWN = "unknow";

    public static Optional<AppInfo> createAppInfo(Context context, String packageName) {
        if (context == null) {
            Log.e(TAG, "generateAppInfo context null");
            return Optional.empty();
        }
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "generateAppInfo businessServicePkg null");
            return Optional.empty();
        }
        // A package with no readable signer stops here with an empty result, so flags are looked
        // up only for packages that have one.
        String signatureSha256 = getSignatureSha256(context, packageName);
        if (TextUtils.isEmpty(signatureSha256)) {
            Log.e(TAG, "generateAppInfo businessServiceSignature null");
            return Optional.empty();
        }
        // Flags fall back to 0 when the lookup fails, and the call still succeeds.
        int appFlags = getAppFlags(context, packageName);
        // build() cannot return null, so the Optional is always present at this point.
        return Optional.ofNullable(new AppInfo.Builder().setAppId(packageName).setSignature(signatureSha256).setPlatformType(1).setFlags(appFlags).build());
    }

    public static AppInfo createCallingAppInfo(Context context, int uid, int pid, String invokePackage) {
        if (context == null) {
            Log.e(TAG, "generateAppInfo context null");
            return null;
        }
        // An unresolved uid gives an empty name, whose signature lookup then fails, so the method
        // returns null.
        String callingPackageName = getCallingPackageName(context.getApplicationContext(), uid, invokePackage);
        String tag = TAG;
        Log.i(tag, "callingAppPackageName : " + callingPackageName + ", invokePackage : " + invokePackage);
        String signatureSha256 = getSignatureSha256(context, callingPackageName);
        // Only null is tested here, unlike in createAppInfo, because getSignatureSha256 returns
        // either null or a non-empty fingerprint.
        if (signatureSha256 == null) {
            Log.e(tag, "can not get calling app signature. uid:" + uid + " pid:" + pid);
            return null;
        }
        Log.d(tag, "callingAppPackageName : " + callingPackageName + ", callingAppSignature : " + signatureSha256);
        int appFlags = getAppFlags(context, callingPackageName);
        return new AppInfo.Builder().setAppId(callingPackageName).setSignature(signatureSha256).setPlatformType(1).setFlags(appFlags).build();
    }

    /**
     * No package lookup is done here. The signature is the empty string because the constructor
     * rejects null, and a null packageName throws NullPointerException from the constructor.
     */
    public static AppInfo createCustomAppInfo(Context context, String packageName) {
        if (context == null) {
            Log.e(TAG, "generateCustomAppInfo context null");
            return null;
        }
        return new AppInfo.Builder().setAppId(packageName).setSignature("").setPlatformType(1).setFlags(0).build();
    }

    /**
     * Returns null when uid has no packages, when the list is empty, or when invokePackage is not one of the
     * uid's packages.
     */
    @Nullable
    public static String getCallingPackage(@NonNull Context context, int uid, String invokePackage) {
        String[] packagesForUid = context.getPackageManager().getPackagesForUid(uid);
        if (packagesForUid == null) {
            return null;
        }
        Log.d(TAG, "getCallingPackage size : " + packagesForUid.length);
        // Without a requested package, the first package of the uid is taken
        if (invokePackage == null && packagesForUid.length != 0) {
            return packagesForUid[0];
        }
        // When a package is requested, only an exact, case-sensitive match among the uid's
        // packages is returned. For packages {"a", "b"}, invokePackage "b" gives "b" and "c" gives
        // null.
        for (String packageName : packagesForUid) {
            if (packageName.equals(invokePackage)) {
                return packageName;
            }
        }
        return null;
    }

    /**
     * Prefers the matching package from getCallingPackage. When that gives null or an empty
     * string, it falls back to the uid's own name from getNameForUid, which ignores invokePackage.
     */
    public static String getCallingPackageName(@NonNull Context context, int uid, String invokePackage) {
        String callingPackage = getCallingPackage(context, uid, invokePackage);
        if (!TextUtils.isEmpty(callingPackage)) {
            return callingPackage;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                // A missing PackageManager is turned into an exception so that it takes the same
                // logged path as a lookup failure and yields an empty string.
                throw new NullPointerException("No PackageManager");
            }
            return packageManager.getNameForUid(uid);
        } catch (Exception e) {
            Log.e(TAG, "getNameForUid fail. uid: " + uid + e.getMessage());
            return "";
        }
    }

    /**
     * Without GET_META_DATA metaData is null. A missing package or missing
     * meta-data gives the unknown marker, but an absent key gives null.
     */
    public static String getFlavorGeneration(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(MI_CONNECT_SERVICE_PACKAGE, PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                return metaData.getString(META_FLAVOR_GENERATION);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A missing package is swallowed here without any log, unlike in the other lookups.
        return GENERATION_UNKNOWN;
    }

    /**
     * A missing package or missing meta-data gives the unknown marker,
     * but an absent key gives null.
     */
    public static String getFlavorRegion(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(MI_CONNECT_SERVICE_PACKAGE, PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                return metaData.getString(META_FLAVOR_REGION);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return REGION_UNKNOWN;
    }

    /**
     * Same failure handling as getCallingPackageName: any exception, including a missing
     * PackageManager, is logged and gives null.
     */
    public static ApplicationInfo getApplicationInfo2(@NonNull Context context, @NonNull String packageName, int flags) {
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                throw new NullPointerException("No PackageManager");
            }
            return packageManager.getApplicationInfo(packageName, flags);
        } catch (Exception e) {
            Log.e(TAG, "getApplicationInfo fail. pkg: " + packageName + " " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns null on any failure, following the same pattern as getApplicationInfo2.
     */
    public static Resources getAppResources(@NonNull Context context, @NonNull String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                throw new NullPointerException("No PackageManager");
            }
            return packageManager.getResourcesForApplication(packageName);
        } catch (Exception e) {
            Log.e(TAG, "getAppResources fail. pkg: " + packageName + " " + e.getMessage());
            return null;
        }
    }

    /**
     * Looks up with flag value 1. A package that cannot be found gives 0, which callers cannot
     * tell apart from an app with no flags set.
     */
    public static int getAppFlags(Context context, String packageName) {
        ApplicationInfo applicationInfo = getApplicationInfo2(context, packageName, 1);
        if (applicationInfo == null) {
            return 0;
        }
        return applicationInfo.flags;
    }

    /**
     * Returns -1, the value of INVALID_UID, when the package cannot be found.
     */
    public static int getAppUid(Context context, String packageName) {
        ApplicationInfo applicationInfo = getApplicationInfo2(context, packageName, 1);
        if (applicationInfo == null) {
            return -1;
        }
        return applicationInfo.uid;
    }

    /**
     * A null argument or an unknown package gives false rather than an exception.
     */
    public static boolean isAppEnabled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (applicationInfo == null) {
                return false;
            }
            return applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The application must be enabled before the service is checked, so a disabled app reports
     * false whatever the service's own state. Only NameNotFoundException is caught, which gives
     * false for a missing package or service; a null context still throws.
     */
    public static boolean isServiceEnabled(Context context, String packageName, String serviceClassName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            if (applicationInfo == null) {
                return false;
            }
            if (!applicationInfo.enabled) {
                return false;
            }
            ServiceInfo serviceInfo = packageManager.getServiceInfo(new ComponentName(packageName, serviceClassName), 640);
            if (serviceInfo != null) {
                return serviceInfo.isEnabled();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    /**
     * On API 33 (TIRAMISU) and later the PackageInfoFlags overload is used, and earlier the int
     * overload; both receive the same bit values. Any exception, including a missing package, is
     * logged and gives null.
     */
    public static PackageInfo getPackageInfo(@NonNull Context context, @NonNull String packageName, int flags) {
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                throw new NullPointerException("No PackageManager");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags));
            }
            return packageManager.getPackageInfo(packageName, flags);
        } catch (Exception e) {
            Log.e(TAG, "getPackageInfo fail. pkg: " + packageName + " " + e.getMessage());
            return null;
        }
    }

    /**
     * Parses the bytes as a certificate and hashes its DER encoding as returned by getEncoded, not
     * the input bytes directly. A non-X.509 result, a parse error or a missing digest algorithm
     * gives empty; otherwise bytesToHex always yields a value.
     */
    public static Optional<String> getSha256Fingerprint(byte[] bytes) {
        try {
            Certificate certificate = CertificateFactory.getInstance("X509").generateCertificate(new ByteArrayInputStream(bytes));
            if (!(certificate instanceof X509Certificate)) {
                return Optional.empty();
            }
            return bytesToHex(MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded()));
        } catch (CertificateException e) {
            Log.e(TAG, "getSha256FingerData: CertificateException");
            return Optional.ofNullable(null);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "getSha256FingerData: NoSuchAlgorithmException");
            return Optional.ofNullable(null);
        }
    }

    /**
     * Uses only the first APK content signer, so any further signers of the package are ignored.
     * signingInfo is filled because GET_SIGNING_CERTIFICATES is requested. A 32-byte SHA-256
     * digest becomes 32 hex pairs joined by 31 colons, 95 characters in all.
     */
    @Nullable
    public static String getSignatureSha256(Context context, @NonNull String packageName) {
        Signature[] apkContentsSigners;
        PackageInfo packageInfo = getPackageInfo(context, packageName, PackageManager.GET_SIGNING_CERTIFICATES);
        if (packageInfo == null || packageInfo.signingInfo == null || (apkContentsSigners = packageInfo.signingInfo.getApkContentsSigners()) == null || apkContentsSigners.length <= 0) {
            return null;
        }
        Signature signature = apkContentsSigners[0];
        if (signature == null) {
            return null;
        }
        Optional<String> sha256Fingerprint = getSha256Fingerprint(signature.toByteArray());
        if (sha256Fingerprint.isPresent()) {
            return sha256Fingerprint.get();
        }
        Log.e(TAG, "getSignature sha256SignOptional null");
        return null;
    }

    /** Formats bytes as colon-separated upper-case hex pairs. */
    public static Optional<String> bytesToHex(byte[] bytes) {
        // Null input gives empty, and an empty array gives an empty string.
        if (bytes == null) {
            return Optional.empty();
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // toHexString widens the signed byte to int, so negative bytes come out sign-extended.
            // For example, -128 gives "ffffff80", which is trimmed below to its last two
            // characters "80"; 5 gives "5", which is padded to "05".
            String hexString = Integer.toHexString(bytes[i]);
            int length = hexString.length();
            if (length == 1) {
                hexString = "0" + hexString;
            } else if (length > 2) {
                hexString = hexString.substring(length - 2, length);
            }
            sb.append(hexString.toUpperCase(Locale.ENGLISH));
            // A colon follows every pair but the last, so {0x0A, 0xFF} becomes "0A:FF".
            if (i < bytes.length - 1) {
                sb.append(':');
            }
        }
        return Optional.ofNullable(sb.toString());
    }

    /**
     * Kept only in source, so neither annotation can be read at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FlavorGeneration {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FlavorRegion {
    }
}
