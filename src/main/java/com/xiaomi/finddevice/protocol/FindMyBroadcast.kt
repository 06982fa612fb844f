/*
 * Defines the Room table find_my_broadcast, with one row per received broadcast. Each row holds
 * the broadcast's identifiers, signal and raw hex data, an attached location fix, and fields
 * describing report state. Most fields are mutable vars, so a stored row can be filled in or
 * updated after it is first created.
 */
package com.xiaomi.finddevice.protocol

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving id null lets Room assign the key on insert, because autoGenerate is set. A non-null id
 * is written as given. Latitude and longitude default to 0.0 rather than null, so a row without a
 * location fix still stores zeros.
 */
@Entity(tableName = "find_my_broadcast")
data class FindMyBroadcast(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Long? = null,

    // 业务类型(必要参数) ，定义如下：
    // 514-离线寻回定位上报类型
    // 515-扫码寻回类型
    @ColumnInfo(name = "business_type")
    val businessType: Int,

    // 追踪号(必要参数) 追踪设备标识
    @ColumnInfo(name = "fid")
    val fid: String = "",

    // 协议版本
    @ColumnInfo(name = "protocol_version")
    val protocolVersion: Int,

    // 组件信息
    @ColumnInfo(name = "component_info")
    val componentInfo: String? = null,

    // eid
    @ColumnInfo(name = "eid")
    val eid: String? = null,

    // 信号强度
    @ColumnInfo(name = "rssi")
    val rssi: Int? = null,

    // 更新时间
    @ColumnInfo(name = "last_update_time")
    var lastUpdateTime: Long? = null,

    // mac地址
    @ColumnInfo(name = "mac")
    val mac: String? = null,

    // 组件编号
    @ColumnInfo(name = "component_id")
    var componentId: Int? = null,

    // 广播协议第10位 并非所有广播都包含此字段
    @ColumnInfo(name = "tenth_byte")
    val tenthByte: Int? = null,

    // GPS纬度
    @ColumnInfo(name = "latitude")
    var latitude: Double = 0.0,

    @ColumnInfo(name = "longitude")
    var longitude: Double = 0.0,

    // 定位精度
    @ColumnInfo(name = "accuracy")
    var accuracy: Float? = null,

    // 坐标系类型
    @ColumnInfo(name = "coordinate_type")
    var coordinateType: String? = null,

    // 定位获取时间
    @ColumnInfo(name = "location_time")
    var locationTime: Long? = null,

    // 位置配额
    @ColumnInfo(name = "location_quota")
    var locationQuota: Int? = 0,

    // 广播包的16进制数据
    @ColumnInfo(name = "raw_data_hex")
    var rawDataHex: String? = null,

    @ColumnInfo(name = "reported")
    var reported: Int = 0,

    @ColumnInfo(name = "source_eid")
    var sourceEid: String = "",

    @ColumnInfo(name = "previous_eid_crc8")
    var previousEidCrc8: Byte = 0,

    @ColumnInfo(name = "current_eid_crc8")
    var currentEidCrc8: Byte = 0,

    @ColumnInfo(name = "location_id")
    var locationId: Int = 0,

    @ColumnInfo(name = "distance_from_previous")
    var distance: Int = 0,

    @ColumnInfo(name = "adv_tracking")
    var advTracking: Int = 0,

    @ColumnInfo(name = "track_trust")
    var trackTrust: Int = 0,

    @ColumnInfo(name = "location_basis")
    var locationBasis: String? = null,

    @ColumnInfo(name = "sdk_response_code")
    var sdkResponseCode: Int? = null,

    @ColumnInfo(name = "location_real_type")
    var locationRealType: String? = null
) {
    // 0x0202 equals 514 and 0x0203 equals 515, the two businessType values listed in the field
    // comment. The reported column defaults to 0, which matches neither TRACK_REPORTED (1) nor
    // OFFLINE_REPORTED (2).
    companion object {
        // 离线定位
        const val OFFLINE_TYPE = 0x0202

        // 扫码寻回
        const val NEARBY_TYPE = 0x0203

        // 已进行追踪
        const val TRACK_REPORTED = 1

        // 已进行离线定位
        const val OFFLINE_REPORTED = 2
    }
}
