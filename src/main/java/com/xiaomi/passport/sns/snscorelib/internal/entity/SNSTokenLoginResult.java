/*
 * Holds the result of a token login as a Parcelable: token data (access and refresh tokens, token
 * type, expiry count), profile values (open id, nickname, avatar URL, email, phone), an error
 * description, a service token and account flags. Instances come from the nested builder, whose
 * constructor turns a missing isBound into false. writeToParcel writes eleven values and three
 * flag bytes in a fixed order that the Parcel constructor reads back in the same order. Mutable
 * fields can be filled in after construction, and the parcel carries their current values.
 */
package com.xiaomi.passport.sns.snscorelib.internal.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SNSTokenLoginResult implements Parcelable {
    /**
     * Primitive int, so it is 0 when the builder never calls setExpiresIn.
     */
    public final int expiresIn;
    public final String accessToken;
    public final String refreshToken;
    public final String openId;
    public final String nickname;
    public final String avatarUrl;
    public final String email;
    public final String phone;
    public final String errorDescription;
    public final String tokenType;
    /**
     * serviceToken, newUser and hasPhone are not final, so they can be changed after build() or
     * after unparceling.
     */
    public String serviceToken;
    public boolean newUser;
    /**
     * Nullable three-state flag: null for unknown, true and false. The parcel keeps all three.
     */
    public Boolean hasPhone;
    /**
     * Never null in any instance. The builder path maps null to false, and the Parcel path boxes a
     * primitive comparison result.
     */
    public final Boolean isBound;


    private SNSTokenLoginResult(SNSTokenLoginResultBuilder builder) {
        this.expiresIn = builder.expiresIn;
        this.accessToken = builder.accessToken;
        this.refreshToken = builder.refreshToken;
        this.openId = builder.openId;
        this.nickname = builder.nickname;
        this.avatarUrl = builder.avatarUrl;
        this.email = builder.email;
        this.phone = builder.phone;
        this.errorDescription = builder.errorDescription;
        this.tokenType = builder.tokenType;
        this.serviceToken = builder.serviceToken;
        this.newUser = builder.newUser;
        this.hasPhone = builder.hasPhone;
        // A missing isBound becomes false. For example, build() without setIsBound gives isBound
        // == false, not null.
        this.isBound = builder.isBound == null ? false : builder.isBound;
    }


    public static class SNSTokenLoginResultBuilder {
        private int expiresIn;
        private String accessToken;
        private String refreshToken;
        private String openId;
        private String nickname;
        private String avatarUrl;
        private String email;
        private String phone;
        private String errorDescription;
        private String tokenType;
        private String serviceToken;
        /**
         * Primitive, so it defaults to false when setNewUser is not called.
         */
        private boolean newUser;
        private Boolean hasPhone;
        private Boolean isBound;

        public SNSTokenLoginResultBuilder setExpiresIn(int val) {
            expiresIn = val;
            return this;
        }

        public SNSTokenLoginResultBuilder setAccessToken(String val) {
            accessToken = val;
            return this;
        }

        public SNSTokenLoginResultBuilder setRefreshToken(String val) {
            refreshToken = val;
            return this;
        }

        public SNSTokenLoginResultBuilder setOpenId(String val) {
            openId = val;
            return this;
        }

        public SNSTokenLoginResultBuilder setNickname(String val) {
            nickname = val;
            return this;
        }

        public SNSTokenLoginResultBuilder setAvatarUrl(String val) {
            avatarUrl = val;
            return this;
        }

        public SNSTokenLoginResultBuilder setEmail(String val) {
            email = val;
            return this;
        }

        public SNSTokenLoginResultBuilder setPhone(String val) {
            phone = val;
            return this;
        }

        public SNSTokenLoginResultBuilder setErrorDescription(String val) {
            errorDescription = val;
            return this;
        }

        public SNSTokenLoginResultBuilder setTokenType(String val) {
            tokenType = val;
            return this;
        }

        public SNSTokenLoginResultBuilder setServiceToken(String val) {
            serviceToken = val;
            return this;
        }

        public SNSTokenLoginResultBuilder setNewUser(boolean val) {
            newUser = val;
            return this;
        }

        public SNSTokenLoginResultBuilder setHasPhone(Boolean val) {
            hasPhone = val;
            return this;
        }

        public SNSTokenLoginResultBuilder setIsBound(Boolean val) {
            isBound = val;
            return this;
        }

        public SNSTokenLoginResult build() {
            return new SNSTokenLoginResult(this);
        }
    }

    /**
     * The read order must match writeToParcel exactly: one int, ten strings, then bytes for
     * newUser, hasPhone and isBound. Any change to one method needs the same change to the other.
     */
    protected SNSTokenLoginResult(Parcel in) {
        expiresIn = in.readInt();
        accessToken = in.readString();
        refreshToken = in.readString();
        openId = in.readString();
        nickname = in.readString();
        avatarUrl = in.readString();
        email = in.readString();
        phone = in.readString();
        errorDescription = in.readString();
        tokenType = in.readString();
        serviceToken = in.readString();
        // Any nonzero byte means true. writeToParcel writes only 1 or 0.
        newUser = in.readByte() != 0;
        byte hasPhoneVal = in.readByte();
        // Decodes the three-state byte: 0 gives null, 1 gives true, and any other value (2 is
        // written for false) gives false.
        hasPhone = hasPhoneVal == 0 ? null : hasPhoneVal == 1;
        // Only 1 gives true; 0 and 2 both give false. This keeps isBound non-null even though it
        // has a three-state encoding.
        isBound = in.readByte() == 1;
    }

    public static final Creator<SNSTokenLoginResult> CREATOR = new Creator<SNSTokenLoginResult>() {
        @Override
        public SNSTokenLoginResult createFromParcel(Parcel in) {
            return new SNSTokenLoginResult(in);
        }

        @Override
        public SNSTokenLoginResult[] newArray(int size) {
            return new SNSTokenLoginResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(expiresIn);
        dest.writeString(accessToken);
        dest.writeString(refreshToken);
        dest.writeString(openId);
        dest.writeString(nickname);
        dest.writeString(avatarUrl);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(errorDescription);
        dest.writeString(tokenType);
        dest.writeString(serviceToken);
        dest.writeByte((byte) (newUser ? 1 : 0));
        // Encodes null as 0, true as 1 and false as 2. For example, hasPhone == false writes 2,
        // and the reader turns that back into false.
        dest.writeByte((byte) (hasPhone == null ? 0 : hasPhone ? 1 : 2));
        // Because isBound is always non-null, this writes 1 for true or 2 for false. The reader
        // turns 2 back into false.
        dest.writeByte((byte) (isBound == null ? 0 : isBound ? 1 : 2));
    }
}
