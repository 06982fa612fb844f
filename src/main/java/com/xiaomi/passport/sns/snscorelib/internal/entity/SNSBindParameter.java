/*
 * Holds five request values (access token, open id, code, redirect URI and a nullable force flag)
 * in an immutable Parcelable. Callers set any subset on the nested builder, and build() copies
 * those values into the final fields. To pass an instance through a Parcel, writeToParcel flattens
 * it and the Parcel constructor rebuilds it; both must handle the fields in the same order.
 */
package com.xiaomi.passport.sns.snscorelib.internal.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SNSBindParameter implements Parcelable {
    public final String accessToken;
    public final String openId;
    public final String code;
    public final String redirectUri;
    /**
     * Boxed Boolean, so there are three states: null when unset, true and false. The parcel
     * encoding keeps all three.
     */
    public final Boolean forceBind;


    /**
     * 或者用Builder模式初始化
     */
    private SNSBindParameter(SNSBindParameterBuilder builder) {
        this.accessToken = builder.accessToken;
        this.openId = builder.openId;
        this.code = builder.code;
        this.redirectUri = builder.redirectUri;
        this.forceBind = builder.forceBind;
    }


    /**
     * Builder fields start as null. Any setter left uncalled leaves the matching field null in the
     * built object.
     */
    public static class SNSBindParameterBuilder {
        private String accessToken;
        private String openId;
        private String code;
        private String redirectUri;
        private Boolean forceBind;

        public SNSBindParameterBuilder setAccessToken(String val) {
            accessToken = val;
            return this;
        }

        public SNSBindParameterBuilder setOpenId(String val) {
            openId = val;
            return this;
        }

        public SNSBindParameterBuilder setCode(String val) {
            code = val;
            return this;
        }

        public SNSBindParameterBuilder setRedirectUri(String val) {
            redirectUri = val;
            return this;
        }

        public SNSBindParameterBuilder setForceBind(Boolean val) {
            forceBind = val;
            return this;
        }


        public SNSBindParameter build() {
            return new SNSBindParameter(this);
        }
    }


    /**
     * Reads must follow writeToParcel exactly: four strings, then one byte for forceBind.
     */
    protected SNSBindParameter(Parcel in) {
        accessToken = in.readString();
        openId = in.readString();
        code = in.readString();
        redirectUri = in.readString();
        byte forceBindVal = in.readByte();
        // Decodes the three-state byte: 0 gives null, 1 gives true, and any other value
        // (writeToParcel uses 2) gives false.
        forceBind = forceBindVal == 0 ? null : forceBindVal == 1;
    }

    public static final Creator<SNSBindParameter> CREATOR = new Creator<SNSBindParameter>() {
        @Override
        public SNSBindParameter createFromParcel(Parcel in) {
            return new SNSBindParameter(in);
        }

        @Override
        public SNSBindParameter[] newArray(int size) {
            return new SNSBindParameter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accessToken);
        dest.writeString(openId);
        dest.writeString(code);
        dest.writeString(redirectUri);
        // Encodes null as 0, true as 1 and false as 2. For example, setForceBind(false)
        // round-trips as false, not as null.
        dest.writeByte((byte) (forceBind == null ? 0 : forceBind ? 1 : 2));
    }
}
