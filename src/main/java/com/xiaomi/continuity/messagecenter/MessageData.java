/*
 * Parcelable holder for two byte arrays, payload and attachment, each written as a length int
 * followed by the array, payload first, and read back in that same order.
 */
package com.xiaomi.continuity.messagecenter;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class MessageData implements Parcelable {

    public static final String TAG = "message-center-" + "MessageData";
    /**
     * Exclusive upper bound on each array's length: 1024 * 1024 = 1048576 bytes.
     */
    public static final int MAX_SIZE = 1024 * 1024;
    // payload的数据
    public byte[] payload;
    // attachment的数据
    public byte[] attachment;

    public MessageData() {
    }

    public MessageData(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<MessageData> CREATOR = new Creator<MessageData>() {
        @Override
        public MessageData createFromParcel(Parcel in) {
            return new MessageData(in);
        }

        @Override
        public MessageData[] newArray(int size) {
            return new MessageData[size];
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

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setAttachment(byte[] attachment) {
        this.attachment = attachment;
    }

    public void readFromParcel(Parcel in) {
        int payLength = in.readInt();
        // Zero, negative or at least MAX_SIZE gives an empty buffer; e.g. 2048 gives a 2048-byte
        // buffer for readByteArray to fill.
        if (payLength <= 0 || payLength >= MAX_SIZE) {
            this.payload = new byte[0];
        } else {
            this.payload = new byte[payLength];
        }
        in.readByteArray(this.payload);
        payLength = in.readInt();
        // The attachment follows the same length rule as the payload.
        if (payLength <= 0 || payLength >= MAX_SIZE) {
            this.attachment = new byte[0];
        } else {
            this.attachment = new byte[payLength];
        }
        in.readByteArray(this.attachment);
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Null or oversized arrays are replaced by empty ones in the fields themselves, so writing
        // also changes this object; e.g. a 2 MiB payload is written as length 0 and later reads
        // back as empty.
        if (this.payload == null || this.payload.length >= MAX_SIZE) {
            this.payload = new byte[0];
        }
        dest.writeInt(this.payload.length);
        dest.writeByteArray(this.payload);
        if (this.attachment == null || this.attachment.length >= MAX_SIZE) {
            this.attachment = new byte[0];
        }
        dest.writeInt(this.attachment.length);
        dest.writeByteArray(this.attachment);
    }
}
