/*
 * Holds plugin data for one miId, locale and server: device info keyed by string and developer
 * strings keyed by long, each with its own last-modified stamp, plus update state and the last
 * check time.
 */
package app.plugin.state

import com.smarthome.core.modelconfig.PluginDeviceInfo
import com.xiaomi.smarthome.frame.server_compact.ServerBean
import java.util.Collections
import java.util.Locale

class PluginDeviceState(
    val miId: String,
    val locale: Locale,
    val server: ServerBean
) {

    val updateState = UpdateState()
    /**
     * Each single call on the map is synchronized, but the caller must lock the map itself while
     * iterating it.
     */
    val deviceInfoMap: MutableMap<String, PluginDeviceInfo> = Collections.synchronizedMap(HashMap<String, PluginDeviceInfo>(4192))
    var deviceInfoLastModify = 0L
    val developerInfoMap: MutableMap<Long, String> = Collections.synchronizedMap(HashMap<Long, String>(1024))
    var developerInfoLastModify = 0L
    var lastCheckTime: String? = null

    /**
     * Prints map sizes instead of their contents.
     */
    override fun toString(): String {
        return "PluginDeviceState(miId='$miId', locale=$locale, server=$server, updateState=$updateState, " +
                "deviceInfoMap=${deviceInfoMap.size}, deviceInfoLastModify=$deviceInfoLastModify, " +
                "developerInfoMap=${developerInfoMap.size}, developerInfoLastModify=$developerInfoLastModify, " +
                "lastCheckTime=$lastCheckTime)"
    }

}
