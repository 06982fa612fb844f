/*
 * Carries a message across an Android Parcel as two byte arrays, payload and attachment, plus an
 * int of flags. writeToParcel hands writeFields to ParcelableUtil.writeWithLength. CREATOR reads a
 * length and a version, then lets readFields consume the fields in the order writeFields wrote
 * them: payload count and bytes, attachment count and bytes, flags. Null arrays, and arrays of
 * MAX_SIZE bytes or more, travel as empty arrays on both sides.
 */
package com.xiaomi.continuity.messagecenter;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import util.ParcelableUtil;

public class MessageDataV2 implements Parcelable {

    public static final String TAG = "message-center-" + "MessageData";
    
    public static final int DEFAULT_VALUE = 0;

    /**
     * Exclusive upper bound of 1048576 bytes, so an array of exactly 1048576 bytes is already
     * replaced by an empty one.
     */
    public static final int MAX_SIZE = 1024 * 1024;
    // payload的数据
    public byte[] payload;
    // attachment的数据
    public byte[] attachment;

    public int flags;

    public MessageDataV2() {
    }

    public MessageDataV2(Parcel in, int version) {
        this.readFields(in, version);
    }

    public static final Creator<MessageDataV2> CREATOR = new Parcelable.Creator<MessageDataV2>() {
        @Override
        public MessageDataV2 createFromParcel(Parcel in) {
            // 读取对象长度
            int length = in.readInt();
            // The start position is kept so the stored length can be skipped after reading.
            int start = in.dataPosition();
            // 读取版本号并执行序列化读取操作
            int version = in.readInt();
            // After reading, the parcel position is moved past the stored length, so fields added
            // by other versions are skipped.
            MessageDataV2 data = new MessageDataV2(in, version);
            in.setDataPosition(start + length);
            return data;
        }

        @Override
        public MessageDataV2[] newArray(int size) {
            return new MessageDataV2[size];
        }
    };

    public byte[] getPayload() {
        return this.payload;
    }

    public byte[] getAttachment() {
        return this.attachment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getFlags() {
        return this.flags;
    }

    public final void writeFields(Parcel out, Parcel proxy, int version) {
        // 写入版本号
        proxy.writeInt(DEFAULT_VALUE);
        // Replaces the field itself, so after a write a null or oversized payload reads back from
        // this same object as an empty array.
        if (this.payload == null || this.payload.length >= MAX_SIZE) {
            this.payload = new byte[0];
        }
        // The count is written ahead of the array so that readFields can size its buffer before
        // readByteArray fills it.
        out.writeInt(this.payload.length);
        out.writeByteArray(this.payload);
        if (this.attachment == null || this.attachment.length >= MAX_SIZE) {
            this.attachment = new byte[0];
        }
        out.writeInt(this.attachment.length);
        out.writeByteArray(this.attachment);
        out.writeInt(this.flags);
    }

    public void readFields(Parcel in, int version) {
        // The count read here sizes the buffer that readByteArray must fill. For example, 10 gives
        // byte[10], while 0, a negative count or 1048576 gives byte[0].
        int payLength = in.readInt();
        if (payLength <= 0 || payLength >= MAX_SIZE) {
            this.payload = new byte[0];
        } else {
            this.payload = new byte[payLength];
        }
        in.readByteArray(this.payload);
        // The attachment count and bytes follow the payload with the same bounds, so the two
        // arrays must stay in this order.
        payLength = in.readInt();
        if (payLength <= 0 || payLength >= MAX_SIZE) {
            this.attachment = new byte[0];
        } else {
            this.attachment = new byte[payLength];
        }
        in.readByteArray(this.attachment);
        // Flags come last, matching the final int written by writeFields.
        this.flags = in.readInt();
    }

    public MessageDataV2 setPayload(byte[] payload) {
        this.payload = payload;
        return this;
    }

    public MessageDataV2 setAttachment(byte[] attachment) {
        this.attachment = attachment;
        return this;
    }

    public MessageDataV2 setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    @Override
    public void writeToParcel(@NonNull Parcel out, int parcelableFlags) {
        ParcelableUtil.writeWithLength(
                out,
                parcelableFlags,
                (proxy, versionedFlags) -> writeFields(out, proxy, versionedFlags));
    }
}
