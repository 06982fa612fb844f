/*
 * Holds QoS measurements for one device, kept per connection medium, and moves them across a
 * Parcel. Builder sets the device id and a combined medium-type int, and stores one Bundle per
 * medium under 'medium-' plus the medium number; getQosInfo reads such a Bundle back. The Parcel
 * format is a length int, then the version, the id, the medium types and the outer Bundle. CREATOR
 * resets the read position to the recorded end even when reading throws.
 */
package com.xiaomi.continuity.weltara;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.continuity.weltara.utils.Log;

import androidx.annotation.NonNull;

import util.BitMask;
import util.ParcelableUtil;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * 设备QoS（Quality of Service）信息类，包括设备标识、通信介质类型等
 */
public final class DeviceQosInfo implements Parcelable {
  private static final int VERSION = 0;

  /**
   * Prefix for per-medium keys; for example, medium 2 is stored under 'medium-2'.
   */
  private static final String KYE_HDR = "medium-";
  /**
   * Key names offered for entries inside each per-medium Bundle; this class does not read them
   * itself.
   */
  public static final String KEY_QOS_TRANS_RTT_MIN = "transferRttMin";
  public static final String KEY_QOS_TRANS_RTT_MAX = "transferRttMax";
  public static final String KEY_QOS_TRANS_RTT_AVG = "transferRttAvg";
  public static final String KEY_QOS_TRANS_RTT_WEIGHT_RTT = "transferRttWeight";
  public static final String KEY_QOS_TRANS_RTT_JITTER = "transferJitter";

  private String mDeviceId;
  private int mConnMediumTypes;
  private Bundle mQosInfoList;

  /**
   * The defaults are an empty id, no media and an empty outer Bundle, so getQosInfo works before
   * anything is added.
   */
  private DeviceQosInfo() {
    mDeviceId = "";
    mConnMediumTypes = 0;
    mQosInfoList = new Bundle();
  }

  private DeviceQosInfo(Parcel in) {
    in.readInt();// version
    mDeviceId = in.readString();
    mConnMediumTypes = in.readInt();
    mQosInfoList = in.readBundle();
  }

  public Bundle getQosInfo(int connMedium) {
    String key = KYE_HDR + connMedium;
    // Returns null when no Bundle was added for that medium.
    return mQosInfoList.getBundle(key);
  }

  public void addQosInfo(int connMedium, Bundle qobList) {
    String key = KYE_HDR + connMedium;
    // Replaces any Bundle already stored for the same medium.
    mQosInfoList.remove(key);
    mQosInfoList.putBundle(key, qobList);
  }

  private String getQosInfoStr(int connMedium) {
    Bundle qosBundle = getQosInfo(connMedium);
    // A medium with no data prints as an empty string.
    if (qosBundle == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(64);
    sb.append("{");
    for (String key : qosBundle.keySet()) {
      sb.append(" ");
      sb.append(key);
      sb.append("=");
      sb.append(qosBundle.get(key));
    }
    sb.append(" }");
    return sb.toString();
  }

  @NonNull
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("DeviceInfo").append("@").append(hashCode());
    sb.append("{");
    sb.append("mDeviceId=").append(mDeviceId);
    sb.append(" mConnMediumTypes=").append(mConnMediumTypes);
    // Appends the stored entries for each medium value that BitMask.reduceBits passes to the
    // lambda.
    BitMask.reduceBits(mConnMediumTypes, medium -> {
      int connMedium = medium.intValue();
      sb.append(" medium[").append(connMedium).append("]=").append(getQosInfoStr(connMedium));
      return 0;
    });
    return sb.toString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    ParcelableUtil.writeWithLength(
        dest, flags, (parcel, parcelableFlags) -> writeFieldsToParcel(dest, parcel, parcelableFlags));
  }

  /**
   * The order must match the Parcel constructor: version, id, medium types, Bundle.
   */
  private void writeFieldsToParcel(Parcel dest, Parcel ignored, int flags) {
    dest.writeInt(VERSION);
    dest.writeString(mDeviceId);
    dest.writeInt(mConnMediumTypes);
    dest.writeBundle(mQosInfoList);
  }

  public static final Creator<DeviceQosInfo> CREATOR = new Creator<DeviceQosInfo>() {
    @Override
    public DeviceQosInfo createFromParcel(Parcel in) {
      int length = in.readInt();
      int beginPos = in.dataPosition();
      try {
        return new DeviceQosInfo(in);
      } finally {
        // make header version compatible
        in.setDataPosition(beginPos + length);
      }
    }

    @Override
    public DeviceQosInfo[] newArray(int size) {
      return new DeviceQosInfo[size];
    }
  };

  /**
   * 获取设备id
   *
   * @return 设备id字符串
   */
  public String getDeviceId() {
    return mDeviceId;
  }

  /**
   * 获取设备连接介质类型
   *
   * @return 设备连接介质类型
   */
  public int getConnectMediumTypes() {
    return mConnMediumTypes;
  }

  public static class Builder {
    private final DeviceQosInfo mQosInfo;

    public Builder() {
      mQosInfo = new DeviceQosInfo();
    }

    /**
     * 设置设备id
     *
     * @param deviceId 设备id字符串
     * @return 该对象自身
     */
    public Builder setDeviceId(String deviceId) {
      mQosInfo.mDeviceId = deviceId;
      return this;
    }

    /**
     * 设置设备连接介质类型，可组合
     *
     * @param connectMediumTypes 连接介质类型
     * @return 该对象自身
     */
    public Builder setConnectMediumTypes(int connectMediumTypes) {
      // Several medium types may be combined in this int, since toString walks it bit by bit.
      mQosInfo.mConnMediumTypes = connectMediumTypes;
      return this;
    }
    public Builder setMediumQosInfo(int connMedium, Bundle qosInfo) {
      mQosInfo.addQosInfo(connMedium, qosInfo);
      // The listing of keys is built only when debug logging is on.
      if (Log.isDebug()) {
        Set<String> keys = qosInfo.keySet();
        Log.w(DeviceQosInfo.class.getSimpleName(), new StringBuilder().append("setMediumQosInfo medium:")
          .append(connMedium)
          .append(" {")
          .append(keys.stream().map(key -> new StringBuilder().append(key)
            .append("=")
            .append(qosInfo.get(key))
            .append("; ")
            .toString()).collect(Collectors.joining()))
          .append("}")
          .toString());
      }
      return this;
    }
    public DeviceQosInfo build() {
      // Returns the builder's own instance, so later builder calls still change the built object.
      return mQosInfo;
    }
  }
}
