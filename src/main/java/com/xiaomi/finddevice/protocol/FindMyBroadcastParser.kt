package com.xiaomi.finddevice.protocol

import crypto3.Checksum
import app.device.HexUtil
import app.device.common.TimeUtils
import com.xiaomi.finddevice.coreserver.business.eid.EidManager
import com.xiaomi.finddevice.v2.fcsn.UserLocationInfo

object FindMyBroadcastParser {

    fun parse(data: ByteArray?, rssi: Int, mac: String, receiveTimeMs: Long): FindMyBroadcast? {
        data ?: return null
        // Bytes 7..26 hold the 20-byte public key, so anything shorter than 27 bytes cannot be
        // parsed and yields null rather than throwing.
        if (data.size < 27) return null

        // The key in the form EidManager keeps EIDs in (HexUtil.bytesToHex, as ECPointGeneratorUtil makes them);
        // an unknown key leaves fid empty instead of failing the parse.
        val publicKey = HexUtil.bytesToHex(data.slice(7..26).toByteArray())
        val eidInfo = EidManager.getInstance().getEidInfo(publicKey)
        val fid = eidInfo?.fid ?: ""

        // Bytes 0 and 1 form a big-endian 16-bit type, e.g. 0x01,0x02 gives 258; masking with 0xFF
        // keeps negative bytes from sign-extending.
        val dataInfo = ((data[0].toInt() and 0xFF) shl 8) or (data[1].toInt() and 0xFF)
        var lockStatus = 0
        // Flags add up to 0..3, e.g. bytes 3 and 4 both nonzero give 3.
        if (data[3].toInt() != 0) lockStatus += 1
        if (data[4].toInt() != 0) lockStatus += 2
        // a set third flag overrides the other two
        if (data[5].toInt() != 0) lockStatus = 4
        val podStatus = if (data[6].toInt() != 0) data[6] else 0.toByte()

        // Checksum covers only the 20 key bytes, not the header or flags.
        val checkSumByDecodedData = Checksum.computeChecksum(data.slice(7..26).toByteArray(), 20)

        // HEX 字符串
        val rawDataHex = data.joinToString("") { "%02X".format(it) }

        val protocolVersion = data[2].toInt() and 0xFF
        // Three flag bytes as six hex digits, e.g. 01 00 FF gives "0100FF".
        val tailIndex = "%02X%02X%02X".format(data[3], data[4], data[5])

        // Stored in the find_my_broadcast row: the type is the business type (514/515), the three
        // flag bytes are the component info that convertToDevices splits into left/right/case, the
        // key is the eid and its checksum the eid crc8. The lock and pod status have no column.
        return FindMyBroadcast(
            businessType = dataInfo,
            fid = fid,
            protocolVersion = protocolVersion,
            componentInfo = tailIndex,
            eid = publicKey,
            rssi = rssi,
            lastUpdateTime = TimeUtils.serverTimeAt(receiveTimeMs),
            mac = mac,
            rawDataHex = rawDataHex,
            currentEidCrc8 = checkSumByDecodedData
        )
    }

    fun FindMyBroadcast.toUserLocationInfo(): UserLocationInfo =
        UserLocationInfo(
            rawDataHex ?: "",
            lastUpdateTime ?: 0L,
            lastUpdateTime ?: TimeUtils.currentServerTime(),
            longitude,
            latitude,
            0.0,
            accuracy?.toDouble() ?: 0.0,
            (rssi ?: -100).toDouble(),
            coordinateType ?: "UNKNOWN",
            locationRealType ?: "UNKNOWN",
            locationBasis ?: "",
            sdkResponseCode ?: -1
        )
}
