/*
 * Parses an intent-scheme URI into an Intent, strips its explicit target, selector and URI grant
 * flags, marks it browsable, optionally pins it to a package, then launches the resolved activity
 * and reports whether it did.
 */
package app.deeplink;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import util.common.AppLog;

import java.net.URISyntaxException;

/**
 * 解析以及拉起DeepLink
 */
public class DeepLinkJumper {

    public static final String TAG = "DeepLinkJumper";

    /**
     * Returns false for an empty or unparsable link or when nothing resolves; packageName must be
     * non-null, and an empty string leaves the target package open.
     */
    public static boolean openDeepLink(Context context, String deepLink, String packageName) {
        if (TextUtils.isEmpty(deepLink)) {
            return false;
        }
        Intent intent;
        try {
            intent = Intent.parseUri(deepLink, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            AppLog.log(TAG,"URISyntaxException: " + e.getLocalizedMessage());
            return false;
        }
        // 清除显式组件与选择器，只允许可浏览的隐式跳转
        intent.setComponent(null);
        intent.setSelector(null);
        // Drop any URI grant flags carried by the link description.
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        if (!packageName.isEmpty()) {
            intent.setPackage(packageName);
        }
        // Resolving first means an unmatched link returns false instead of startActivity throwing
        // ActivityNotFoundException.
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        if (componentName != null) {
            String targetPackageName = componentName.getPackageName();
            // Only activities in another package get FLAG_ACTIVITY_NEW_TASK; targets inside this
            // app open in the caller's task.
            if (!targetPackageName.equals(context.getPackageName())) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } else {
            AppLog.log(TAG, "Intent not exist. ");
            return false;
        }
    }
}
