/*
 * Holds an immutable description of an app: its id, signature string, platform type and flag bits,
 * built either directly or through the mutable Builder. The constructor rejects a null id or
 * signature. Equality and hashing use the id, signature and platform type but not the flags, so
 * two records that differ only in flags are equal.
 */
package appinfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

public class AppInfo {
    @NonNull
    public final String appId;
    public final int flags;
    public final int platformType;
    @NonNull
    public final String signature;

    /**
     * Fields start at Java defaults (null and 0), so calling build() without setAppId and
     * setSignature throws NullPointerException from the constructor.
     */
    public static final class Builder {
        public String appId;
        public int flags;
        public int platformType;
        public String signature;

        public AppInfo build() {
            // The constructor takes platformType before signature, which is not the order the
            // builder's fields are declared in.
            return new AppInfo(this.appId, this.platformType, this.signature, this.flags);
        }

        public Builder setAppId(@NonNull String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public Builder setPlatformType(int platformType) {
            this.platformType = platformType;
            return this;
        }

        public Builder setSignature(@NonNull String signature) {
            this.signature = signature;
            return this;
        }
    }

    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof AppInfo)) {
            return false;
        }
        AppInfo appInfo = (AppInfo) obj;
        // Flags are left out here and in hashCode, which keeps the two consistent with each other.
        return appInfo.getAppId().equals(this.appId) && appInfo.getSignature().equals(this.signature) && appInfo.getPlatformType() == this.platformType;
    }

    public int hashCode() {
        return Objects.hash(this.appId, this.signature, this.platformType);
    }

    @NonNull
    public String getAppId() {
        return this.appId;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getPlatformType() {
        return this.platformType;
    }

    @NonNull
    public String getSignature() {
        return this.signature;
    }

    @NonNull
    public String toString() {
        // Leaves out the signature and the flags.
        return "appId=" + this.appId + ", platformType=" + this.platformType;
    }

    public AppInfo(@NonNull String appId, int platformType, @NonNull String signature, int flags) {
        Objects.requireNonNull(appId, "appId must not be null");
        Objects.requireNonNull(signature, "signature must not be null");
        this.appId = appId;
        this.platformType = platformType;
        this.signature = signature;
        this.flags = flags;
    }
}
