/*
 * Reads the installed version codes of two packages and reports whether both reach fixed minimums.
 */
package app.device.common

import android.content.Context
import app.proxy.Logger

object AppVersionChecker {
    private fun getVersionCode(context: Context, packageName: String): Long {
        return try {
            val pi = context.packageManager.getPackageInfo(packageName, 0)
            // longVersionCode is read by reflection; if that lookup fails, the int versionCode is
            // tried, and -1 comes back when both fail, such as for a package that is not
            // installed.
            pi.javaClass.getField("longVersionCode").getLong(pi)
        } catch (e: Exception) {
            try {
                context.packageManager.getPackageInfo(packageName, 0).versionCode.toLong()
            } catch (e2: Exception) {
                -1
            }
        }
    }

    fun isPasswordLoginSupported(context: Context): Boolean {
        val cloudServiceVer = getVersionCode(context, "com.miui.cloudservice")
        val xiaomiAccountVer = getVersionCode(context, "com.xiaomi.account")
        // A -1 for either package makes the result false, since both minimums are positive.
        Logger.info("isAppAdaptPwdLoginOpenFindVersion cloudServiceVer=$cloudServiceVer xiaomiAccountVer=$xiaomiAccountVer")
        // miui-cloudservice: 112000840, xiaomi-account: 325102320
        return cloudServiceVer >= 112000840 && xiaomiAccountVer >= 325102320
    }
}
