/*
 * Represents one key setting made of four small integers (type, operation, definition, extend).
 * The setting travels either as a fixed 4-byte block or through an Android Parcel. getRawData and
 * parseData reverse each other for values that fit a signed byte, and getParseLength reports the
 * fixed 4-byte size to the BinaryPacket side. SetKeyFunctionModel and
 * ZiPrisaViaSetKeyFunctionParam carry an instance as their payload.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data;

import android.os.Parcel;
import android.os.Parcelable;

import app.bluetooth.command.BinaryPacket;

public class ZimiFunctionKey implements Parcelable, BinaryPacket {

    private int mKeyType;
    private int mKeyOperation;
    private int mKeyDefinition;
    private int mKeyExtend;

    // FunctionKey len
    private static final int FUNCTION_KEY_LEN = 4;

    public ZimiFunctionKey() {

    }

    public ZimiFunctionKey(int mKeyType, int mKeyOperation,
                           int mKeyDefinition, int mKeyExtend) {
        this.mKeyType = mKeyType;
        this.mKeyOperation = mKeyOperation;
        this.mKeyDefinition = mKeyDefinition;
        this.mKeyExtend = mKeyExtend;
    }

    /**
     * Reads the four ints in the same order writeToParcel writes them.
     */
    public ZimiFunctionKey(Parcel parcel) {
        mKeyType = parcel.readInt();
        mKeyOperation = parcel.readInt();
        mKeyDefinition = parcel.readInt();
        mKeyExtend = parcel.readInt();
    }

    public int getKeyDefinition() {
        return mKeyDefinition;
    }

    public int getKeyExtend() {
        return mKeyExtend;
    }

    public int getKeyOperation() {
        return mKeyOperation;
    }

    public int getKeyType() {
        return mKeyType;
    }

    public void setKeyDefinition(int keyDefinition) {
        mKeyDefinition = keyDefinition;
    }

    public void setKeyExtend(int keyExt) {
        mKeyExtend = keyExt;
    }

    public void setKeyOperation(int keyOperation) {
        mKeyOperation = keyOperation;
    }

    public void setKeyType(int keyType) {
        mKeyType = keyType;
    }

    @Override
    public byte[] getRawData() {
        // Each field is cast to a byte and keeps only its low 8 bits, so a key type of 257 is sent
        // as 1.
        byte[] rawData = new byte[]{(byte) getKeyType(),
                (byte) getKeyOperation(),
                (byte) getKeyDefinition(),
                (byte) getKeyExtend()};
        // The copy relies on FUNCTION_KEY_LEN being 4, the size of rawData. A larger value makes
        // arraycopy throw, and a smaller one drops the trailing fields.
        byte[] bytes = new byte[FUNCTION_KEY_LEN];
        System.arraycopy(rawData, 0, bytes, 0, bytes.length);

        return bytes;
    }

    @Override
    public int getParseLength() {
        return FUNCTION_KEY_LEN;
    }

    @Override
    public void parseData(byte[] data) {
        // Null or shorter input leaves all four fields unchanged, and bytes past the fourth are
        // ignored.
        if (data != null && data.length >= FUNCTION_KEY_LEN) {
            // Java bytes are signed, so 0xFF arrives as -1 and any value over 127 becomes
            // negative.
            setKeyType(data[0]);
            setKeyOperation(data[1]);
            setKeyDefinition(data[2]);
            setKeyExtend(data[3]);
        }
    }

    @Override
    public String toString() {
        return "ZimiFunctionKey{" +
                "mKeyType=" + mKeyType +
                ", mKeyOperation=" + mKeyOperation +
                ", mKeyDefinition=" + mKeyDefinition +
                ", mKeyExtend=" + mKeyExtend +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mKeyType);
        dest.writeInt(mKeyOperation);
        dest.writeInt(mKeyDefinition);
        dest.writeInt(mKeyExtend);
    }

    /**
     * Android finds this field by name when unparcelling, so its name and modifiers must stay as
     * they are.
     */
    public static final Parcelable.Creator<ZimiFunctionKey> CREATOR = new Parcelable.Creator<ZimiFunctionKey>() {
        @Override
        public ZimiFunctionKey createFromParcel(Parcel source) {
            return new ZimiFunctionKey(source);
        }

        @Override
        public ZimiFunctionKey[] newArray(int size) {
            return new ZimiFunctionKey[size];
        }
    };
}
