/*
 * Carries the reply that a connect or listener callback passes back: an integer accept code plus
 * optional private bytes. The builder sets both through the public static setters, and build
 * returns the same instance it holds. The Parcel constructor reads the int and then the byte
 * array, the same order writeToParcel writes them.
 */
package com.xiaomi.continuity.weltara;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import util.PrivacyLogUtil;

/**
 * The client side connect/listener callback userinfo.
 */
public final class ConnectionUserInfo implements Parcelable {

    /**
     * Only stored and sent; this class gives no meaning to any particular value.
     */
    public int acceptCode;

    public byte[] privateData;

    /**
     * Leaves acceptCode at 0 and privateData null until they are set.
     */
    public ConnectionUserInfo() {

    }

    public ConnectionUserInfo(Parcel source) {
        acceptCode = source.readInt();
        // createByteArray returns null when a null array was written, so a null privateData
        // round-trips as null.
        privateData = source.createByteArray();
    }

    public static final Creator<ConnectionUserInfo> CREATOR =
            new Creator<ConnectionUserInfo>() {
                @Override
                public ConnectionUserInfo createFromParcel(Parcel source) {
                    return new ConnectionUserInfo(source);
                }

                @Override
                public ConnectionUserInfo[] newArray(int size) {
                    return new ConnectionUserInfo[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(acceptCode);
        dest.writeByteArray(privateData);
    }

    /**
     * Get accept code.
     *
     * @return accept code
     */
    public int getAcceptCode() {
        return acceptCode;
    }

    /**
     *  Get private data.
     *
     * @return private data
     */
    public byte[] getPrivateData() {
        return privateData;
    }

    @NonNull
    @Override
    public String toString() {
        // Private data is formatted by PrivacyLogUtil.toLogString rather than printed as an array.
        return "ConnectionUserInfo{"
                + "mAcceptCode=" + acceptCode
                + ", mPrivateData=" + PrivacyLogUtil.toLogString(privateData)
                + '}';
    }

    /**
     * Connection userInfo builder.
     */
    public static class ConnectionUserInfoBuilder {

        /**
         * Shared by every setter call and returned by build, so changes made after build affect
         * the object already handed out.
         */
        public final ConnectionUserInfo info;

        public ConnectionUserInfoBuilder() {
            info = new ConnectionUserInfo();
        }

        public ConnectionUserInfoBuilder setAcceptCode(int acceptCode) {
            ConnectionUserInfo.setAcceptCode(info, acceptCode);
            return this;
        }

        public ConnectionUserInfoBuilder setPrivateData(@Nullable byte[] privateData) {
            ConnectionUserInfo.setPrivateData(info, privateData);
            return this;
        }

        public ConnectionUserInfo build() {
            return info;
        }
    }

    public static void setAcceptCode(ConnectionUserInfo info, int value) {
        info.acceptCode = value;
    }

    public static void setPrivateData(ConnectionUserInfo info, byte[] value) {
        info.privateData = value;
    }
}
