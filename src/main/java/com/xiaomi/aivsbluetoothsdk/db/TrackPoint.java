package com.xiaomi.aivsbluetoothsdk.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Event record of type, count and an extras map, sent through Parcel.
 */
public class TrackPoint implements Parcelable {
    // type of TrackPoint
    public int eventType;
    // count of TrackPoint
    public int eventCount;
    // extra informations
    public HashMap extras;

    // default constructor
    public TrackPoint() {
        // do nothing here
    }

    // Parcelable constructor
    public TrackPoint(Parcel in) {
        // Reads in the same order writeToParcel writes: type, count, map.
        eventType = in.readInt();
        eventCount = in.readInt();
        // Uses HashMap's class loader, which resolves framework types; custom Parcelable values in
        // the map may fail to unparcel.
        extras = in.readHashMap(HashMap.class.getClassLoader());
    }

    // Get the event type
    public int getEventType() {
        return eventType;
    }

    // Get the event count
    public int getEventCount() {
        return eventCount;
    }

    // Get the extra information
    public HashMap<String, Object> getExtras() {
        return extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Set the event type
    public void setEventType(int type) {
        eventType = type;
    }

    // Set the event count
    public void setEventCount(int count) {
        eventCount = count;
    }

    public void setExtras(HashMap<String, Object> map) {
        extras = map;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(eventType);
        out.writeInt(eventCount);
        // Values must be types Parcel.writeMap can write, or the write throws at runtime.
        out.writeMap(extras);
    }

    // Creator for TrackPoint
    public static final Creator<TrackPoint> CREATOR = new Creator<TrackPoint>() {
        @Override
        public TrackPoint createFromParcel(Parcel in) {
            return new TrackPoint(in);
        }

        @Override
        public TrackPoint[] newArray(int size) {
            return new TrackPoint[size];
        }
    };
}
