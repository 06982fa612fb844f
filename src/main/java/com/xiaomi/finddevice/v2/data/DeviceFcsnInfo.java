/*
 * An immutable snapshot of a device's FCSN state: its fid, an on/off status, the open timestamp,
 * the advertising rotation interval, and the key data bundled in FcsnEncryptInfo. toString prints
 * every field, including encryptedRootKey.
 */
package com.xiaomi.finddevice.v2.data;

import android.text.TextUtils;

public class DeviceFcsnInfo {

    public final String fid;

    public final Status fcsnStaus;

    public final long openFcsnTs;

    public final long advRotatingInterval;

    public final FcsnEncryptInfo fcsnEncryptInfo;

    public DeviceFcsnInfo(String fid, Status fcsnStaus, long openFcsnTs, long advRotatingInterval, FcsnEncryptInfo fcsnEncryptInfo) {
        this.fid = fid;
        this.fcsnStaus = fcsnStaus;
        this.openFcsnTs = openFcsnTs;
        this.advRotatingInterval = advRotatingInterval;
        this.fcsnEncryptInfo = fcsnEncryptInfo;
    }

    @Override
    public String toString() {
        return "DeviceFcsnInfo{" +
                "fid='" + fid + '\'' +
                ", fcsnStaus=" + fcsnStaus +
                ", openFcsnTs=" + openFcsnTs +
                ", advRotatingInterval=" + advRotatingInterval +
                ", fcsnEncryptInfo=" + fcsnEncryptInfo +
                '}';
    }

    public enum Status {
        ON("on"), OFF("off");

        public final String status;

        Status(String status) {
            this.status = status;
        }

        /**
         * Matching is exact and case-sensitive, and anything else, including null, falls back to
         * OFF. For example, "on" gives ON but "On" gives OFF.
         */
        public static Status create(String value) {
            for(Status status : Status.values()) {
                if (TextUtils.equals(value, status.status)) {
                    return status;
                }
            }
            return Status.OFF;
        }
    }

    public static class FcsnEncryptInfo {
        public final long appKeyVersion;
        public final String encryptedRootKey;

        /**
         * Neither field is checked, so a null key or any version number is stored exactly as
         * given.
         */
        public FcsnEncryptInfo(long appKeyVersion, String encryptedRootKey) {
            this.appKeyVersion = appKeyVersion;
            this.encryptedRootKey = encryptedRootKey;
        }

        @Override
        public String toString() {
            return "FcsnEncryptInfo{" +
                    "appKeyVersion='" + appKeyVersion + '\'' +
                    ", encryptedRootKey='" + encryptedRootKey + '\'' +
                    '}';
        }
    }
}
