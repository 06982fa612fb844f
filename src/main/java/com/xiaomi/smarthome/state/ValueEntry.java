/*
 * A tagged value with a sequence number and timestamps. Only value and sequence cross a Parcel, so
 * type, flag, extra, updateTime and expireTime come back at their defaults after unparceling.
 */
package com.xiaomi.smarthome.state;

import android.os.Parcel;
import android.os.Parcelable;

import util.ParcelHelper;

public class ValueEntry implements Parcelable{
    public byte type;
    public byte flag;
    public Object value;
    public Object extra;
    public long sequence;
    public long updateTime;
    public long expireTime;

    public ValueEntry(){}

    public ValueEntry(Parcel p){
        // The class's own loader is passed so that ParcelHelper can resolve the value's class. The
        // read order, value then sequence, must match writeToParcel.
        this.value = ParcelHelper.readValue(p, getClass().getClassLoader());
        this.sequence = p.readLong();
    }

    /**
     * The type is assigned directly rather than through setType, so updateTime stays 0 for entries
     * built here.
     */
    public static ValueEntry create(byte type, Object data, long seq){
        ValueEntry entry = new ValueEntry();
        entry.setValue(data);
        entry.sequence = seq;
        entry.type = type;
        return entry;
    }


    public long getSequence(){
        return sequence;
    }

    public byte getType(){
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Object getValue(){
        return value;
    }

    /**
     * This is the only shown code that sets updateTime: it records wall-clock milliseconds when
     * the type changes. setValue does not touch it.
     */
    public void setType(byte type){
        this.type = type;
        updateTime = System.currentTimeMillis();
    }

    public void setValue(Object value){
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelHelper.writeValue(dest, value);
        dest.writeLong(sequence);
    }

    public static final Creator<ValueEntry> CREATOR = new Creator<ValueEntry>() {
        @Override
        public ValueEntry createFromParcel(Parcel in) {
            return new ValueEntry(in);
        }

        @Override
        public ValueEntry[] newArray(int size) {
            return new ValueEntry[size];
        }
    };
}
