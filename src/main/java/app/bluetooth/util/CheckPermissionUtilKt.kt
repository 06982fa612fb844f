/*
 * Reports whether runtime Bluetooth permissions are held. On API S and newer,
 * hasBluetoothPermissions passes the scan, advertise and connect permissions to allGranted, which
 * checks each one against the application context through getDeniedPermissions and logs a warning
 * if any is missing. Older versions always report true.
 */
package app.bluetooth.util

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat.checkSelfPermission
import app.proxy.Logger

/**
 * 蓝牙相关权限获取成功
 *
 * @return true，已经拥有；false，不可用
 */
fun hasBluetoothPermissions(): Boolean {

    // These three permissions were added in API S, so older versions skip the check.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        allGranted(BluetoothPermissions).also {
            if (!it) {
                Logger.warn("lack BluetoothPermission for androidS")
            }
        }
    } else {
        return true
    }
}

val BluetoothPermissions by lazy {
    arrayOf(
        Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT
    )
}
val LocationPermissions by lazy {
    arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    )
}

/**
 * 返回尚未授予的权限
 *
 * @param permissions 需要检测的权限集合
 */
fun getDeniedPermissions(permissions: Array<String>): List<String> = permissions.filter { permission ->
    checkSelfPermission(AppContext.get(), permission) != PackageManager.PERMISSION_GRANTED
}

fun allGranted(permissions: Array<String>): Boolean {
    // Returns true when nothing is denied, which also holds for an empty array.
    return getDeniedPermissions(permissions).isEmpty()
}
