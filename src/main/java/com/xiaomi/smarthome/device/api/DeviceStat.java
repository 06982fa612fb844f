/*
 * Carries a device's identity, location, connection and descriptive fields, and passes them
 * between Android components as a Parcelable. writeToParcel and readFromParcel walk the same
 * sequence of fields, so the read side must stay in exact step with the write side. CREATOR builds
 * new instances through the Parcel constructor. Equality and hashing use only the did.
 */
package com.xiaomi.smarthome.device.api;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stats of a Device.
 */
public class DeviceStat implements Parcelable {
    public String did = "";
    public String uid = "";
    public String token = "";
    public String model = "";
    public String extraInfo = "";
    public String description = "";

    public int category;
    public String name = "";
    public String icon;
    public String parentDid;    // 父did
    public String ownerId;    //所属用户的ID
    public long timestamp;

    public int state;
    public int rssi;
    public int rank;
    public boolean online;

    public int protocol;
    public double latitude;
    public double longitude;
    public String address;
    public String firmware;
    public String hardware;
    public String serial;

    public JSONObject extraJson;
    public String version;
    public Bundle extras = new Bundle();
    @Deprecated
    public int legacyFlag;
    public int capability;
    public int count;
    public int level;
    public int mode;
    public String spec;
    public boolean verified;
    public String brand; // 所属品牌
    public String series; // 所属系列

    // 场景
    public int scene = 23;

    /**
     * 是否分享设备
     */
    public boolean shared = false;
    public boolean enabled = true;

    public int retryCount = 0;

    public String sourceTag = "";
    public int type;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_SHARED = 1;
    public static final int TYPE_OWNER = 2;

    public String secondaryId;
    /**
     * 所属地区
     */
    public String locale;

    public DeviceStat() {
        did = "";
        uid = "";
        token = "";
        model = "";
        extraInfo = "";
        sourceTag = "";
    }

    /**
     * Field initializers run first, and then readFromParcel overwrites every field from the
     * parcel.
     */
    public DeviceStat(Parcel p) {
        readFromParcel(p);
    }

    /**
     * Reads values in the same order writeToParcel wrote them. Adding, removing or reordering a
     * field on one side only would shift every later read onto the wrong value. Strings that were
     * null when written come back as empty strings, because writeNullableString substitutes "" for
     * null.
     */
    public void readFromParcel(Parcel p) {
        did = p.readString();
        uid = p.readString();
        token = p.readString();
        model = p.readString();
        extraInfo = p.readString();
        name = p.readString();
        parentDid = p.readString();
        ownerId = p.readString();
        type = p.readInt();
        category = p.readInt();
        icon = p.readString();
        description = p.readString();
        state = p.readInt();
        latitude = p.readDouble();
        longitude = p.readDouble();
        address = p.readString();
        timestamp = p.readLong();
        rssi = p.readInt();
        rank = p.readInt();
        // Booleans travel as ints: true is written as 1, and any nonzero int reads back as true.
        online = p.readInt() != 0;
        protocol = p.readInt();
        firmware = p.readString();
        hardware = p.readString();
        serial = p.readString();
        // extraJson travels as its JSON text. An empty string, which writeToParcel emits for a
        // null object, leaves the field null here. Text that fails to parse also leaves it null
        // instead of throwing.
        String strExtraInfo = p.readString();
        extraJson = null;
        if (!TextUtils.isEmpty(strExtraInfo)) {
            try {
                extraJson = new JSONObject(strExtraInfo);
            } catch (JSONException e) {
            }
        }
        version = p.readString();
        extras = p.readBundle();
        legacyFlag = p.readInt();
        capability = p.readInt();
        sourceTag = p.readString();

        count = p.readInt();
        level = p.readInt();
        mode = p.readInt();
        spec = p.readString();
        scene = p.readInt();
        shared = p.readInt() != 0;
        enabled = p.readInt() != 0;
        retryCount = p.readInt();
        brand = p.readString();
        series = p.readString();
        verified = p.readInt() != 0;
        // These two fields were written with plain writeString, so a null written here comes back
        // as null, unlike the string fields above.
        secondaryId = p.readString();
        locale = p.readString();
    }

    /**
     * Replaces null with an empty string so that every string slot in the parcel holds a value; as
     * a result, a null field becomes "" after a round trip.
     */
    public void writeNullableString(String p, Parcel out) {
        if (p == null) {
            out.writeString("");
        } else {
            out.writeString(p);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceStat)) {
            return false;
        }
        DeviceStat rhs = (DeviceStat) o;
        return did != null ? did.equals(rhs.did) : false;
    }

    @Override
    public int hashCode() {
        return did.hashCode();
    }

    @Override
    public String toString() {
        return "did:" + did + " model:" + model + " extrainfo:" + extraInfo + " version:" + version;
    }

    /**
     * Lets Android rebuild DeviceStat objects and arrays from a parcel through the Parcel
     * constructor.
     */
    public static final Creator<DeviceStat> CREATOR = new Creator<DeviceStat>() {

        @Override
        public DeviceStat createFromParcel(Parcel source) {
            return new DeviceStat(source);
        }

        @Override
        public DeviceStat[] newArray(int size) {
            return new DeviceStat[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeNullableString(did, out);
        writeNullableString(uid, out);
        writeNullableString(token, out);
        writeNullableString(model, out);
        writeNullableString(extraInfo, out);
        writeNullableString(name, out);
        writeNullableString(parentDid, out);
        writeNullableString(ownerId, out);
        out.writeInt(type);
        out.writeInt(category);
        writeNullableString(icon, out);
        writeNullableString(description, out);
        out.writeInt(state);
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        writeNullableString(address, out);
        out.writeLong(timestamp);
        out.writeInt(rssi);
        out.writeInt(rank);
        out.writeInt(online ? 1 : 0);
        out.writeInt(protocol);
        writeNullableString(firmware, out);
        writeNullableString(hardware, out);
        writeNullableString(serial, out);
        // A null extraJson is sent as "", which readFromParcel turns back into null.
        if (extraJson == null) {
            out.writeString("");
        } else {
            out.writeString(extraJson.toString());
        }
        writeNullableString(version, out);
        // A null extras field is replaced on this object with an empty Bundle before writing, so a
        // Bundle is written in every case.
        if(extras == null){
            extras = new Bundle();
        }
        out.writeBundle(extras);
        out.writeInt(legacyFlag);
        out.writeInt(capability);
        writeNullableString(sourceTag, out);

        out.writeInt(count);
        out.writeInt(level);
        out.writeInt(mode);
        writeNullableString(spec, out);
        out.writeInt(scene);
        out.writeInt(shared ? 1 : 0);
        out.writeInt(enabled ? 1 : 0);
        out.writeInt(retryCount);
        writeNullableString(brand, out);
        writeNullableString(series, out);
        out.writeInt(verified ? 1 : 0);
        out.writeString(secondaryId);
        out.writeString(locale);
    }
}
