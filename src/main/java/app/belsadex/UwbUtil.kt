/*
 * Helpers for UWB precise finding: localized distance and direction text, reading bytes as an int,
 * random bytes, and a UWB support check. getDistanceDescription formats the distance with
 * formatDistance, derives a plural count, then picks a string by animation layer and, for
 * tracking, by the sector that contains the angle.
 */
package app.belsadex

import android.content.Context
import android.content.pm.PackageManager
import android.util.Range
import com.xiaomi.finddevice.R
import com.xiaomi.finddevice.protocol.DeviceWithComponent
import app.animation.AnimViewType
import app.proxy.Logger
import wearable.protocol.CommandType
import java.security.SecureRandom
import kotlin.math.ceil
import kotlin.math.max

object UwbUtil {

    /**
     * 45-degree sectors; the back sector is split across ±180. Ranges include both ends and mapOf
     * keeps insertion order, so a boundary angle such as 22.5 matches the earlier entry, front.
     * Angles outside ±180 match nothing and fall back to the default text.
     */
    private val DISTANCE_DESCRIPTIONS = mapOf(
        Range(-22.5, 22.5) to R.plurals.precise_find_distance_front,
        Range(-67.5, -22.5) to R.plurals.precise_find_distance_front_left,
        Range(22.5, 67.5) to R.plurals.precise_find_distance_front_right,
        Range(-112.5, -67.5) to R.plurals.precise_find_distance_left,
        Range(67.5, 112.5) to R.plurals.precise_find_distance_right,
        Range(157.5, 180.0) to R.plurals.precise_find_distance_back,
        Range(-180.0, -157.5) to R.plurals.precise_find_distance_back,
        Range(-157.5, -112.5) to R.plurals.precise_find_distance_back_left,
        Range(112.5, 157.5) to R.plurals.precise_find_distance_back_right
    )

    /**
     * Reads big-endian, so for example [0x01, 0x02] gives 258, and an empty array gives 0.
     */
    fun bytesToInt(array: ByteArray): Int {
        var result = 0
        for (i in array.indices) {
            // Bytes are read as unsigned; with more than four bytes the high
            // ones shift out.
            result = (result shl 8) + (array[i].toInt() and 0xFF)
        }
        return result
    }

    fun getDistanceDescription(
        context: Context,
        layerId: AnimViewType,
        distance: Double,
        angle: Double?
    ): String {
        val textDistance = formatDistance(layerId, distance)
        // The count keeps the plural in line with the shown text. For example, 1.04 formats as
        // 1.0: ceil would give 2, but the count is forced to 1.
        val count = ceil(distance).toInt().let { if (textDistance == String.format("%.1f", 1.0)) 1 else it }
        val defaultText = context.resources.getQuantityString(
            R.plurals.precise_find_distance,
            count,
            textDistance
        )

        // WAVE uses the near text, UWB_TARGET ignores the distance, and the other layers get the
        // default text.
        return when (layerId) {
            AnimViewType.WAVE -> {
                context.resources.getQuantityString(
                    R.plurals.precise_find_distance_near,
                    count,
                    textDistance
                )
            }

            AnimViewType.UWB_TRACKING -> {
                if (angle == null) {
                    defaultText
                } else {
                    DISTANCE_DESCRIPTIONS.keys
                        .firstOrNull { it.contains(angle) }
                        ?.let {
                            context.resources.getQuantityString(
                                DISTANCE_DESCRIPTIONS[it]!!,
                                count,
                                textDistance
                            )
                        } ?: defaultText
                }
            }

            AnimViewType.UWB_TARGET -> {
                context.getString(
                    R.string.precise_find_signal_very_strong
                )
            }

            else -> defaultText
        }
    }

    /**
     * Each byte is drawn from 1 to 99, so a byte is never zero; a new SecureRandom is made for
     * each call.
     */
    fun randomBytes(length: Int): ByteArray {
        SecureRandom().let {
            return ByteArray(length) { _ ->
                nextRandomByte(
                    it,
                    100,
                    1
                )
            }
        }
    }

    fun isDeviceSupportUwb(context: Context, device: DeviceWithComponent, tag: String): Boolean {
        // Both the peer device must list the precise-find command and the phone must have the UWB
        // feature; the first failure is logged under the caller's tag.
        if (device.device.supportCommand?.contains(CommandType.UWB_PRECISE_FIND_ENABLE.code.toInt()) != true) {
            Logger.e(tag, "#isDeviceSupportUwb: not support uwb protocol")
            return false
        }
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_UWB)) {
            Logger.e(tag, "#isDeviceSupportUwb: no uwb feature")
            return false
        }
        return true
    }

    private fun nextRandomByte(
        random: SecureRandom,
        interval: Int,
        start: Int
    ): Byte {
        // nextInt(interval - start) gives 0 to interval - start - 1, so the result ranges from
        // start to interval - 1.
        return (random.nextInt(interval - start) + start).toByte()
    }

    private fun formatDistance(layerId: AnimViewType, distance: Double): String {
        // WAVE distances are floored at 0.2, so for example 0.05 shows as 0.2.
        val newDistance = if (layerId == AnimViewType.WAVE) max(distance, 0.2) else distance
        // Uses the default locale, so checks compare against text formatted the same way.
        return String.format("%.1f", newDistance).let {
            // Small negatives such as -0.04 format as -0.0 and are shown as 0.0.
            if (it == String.format("%.1f", -0.0)) String.format("%.1f", 0.0) else it
        }
    }

    const val TAG = "UwbUtil"
    const val VERSION = 1
}
