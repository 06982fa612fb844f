/*
 * Holds one UWB session's fixed radio settings and random identifiers for this instance, and turns
 * them into a platform RangingPreference. A caller checks isValid against the device's
 * UwbRangingCapabilities, stores the peer's UwbOpenResponse with updateSessionInfo, and then calls
 * createRangingPreference. That call yields null until the response has supplied a remote address.
 * The same response decides the local role through isController. Session expiry is kept separately
 * in a volatile field that extendSessionExpireTime sets.
 */
package sdk.compat

import android.ranging.DataNotificationConfig
import android.ranging.RangingDevice
import android.ranging.RangingPreference
import android.ranging.SensorFusionParams
import android.ranging.SessionConfig
import android.ranging.raw.RawInitiatorRangingConfig
import android.ranging.raw.RawRangingDevice
import android.ranging.raw.RawResponderRangingConfig
import android.ranging.uwb.UwbAddress
import android.ranging.uwb.UwbComplexChannel
import android.ranging.uwb.UwbRangingCapabilities
import android.ranging.uwb.UwbRangingParams
import androidx.annotation.CallSuper
import androidx.annotation.RequiresApi
import androidx.annotation.WorkerThread
import app.belsadex.UwbUtil
import app.proxy.Logger
import uwb.UwbOpenResponse
import wearable.protocol.AddressType
import wearable.protocol.Role

@RequiresApi(36)
class UwbParams {

    companion object {
        const val TAG = "MiUwbParams"

        const val RETRY_LIMIT: Short = 30

        private const val VERSION = 1
    }

    /**
     * Config ID passed to UwbRangingParams. isValid rejects devices whose supportedConfigIds lack
     * it.
     */
    val configId: Int = 1

    /**
     * 参与 SS-TWR 或 DS-TWR 的通道
     */
    val channel: Int = UwbComplexChannel.UWB_CHANNEL_9

    /**
     * 前导码索引
     */
    val preambleIndex: Int = UwbComplexChannel.UWB_PREAMBLE_CODE_INDEX_10

    /**
     * 范围更新速率
     */
    val rangingUpdateRate: Int = 1

    /**
     * 槽持续时间
     */
    val slotDuration: Int = 2

    /**
     * 本机地址类型
     */
    val addressType = AddressType.SHORT_ADDRESS

    /**
     * 本机地址
     */
    var localAddress: ByteArray = UwbUtil.randomBytes(addressType.length)
        /**
         * Only this class may reassign it, and nothing here does, so the random address chosen at
         * construction stays for the life of the instance. Its length follows addressType.
         */
        private set

    /**
     * 会话 ID
     */
    val sessionId: ByteArray = UwbUtil.randomBytes(4)

    /**
     * 会话秘钥信息
     */
    val sessionKeyInfo: ByteArray = UwbUtil.randomBytes(8)

    /**
     * Peer address taken from the cached open response's payload. It is null until
     * updateSessionInfo has run, which makes buildRangingParams return null.
     */
    val remoteAddressBytes: ByteArray?
        get() = sessionInfo?.payload

    /**
     * UWB: 缓存的会话信息
     */
    var sessionInfo: UwbOpenResponse? = null

    /**
     * UWB: 会话过期时间
     */
    @Volatile
    var sessionExpireTime: Long = 0

    /**
     * Only tells whether an expiry was ever set above zero. It does not compare sessionExpireTime
     * with the current time.
     */
    fun isSessionActive(): Boolean {
        return sessionExpireTime > 0
    }

    @CallSuper
    fun isValid(capabilities: UwbRangingCapabilities): Boolean {
        // Checks run in a fixed order: config ID, channel, preamble index, update rate, slot
        // duration. The first unsupported value is logged and ends the check with false, so each
        // call reports at most one mismatch.
        if (!capabilities.supportedConfigIds.contains(configId)) {
            Logger.warn(
                TAG,
                "#isValid: false, configId=$configId, supportedConfigIds=${capabilities.supportedConfigIds}"
            )
            return false
        }
        if (!capabilities.supportedChannels.contains(channel)) {
            Logger.warn(
                TAG,
                "#isValid: false, channel=$channel, supportedChannels=${capabilities.supportedChannels}"
            )
            return false
        }
        if (!capabilities.supportedPreambleIndexes.contains(preambleIndex)) {
            Logger.warn(
                TAG,
                "#isValid: false, preambleIndex=$preambleIndex, supportedPreambleIndexes=${capabilities.supportedPreambleIndexes}"
            )
            return false
        }
        if (!capabilities.supportedRangingUpdateRates.contains(rangingUpdateRate)) {
            Logger.warn(
                TAG,
                "#isValid: false, rangingUpdateRate=$rangingUpdateRate, supportedRangingUpdateRates=${capabilities.supportedRangingUpdateRates}"
            )
            return false
        }
        if (!capabilities.supportedSlotDurations.contains(slotDuration)) {
            Logger.warn(
                TAG,
                "#isValid: false, slotDuration=$slotDuration, supportedSlotDurations=${capabilities.supportedSlotDurations}"
            )
            return false
        }
        return true
    }

    @WorkerThread
    fun createRangingPreference(rangingDevice: RangingDevice): RangingPreference? {
        // With no cached response there is no remote address, so no preference can be built yet.
        val uwbRangingParams = buildRangingParams() ?: return null
        val rawRangingDevice = RawRangingDevice.Builder()
            .setRangingDevice(rangingDevice)
            .setUwbRangingParams(uwbRangingParams)
            .build()
        // Both the role and the config type follow isController: initiator with an initiator
        // config that adds the device, or responder with a responder config that sets it.
        val role =
            if (isController()) RangingPreference.DEVICE_ROLE_INITIATOR else RangingPreference.DEVICE_ROLE_RESPONDER
        val deviceRangingConfig = if (isController()) {
            RawInitiatorRangingConfig.Builder()
                .addRawRangingDevice(rawRangingDevice)
                .build()
        } else {
            RawResponderRangingConfig.Builder()
                .setRawRangingDevice(rawRangingDevice)
                .build()
        }
        // Sensor fusion and angle of arrival are disabled, and data notifications are set to the
        // enabled mode.
        val sessionConfig = SessionConfig.Builder()
            .setSensorFusionParams(SensorFusionParams.Builder().setSensorFusionEnabled(false).build())
            .setDataNotificationConfig(
                DataNotificationConfig.Builder()
                    .setNotificationConfigType(DataNotificationConfig.NOTIFICATION_CONFIG_ENABLE)
                    .build()
            )
            .setAngleOfArrivalNeeded(false)
            .build()
        return RangingPreference.Builder(role, deviceRangingConfig)
            .setSessionConfig(sessionConfig)
            .build()
    }

    @WorkerThread
    fun buildRangingParams(): UwbRangingParams? {
        val remoteAddressBytes = this.remoteAddressBytes ?: return null
        val localUwbAddress: UwbAddress = UwbAddress.fromBytes(localAddress)
        val remoteUwbAddress: UwbAddress = UwbAddress.fromBytes(remoteAddressBytes)
        // The four random session-ID bytes are packed into an Int by UwbUtil.bytesToInt. The key
        // info, update rate, slot duration and channel/preamble pair come from this instance's
        // fields.
        return UwbRangingParams.Builder(
            UwbUtil.bytesToInt(sessionId),
            configId,
            localUwbAddress,
            remoteUwbAddress
        )
            .setSessionKeyInfo(sessionKeyInfo)
            .setRangingUpdateRate(rangingUpdateRate)
            .setSlotDuration(slotDuration)
            .setComplexChannel(
                UwbComplexChannel.Builder()
                    .setChannel(channel)
                    .setPreambleIndex(preambleIndex)
                    .build()
            )
            .build()
    }

    @WorkerThread
    fun updateSessionInfo(sessionInfo: UwbOpenResponse) {
        this.sessionInfo = sessionInfo
    }

    /**
     * 本机是否为控者
     */
    fun isController(): Boolean {
        // True only when the cached response's role is Role.CONTROLEE. With no response cached it
        // is false, which would select the responder role.
        return sessionInfo?.role == Role.CONTROLEE
    }

    override fun toString(): String {
        // remoteAddress prints as null when no response is cached, because contentToString accepts
        // a null array.
        return "MiUwbParams(localAddress=${localAddress.contentToString()}, remoteAddress=${remoteAddressBytes.contentToString()}, sessionId=${sessionId.contentToString()}, sessionKeyInfo=${sessionKeyInfo.contentToString()}, configId=$configId, channel=$channel, preambleIndex=$preambleIndex, rangingUpdateRate=$rangingUpdateRate, slotDuration=$slotDuration, isController=${isController()}, sessionExpireTime=$sessionExpireTime)"
    }

    fun extendSessionExpireTime(time: Long) {
        // Expiry is the given time plus 30 seconds in milliseconds, so a time of 1_000 gives
        // 31_000.
        sessionExpireTime = time + 30 * 1000
    }

}
