package util;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.continuity.channel.ConfirmInfo;

import androidx.annotation.NonNull;

import java.util.Map;

import appinfo.ServiceAvailability;

/**
 * A tool for checking whether an app is trusted or not.
 */

public class TrustChecker {

    /**
     * Trusts a caller only when trust level, signature, package and platform all match; the first
     * failure returns false.
     */
    public static boolean isTrustedApp(@NonNull Context context, @NonNull ConfirmInfo confirmInfo) {
        if (!isTrustLevelHigh(confirmInfo)) {
            return false;
        }
        if (!isSignatureMatch(context, confirmInfo)) {
            return false;
        }
        if (!isSamePackage(context, confirmInfo)) {
            return false;
        }
        if (!isPlatformSupported(confirmInfo)) {
            return false;
        }
        return true;
    }

    /**
     * Check if the app is in trusted app list.
     *
     * @param trustedAppMap trusted package names mapped to signatures; a null signature matches any.
     */
    public static boolean isTrustedInMap(@NonNull ConfirmInfo confirmInfo, @NonNull Map<String, String> trustedAppMap) {
        // An empty map trusts no one, even before the trust level is checked.
        if (trustedAppMap.size() == 0) {
            return false;
        }
        if (!isTrustLevelHigh(confirmInfo)) {
            return false;
        }
        for (Map.Entry<String, String> entry : trustedAppMap.entrySet()) {
            // The key is checked for null before equals, so null keys in the map are skipped.
            if (entry.getKey() != null && entry.getKey().equals(confirmInfo.getAppPackage())) {
                // A null signature in the map accepts any signature for that package.
                if (entry.getValue() == null || entry.getValue().equals(confirmInfo.getAppSignature())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check if the trust level equals the required level.
     */
    public static boolean isTrustLevelHigh(@NonNull ConfirmInfo confirmInfo) {
        // Only the exact level 16 passes; other values fail, even higher ones.
        return confirmInfo.getTrustLevel() == 16;
    }

    /**
     * Check if the caller package is belongs to itself.
     */
    public static boolean isSamePackage(@NonNull Context context, @NonNull ConfirmInfo confirmInfo) {
        // An empty local package name never matches, so the check fails.
        if (TextUtils.isEmpty(context.getPackageName())) {
            return false;
        }
        // The caller's package must equal this app's own package.
        return confirmInfo.getAppPackage().equals(context.getPackageName());
    }

    /**
     * Check if the caller device platform type matches.
     */
    public static boolean isPlatformSupported(ConfirmInfo confirmInfo) {
        // Only platform type 1 is accepted.
        return confirmInfo.getDevicePlatformType() == 1;
    }

    /**
     * Check if the app signature is matched.
     */
    public static boolean isSignatureMatch(@NonNull Context context, @NonNull ConfirmInfo confirmInfo) {
        String packageName = context.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // The caller must be signed with the same signature as this app's own package.
        return confirmInfo.getAppSignature().equals(ServiceAvailability.getSignatureSha256(context, packageName));
    }

}
