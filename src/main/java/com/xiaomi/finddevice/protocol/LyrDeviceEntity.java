/*
 * Room entity for one row of the lyr_devices table, describing an accessory's identity, its
 * connection, wearing, charging and battery state, its last location and several timestamps.
 * Objects are built with only the primary key and filled in through setters. Room reads and writes
 * each field through the column named in its @ColumnInfo and uses Converters for any type it
 * cannot store directly. The two string forms print the row with or without updateTimestamps.
 */
package com.xiaomi.finddevice.protocol;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.xiaomi.finddevice.db.Converters;

import androidx.annotation.NonNull;

/**
 * lyr_devices 表中的配件实体
 */
@Entity(tableName = "lyr_devices")
@TypeConverters(Converters.class)
public class LyrDeviceEntity {

    /**
     * Primary key of the table and the only constructor argument, so it must be non-null. Room's
     * update and delete match rows by this key, so changing it through setLyraDid makes the object
     * point at a different row.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "lyr_device_id")
    private String lyraDid;

    /**
     * Defaults to "0" for rows whose component id is never set, so it stays non-null unless
     * setComponentId(null) is called.
     */
    @ColumnInfo(name = "component_id")
    private String componentId = "0";

    @ColumnInfo(name = "fid")
    private String fid;

    @ColumnInfo(name = "device_lry_type")
    private int deviceLryType;

    @ColumnInfo(name = "lyr_device_uni_id")
    private String lyraUniDid;

    @ColumnInfo(name = "mac_address")
    private String macAddress;

    @ColumnInfo(name = "model_name")
    private String modelName;

    /**
     * Numeric and boolean columns are primitives, so an unset field is stored as 0, 0.0 or false
     * rather than SQL NULL.
     */
    @ColumnInfo(name = "battery_level")
    private int batteryLevel;

    @ColumnInfo(name = "is_connect")
    private boolean isConnect;

    @ColumnInfo(name = "is_wearing")
    private boolean isWearing;

    @ColumnInfo(name = "is_charging")
    private boolean isCharging;

    @ColumnInfo(name = "lry_device_name")
    private String lryDeviceName;

    /**
     * A location spans five columns: latitude, longitude, coordinateType, accuracy and
     * locationTimestamp. Each has its own setter, and nothing here updates them together.
     */
    @ColumnInfo(name = "latitude")
    private double latitude;

    @ColumnInfo(name = "longitude")
    private double longitude;

    @ColumnInfo(name = "coordinateType")
    private String coordinateType;

    @ColumnInfo(name = "accuracy")
    private long accuracy;

    @ColumnInfo(name = "location_timestamp")
    private long locationTimestamp;

    @ColumnInfo(name = "update_timestamps")
    private long updateTimestamps;

    @ColumnInfo(name = "lostNotifyStatus")
    private int lostNotifyStatus;

    @ColumnInfo(name = "lastCheckLostTime")
    private long lastCheckLostTime;


    // 构造函数
    public LyrDeviceEntity(String lyraDid) {
        // Every other column starts at its field default until a setter runs: componentId "0",
        // null strings, zero numbers and false flags.
        this.lyraDid = lyraDid;
    }

    // Getter and Setter methods
    public long getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(long accuracy) {
        this.accuracy = accuracy;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /**
     * The Boolean getters and setters box and unbox the primitive fields. The getters never return
     * null, and passing null to setCharging, setIsConnect or setIsWearing throws
     * NullPointerException on unboxing.
     */
    public Boolean getCharging() {
        return isCharging;
    }

    public void setCharging(Boolean charging) {
        isCharging = charging;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    public String getCoordinateType() {
        return coordinateType;
    }

    public void setCoordinateType(String coordinateType) {
        this.coordinateType = coordinateType;
    }
    /**
     * The same boxing rule applies here: setDeviceLryType(null) throws NullPointerException.
     */
    public Integer getDeviceLryType() {
        return deviceLryType;
    }

    public void setDeviceLryType(Integer deviceLryType) {
        this.deviceLryType = deviceLryType;
    }


    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public Boolean getIsConnect() {
        return isConnect;
    }

    public void setIsConnect(Boolean isConnect) {
        this.isConnect = isConnect;
    }

    public Boolean getIsWearing() {
        return isWearing;
    }

    public void setIsWearing(Boolean isWearing) {
        this.isWearing = isWearing;
    }

    public long getLastCheckLostTime() {
        return lastCheckLostTime;
    }

    public void setLastCheckLostTime(long lastCheckLostTime) {
        this.lastCheckLostTime = lastCheckLostTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public long getLocationTimestamp() {
        return locationTimestamp;
    }

    public void setLocationTimestamp(long locationTimestamp) {
        this.locationTimestamp = locationTimestamp;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getLostNotifyStatus() {
        return lostNotifyStatus;
    }

    public void setLostNotifyStatus(int lostNotifyStatus) {
        this.lostNotifyStatus = lostNotifyStatus;
    }

    public String getLryDeviceName() {
        return lryDeviceName;
    }

    public void setLryDeviceName(String lryDeviceName) {
        this.lryDeviceName = lryDeviceName;
    }

    public String getLyraDid() {
        return lyraDid;
    }

    public void setLyraDid(String lyraDid) {
        this.lyraDid = lyraDid;
    }

    public String getLyraUniDid() {
        return lyraUniDid;
    }

    public void setLyraUniDid(String lyraUniDid) {
        this.lyraUniDid = lyraUniDid;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public long getUpdateTimestamps() {
        return updateTimestamps;
    }

    public void setUpdateTimestamps(long updateTimestamps) {
        this.updateTimestamps = updateTimestamps;
    }

    // toString 方法
    @NonNull
    @Override
    public String toString() {
        // Lists every column except lastCheckLostTime.
        return "LyrDeviceEntity{" +
                "lyraDid='" + lyraDid + '\'' +
                ", lyraUniDid='" + lyraUniDid + '\'' +
                ", fid='" + fid + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", modelName='" + modelName + '\'' +
                ", batteryLevel=" + batteryLevel +
                ", deviceLryType=" + deviceLryType +
                ", isConnect=" + isConnect +
                ", isWearing=" + isWearing +
                ", isCharging=" + isCharging +
                ", lryDeviceName='" + lryDeviceName + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", coordinateType='" + coordinateType + '\'' +
                ", accuracy=" + accuracy +
                ", locationTimestamp=" + locationTimestamp +
                ", updateTimestamps=" + updateTimestamps +
                ", lostNotifyStatus=" + lostNotifyStatus +
                '}';
    }

    /**
     * 生成当前对象的字符串表示，但排除updateTimestamps字段。
     *
     * @return LyrDeviceEntity的字符串表示（不包含updateTimestamps）
     */
    public String toStringExceptLastUpdateTime() {
        // Matches toString minus the updateTimestamps entry, so two rows that differ only in
        // updateTimestamps or lastCheckLostTime produce the same text.
        return "LyrDeviceEntity{" +
                "lyraDid='" + lyraDid + '\'' +
                ", lyraUniDid='" + lyraUniDid + '\'' +
                ", fid='" + fid + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", modelName='" + modelName + '\'' +
                ", batteryLevel=" + batteryLevel +
                ", deviceLryType=" + deviceLryType +
                ", isConnect=" + isConnect +
                ", isWearing=" + isWearing +
                ", isCharging=" + isCharging +
                ", lryDeviceName='" + lryDeviceName + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", coordinateType='" + coordinateType + '\'' +
                ", accuracy=" + accuracy +
                ", locationTimestamp=" + locationTimestamp +
                ", lostNotifyStatus=" + lostNotifyStatus +
                '}';
    }
}
