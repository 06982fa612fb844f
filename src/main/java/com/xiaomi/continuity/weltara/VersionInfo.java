package com.xiaomi.continuity.weltara;

import g.o0_2;

import java.util.Objects;

/**
 * Version pair; the name is required non-null and both fields are final.
 */
public class VersionInfo {
    public final int versionCode;
    @o0_2
    public final String versionName;

    public VersionInfo(int versionCode, @o0_2 String versionName) {
        // Fails fast with NullPointerException on a null name.
        this.versionName = Objects.requireNonNull(versionName);
        this.versionCode = versionCode;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    @o0_2
    public String getVersionName() {
        return this.versionName;
    }

    @Override
    @o0_2
    public String toString() {
        return "VersionName: " + this.versionName + " VersionCode: " + this.versionCode;
    }
}
