/*
 * Opens the system updater screen and reports, from a global setting, whether an OS update is
 * pending.
 */
package app.belsadex

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import app.proxy.Logger

object NewOsVersionChecker {
    private const val TAG = "NewOSVersionChecker"

    private const val KEY_NEW_VERSION = "miui_new_version"
    private const val VALUE_COTA_NEW_VERSION = "hasCotaNewVersion"
    private const val VALUE_APEX_NEW_VERSION = "hasApexNewVersion"

    /**
     * Returns true only when the explicit updater component resolves and starts without throwing;
     * NEW_TASK lets a non-activity context start it.
     */
    fun goToOsUpdatePage(context: Context): Boolean {
        val intent = Intent()
        intent.setComponent(ComponentName("com.android.updater", "com.android.updater.MainActivity"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        if (context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            try {
                context.startActivity(intent)
                return true
            } catch (e: Exception) {
                Logger.e(TAG, "#goOSUpdatePage: ", e)
            }
        }
        return false
    }

    fun hasNewOsVersion(context: Context): Boolean {
        val newVersion = Settings.Global.getString(context.contentResolver, KEY_NEW_VERSION)
        // Null, empty, the literal string "null" and the two marker values all count as no update;
        // for example, hasApexNewVersion returns false.
        return (!newVersion.isNullOrEmpty() && newVersion != "null" && newVersion != VALUE_COTA_NEW_VERSION && newVersion != VALUE_APEX_NEW_VERSION).also {
            Logger.d(TAG, "#hasNewVersion: result=$it, newVersion=$newVersion")
        }
    }
}
