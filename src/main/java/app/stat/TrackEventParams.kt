/*
 * Each call builds a new map from the device's type and category plus its component id, adds the
 * trace id and a server timestamp, and sends it through StatTracker's singleton. trackStart and
 * trackResult do the work; the other three functions only pass their arguments on to them.
 */
package app.stat

import app.device.common.TimeUtils
import com.xiaomi.finddevice.protocol.DeviceWithComponent
import com.xiaomi.finddevice.protocol.FDevice

/**
 * Statistics of a device command (noise, precise find, OTA): a start event and a result event
 * joined by one trace id, with the device's type and category, sent through StatTracker.
 */
object TrackEventParams {

    @JvmField
    val params = Params()

    class Params {
        // A null device gives an empty map, so callers can still add their own keys to it.
        fun buildParams(device: FDevice?): MutableMap<String, Any> {
            val map = HashMap<String, Any>()
            if (device != null) {
                map["device_type"] = device.deviceType
                map["device_category"] = device.deviceCategory
            }
            return map
        }

        fun buildParams(device: DeviceWithComponent): MutableMap<String, Any> {
            val map = buildParams(device.device)
            map["component_id"] = device.componentId
            return map
        }
    }

    fun trackStart(device: DeviceWithComponent, event: String, trackTraceId: String?) {
        val map = params.buildParams(device)
        // The map holds only non-null values, so a missing trace id is sent as an empty string.
        map["trace_id"] = trackTraceId ?: ""
        map["start_time"] = TimeUtils.currentServerTime()
        StatTracker.getInstance().trackEvent(event, map)
    }

    fun trackResult(device: DeviceWithComponent, event: String, trackTraceId: String?, trackResult: String, errorMsg: String?) {
        val map = params.buildParams(device)
        map["trace_id"] = trackTraceId ?: ""
        // Both events take TimeUtils.currentServerTime(), so start_time and end_time use the same
        // clock.
        map["end_time"] = TimeUtils.currentServerTime()
        map["result"] = trackResult
        // A null error becomes an empty string, so every result event carries failed_reason, even
        // on success.
        map["failed_reason"] = errorMsg ?: ""
        StatTracker.getInstance().trackEvent(event, map)
    }

    fun trackEnd(device: DeviceWithComponent, event: String, trackTraceId: String?, trackResult: String, errorMsg: String?) =
        trackResult(device, event, trackTraceId, trackResult, errorMsg)

    fun trackCommandStartEvent(deviceWithComponent: DeviceWithComponent, commandName: String, sessionId: String?) =
        trackStart(deviceWithComponent, commandName, sessionId)

    fun trackCommandEndEvent(deviceWithComponent: DeviceWithComponent, commandName: String, sessionId: String?, status: String, error: String?) =
        trackResult(deviceWithComponent, commandName, sessionId, status, error)
}
