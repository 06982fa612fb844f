/*
 * Holds the outcome of a member invitation as a type, a status, an error text and an invite
 * message, and carries it between Android components through Parcel. Callers can fill a Builder
 * with chained setters and call build, which hands everything to the main constructor. That
 * constructor turns the error code into its name string, so only the name travels, not its number
 * or default message. writeToParcel and the Parcel constructor must handle the four strings in the
 * same order.
 */
package com.xiaomi.accountsdk.account.data;

import android.os.Parcel;
import android.os.Parcelable;

import brivator.account.InviteStatus;
import brivator.account.InviteType;

/**
 * 邀请成员结果
 */
public class InvitedMemberResult implements Parcelable {
    public InviteType type;
    public InviteStatus status;
    public String errMsg;
    public String inviteMsg;

    public InvitedMemberResult(InviteType type, InviteStatus status, InviteErrorCode errorCode, String inviteMsg) {
        this.type = type;
        this.status = status;
        // The enum constant name is stored, so INVITE_EXCEED becomes "INVITE_EXCEED", and a null
        // code becomes the text "null".
        this.errMsg = String.valueOf(errorCode);
        this.inviteMsg = inviteMsg;
    }

    public InvitedMemberResult(Parcel in) {
        // Reads in the order writeToParcel writes them: type, status, errMsg, inviteMsg. Type and
        // status are restored by name through valueOf.
        type = InviteType.valueOf(in.readString());
        status = InviteStatus.valueOf(in.readString());
        errMsg = in.readString();
        inviteMsg = in.readString();
    }

    public static final Creator<InvitedMemberResult> CREATOR = new Creator<InvitedMemberResult>() {
        @Override
        public InvitedMemberResult createFromParcel(Parcel in) {
            return new InvitedMemberResult(in);
        }

        @Override
        public InvitedMemberResult[] newArray(int size) {
            return new InvitedMemberResult[size];
        }
    };

    @Override
    public int describeContents() {
        // Reports no special content flags, since only strings are written.
        return 0;
    }

    @Override
    public String toString() {
        return "InviteMemberResult{"
                + "type:" + type
                + ", status:" + status
                + ", errMsg:" + errMsg
                + ", inviteMsg:" + inviteMsg
                + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(String.valueOf(type));
        dest.writeString(String.valueOf(status));
        dest.writeString(errMsg);
        dest.writeString(inviteMsg);
    }

    /**
     * Each constant pairs a numeric code with a default English message; this class's own
     * conversion keeps only the constant name.
     */
    public enum InviteErrorCode {
        /** 不支持邀请 */
        NOT_SUPPORT(1001, "not support invite"),
        /** 邀请过于频繁 */
        INVITE_TOO_FREQUENTLY(1002, "invite too frequently"),
        /** 邀请数量超过最大数量 */
        INVITE_EXCEED(1003, "invite number exceed"),
        /** 需要组织者邀请 */
        INVITE_NEED_ORGANIZER(1004, "need organizer to invite"),
        /** 不支持海外账号 */
        OVERSEAS_ACCOUNT(1005, "overseas account not supported"),
        ;

        public final int codeVale;
        public final String defErrorMsg;

        InviteErrorCode(int codeVale, String defErrorMsg) {
            this.codeVale = codeVale;
            this.defErrorMsg = defErrorMsg;
        }
    }

    /**
     * Unset fields stay null and are passed unchanged to the constructor. Each setter returns this
     * so calls can be chained.
     */
    public static class Builder {
        public InviteType type;
        public InviteStatus status;
        public InviteErrorCode errorCode;
        public String inviteMsg;

        public InvitedMemberResult build() {
            return new InvitedMemberResult(type, status, errorCode, inviteMsg);
        }

        public Builder setErrorCode(InviteErrorCode errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder setInviteMsg(String inviteMsg) {
            this.inviteMsg = inviteMsg;
            return this;
        }

        public Builder setType(InviteType type) {
            this.type = type;
            return this;
        }

        public Builder setStatus(InviteStatus status) {
            this.status = status;
            return this;
        }
    }
}
