/*
 * Carries the inputs for a login request (app id, redirect URI, client id, scope, state, code
 * challenge, nonce, device id, token URL, user agent, extra) plus three UI settings, and travels
 * between components as a Parcelable. Instances come from the nested builder, which defaults both
 * dialog flags to true and leaves every unset string null. writeToParcel emits the fields in a
 * fixed sequence, and the Parcel constructor must consume them in that same sequence. Unlike the
 * nullable flag in the bind parameter, both flags here are plain booleans with two states.
 */
package com.xiaomi.passport.sns.snscorelib.internal.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SNSLoginParameter implements Parcelable {
    public final String appId;
    public final String redirectUri;
    public final String clientId;
    public final String scope;
    public final String state;
    public final String codeChallenge;

    public final String nonce;
    public final String deviceId;
    /**
     * These three UI fields are not final, so callers can change them after build() or after
     * unparceling. writeToParcel carries the current values.
     */
    public boolean showLoadingDialog;
    public String pageTitle;
    public boolean dialogRequired;
    public final String tokenUrl;
    public final String userAgent;
    public final String extra;

    /**
     * 或者用Builder模式初始化
     */
    private SNSLoginParameter(SNSLoginParameterBuilder builder) {
        this.appId = builder.appId;
        this.clientId = builder.clientId;
        this.redirectUri = builder.redirectUri;
        this.scope = builder.scope;
        this.state = builder.state;
        this.codeChallenge = builder.codeChallenge;
        this.nonce = builder.nonce;
        this.deviceId = builder.deviceId;
        this.showLoadingDialog = builder.showLoadingDialog;
        this.pageTitle = builder.pageTitle;
        this.dialogRequired = builder.dialogRequired;
        this.tokenUrl = builder.tokenUrl;
        this.userAgent = builder.userAgent;
        this.extra = builder.extra;
    }

    /**
     * Unset string fields stay null in the built object. The two boolean flags start as true
     * rather than false.
     */
    public static class SNSLoginParameterBuilder {
        private String appId;
        private String redirectUri;
        private String clientId;
        private String scope;
        private String state;
        private String codeChallenge;
        private String nonce;
        private String deviceId;
        /**
         * Defaults to true, so a builder that never calls setShowLoadingDialog produces true;
         * dialogRequired below behaves the same way.
         */
        private boolean showLoadingDialog = true;
        private String pageTitle;
        private boolean dialogRequired = true;
        private String tokenUrl;
        private String userAgent;
        private String extra;

        public SNSLoginParameterBuilder setAppId(String val) {
            appId = val;
            return this;
        }

        public SNSLoginParameterBuilder setRedirectUri(String val) {
            redirectUri = val;
            return this;
        }

        public SNSLoginParameterBuilder setClientId(String val) {
            clientId = val;
            return this;
        }

        public SNSLoginParameterBuilder setScope(String val) {
            scope = val;
            return this;
        }

        public SNSLoginParameterBuilder setState(String val) {
            state = val;
            return this;
        }

        public SNSLoginParameterBuilder setCodeChallenge(String val) {
            codeChallenge = val;
            return this;
        }

        public SNSLoginParameterBuilder setNonce(String val) {
            nonce = val;
            return this;
        }

        public SNSLoginParameterBuilder setDeviceId(String val) {
            deviceId = val;
            return this;
        }

        public SNSLoginParameterBuilder setShowLoadingDialog(boolean val) {
            showLoadingDialog = val;
            return this;
        }

        public SNSLoginParameterBuilder setPageTitle(String val) {
            pageTitle = val;
            return this;
        }

        public SNSLoginParameterBuilder setDialogRequired(boolean val) {
            dialogRequired = val;
            return this;
        }

        public SNSLoginParameterBuilder setTokenUrl(String val) {
            tokenUrl = val;
            return this;
        }

        public SNSLoginParameterBuilder setUserAgent(String val) {
            userAgent = val;
            return this;
        }

        public SNSLoginParameterBuilder setExtra(String val) {
            extra = val;
            return this;
        }

        public SNSLoginParameter build() {
            return new SNSLoginParameter(this);
        }
    }


    /**
     * The order must mirror writeToParcel: eight strings, then pageTitle, then the two flag bytes,
     * then tokenUrl, userAgent and extra. This differs from the declaration order, so a new field
     * must be added at the same position in both methods, or every later read shifts.
     */
    protected SNSLoginParameter(Parcel in) {
        appId = in.readString();
        redirectUri = in.readString();
        clientId = in.readString();
        scope = in.readString();
        state = in.readString();
        codeChallenge = in.readString();
        nonce = in.readString();
        deviceId = in.readString();
        pageTitle = in.readString();
        // Any nonzero byte reads as true. writeToParcel only writes 1 or 0.
        showLoadingDialog = in.readByte() != 0;
        dialogRequired = in.readByte() != 0;
        tokenUrl = in.readString();
        userAgent = in.readString();
        extra = in.readString();
    }

    public static final Creator<SNSLoginParameter> CREATOR = new Creator<SNSLoginParameter>() {
        @Override
        public SNSLoginParameter createFromParcel(Parcel in) {
            return new SNSLoginParameter(in);
        }

        @Override
        public SNSLoginParameter[] newArray(int size) {
            return new SNSLoginParameter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(redirectUri);
        dest.writeString(clientId);
        dest.writeString(scope);
        dest.writeString(state);
        dest.writeString(codeChallenge);
        dest.writeString(nonce);
        dest.writeString(deviceId);
        // pageTitle is written before the two flag bytes even though it is declared between them.
        // The constructor depends on this exact position.
        dest.writeString(pageTitle);
        // Two-state booleans need only two codes: true becomes 1 and false becomes 0. Null is not
        // possible for a primitive.
        dest.writeByte((byte) (showLoadingDialog ? 1 : 0));
        dest.writeByte((byte) (dialogRequired ? 1 : 0));
        // The last three strings come after the flag bytes. Their order here must match the final
        // three reads in the Parcel constructor.
        dest.writeString(tokenUrl);
        dest.writeString(userAgent);
        dest.writeString(extra);
    }
}
