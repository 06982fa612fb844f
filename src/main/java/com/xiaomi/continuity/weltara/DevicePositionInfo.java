/*
 * Carries a device's range type, range gear and distance across a Parcel; objects are built with
 * PositionBuilder or read back by CREATOR. Writing goes through ParcelableUtil.writeWithLength.
 * CREATOR reads a length int first, then the version and three ints, and then moves to the end of
 * the recorded length so that any extra trailing data is skipped.
 */
package com.xiaomi.continuity.weltara;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import util.ParcelableUtil;

/** pos info */
public final class DevicePositionInfo implements Parcelable {
  /**
   * Written first after the length; the Parcel constructor reads it and discards it.
   */
  public static final int VERSION = 0;

  public int mRangeType;
  public int mRangeGear;
  public int mDistance;

  @NonNull
  @Override
  public String toString() {
    return "DevicePositionInfo"
        + "{mRangeType="
        + mRangeType
        + ", mRangeGear='"
        + mRangeGear
        + '\''
        + ", mDistance='"
        + mDistance
        + '\''
        + '}';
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
   * The order must match the Parcel constructor: version, range type, range gear, distance; all
   * values are written to dest, not to the callback's parcel.
   */
  private void writeFieldsToParcel(Parcel dest, Parcel ignored, int flags) {
    dest.writeInt(VERSION);
    dest.writeInt(mRangeType);
    dest.writeInt(mRangeGear);
    dest.writeInt(mDistance);
  }

  public static final Creator<DevicePositionInfo> CREATOR = new Creator<DevicePositionInfo>() {
    @Override
    public DevicePositionInfo createFromParcel(Parcel in) {
      int length = in.readInt();
      int beginPos = in.dataPosition();
      DevicePositionInfo info = new DevicePositionInfo(in);
      // make header version compatible
      in.setDataPosition(beginPos + length);
      return info;
    }

    @Override
    public DevicePositionInfo[] newArray(int size) {
      return new DevicePositionInfo[size];
    }
  };

  // use builder to create object
  public DevicePositionInfo() {}

  public DevicePositionInfo(Parcel in) {
    in.readInt();// version
    mRangeType = in.readInt();
    mRangeGear = in.readInt();
    mDistance = in.readInt();
  }

  public int getRangeType() {
    return mRangeType;
  }

  public int getRangeGear() {
    return mRangeGear;
  }

  public int getDistance() {
    return mDistance;
  }

  public static class PositionBuilder {
    /**
     * build returns this same instance, so setters called afterwards still change the built
     * object.
     */
    public final DevicePositionInfo mPosition;

    public PositionBuilder() {
      this.mPosition = new DevicePositionInfo();
    }

    public PositionBuilder setRangeType(int rangeType) {
      mPosition.mRangeType = rangeType;
      return this;
    }

    public PositionBuilder setRangeGear(int rangeGear) {
      mPosition.mRangeGear = rangeGear;
      return this;
    }

    public PositionBuilder setDistance(int distance) {
      mPosition.mDistance = distance;
      return this;
    }

    public DevicePositionInfo build() {
      return mPosition;
    }
  }

}
