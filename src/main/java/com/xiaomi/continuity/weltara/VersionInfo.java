/*
 * Immutable pair of an int version code and a non-null version name, printed as "VersionName: 1.0
 * VersionCode: 3" for name "1.0" and code 3.
 */
package com.xiaomi.continuity.weltara;

import androidx.annotation.NonNull;

import java.util.Objects;

public class VersionInfo {
    public final int versionCode;
    @NonNull
    public final String versionName;

    public VersionInfo(int versionCode, @NonNull String versionName) {
        // A null name throws NullPointerException here, so the field is never null.
        this.versionName = Objects.requireNonNull(versionName);
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    @NonNull
    public String getVersionName() {
        return this.versionName;
    }

    @Override
    @NonNull
    public String toString() {
        return "VersionName: " + this.versionName + " VersionCode: " + this.versionCode;
    }
}
