/*
 * Holds one Bluetooth LE scan sighting (device, advertisement record, signal strength, timestamp
 * and flags) and carries it across a Parcel. writeToParcel and readFromParcel must keep the same
 * order: a presence int before the device and before the record, then rssi, then timestamp. The
 * flags field is never written to the parcel, so a parcelled copy comes back with flags 0. equals
 * and hashCode use the same four fields and both leave flags out.
 */
package miui.bluetooth.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import android.bluetooth.le.ScanRecord;

public final class ScanResult implements Parcelable {

    public BluetoothDevice device;
    public ScanRecord scanRecord;
    public int rssi;
    public long timestampNanos;
    /**
     * Kept only in memory: it is neither parcelled nor part of equality.
     */
    public int flags;

    public ScanResult(BluetoothDevice device, ScanRecord scanRecord, int rssi, long timestampNanos,
                      int flags) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        this.timestampNanos = timestampNanos;
        this.flags = flags;
    }

    /**
     * Null-aware equality: two nulls are equal, and a null never equals a non-null.
     */
    public static boolean objectsEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Arrays.hashCode boxes primitive arguments, so rssi and timestamp hash as Integer and Long
     * values.
     */
    public static int hashAll(Object... objects) {
        return Arrays.hashCode(objects);
    }

    public static String toStringOrNull(Object o) {
        return o == null ? "null" : o.toString();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ScanResult that = (ScanResult) o;

        // Flags are left out, so two results that differ only in flags are equal, which matches
        // hashCode.
        return objectsEqual(device, that.device) &&
               rssi == that.rssi &&
               objectsEqual(scanRecord, that.scanRecord) &&
               timestampNanos == that.timestampNanos &&
               true;
    }

    @Override
    public int hashCode() {
        return hashAll(device, rssi, scanRecord, timestampNanos);
    }

    public int getRssi() {
        return rssi;
    }

    public ScanRecord getScanRecord() {
        return scanRecord;
    }

    public long getTimestampNanos() {
        return timestampNanos;
    }

    /**
     * The parcel carries no flags, so they start at 0 here.
     */
    public ScanResult(Parcel in) {
        flags = 0;
        readFromParcel(in);
    }

    /**
     * A marker other than 1 leaves device or record untouched, so they stay null when built
     * through the Parcel constructor.
     */
    public final void readFromParcel(Parcel in) {
        if (in.readInt() == 1) {
            device = BluetoothDevice.CREATOR.createFromParcel(in);
        }
        if (in.readInt() == 1) {
            // The record travels as raw bytes and is parsed again on this side.
            scanRecord = ScanRecord.parseFromBytes(in.createByteArray());
        }
        rssi = in.readInt();
        timestampNanos = in.readLong();
    }

    @Override
    public String toString() {
        return "ScanResult{" +
                "mDevice=" + device +
                ", mScanRecord=" + toStringOrNull(scanRecord) +
                ", mRssi=" + rssi +
                ", mTimestampNanos=" + timestampNanos +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (device != null) {
            dest.writeInt(1);
            device.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }

        if (scanRecord != null) {
            dest.writeInt(1);
            dest.writeByteArray(scanRecord.getBytes());
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(rssi);
        dest.writeLong(timestampNanos);
    }

    public static final Parcelable.Creator<ScanResult> CREATOR =
            new Parcelable.Creator<ScanResult>() {
                @Override
                public ScanResult[] newArray(int size) {
                    return new ScanResult[size];
                }

                @Override
                public ScanResult createFromParcel(Parcel in) {
                    return new ScanResult(in);
                }
            };

}
