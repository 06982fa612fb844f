/*
 * Immutable pair of signing-certificate digests, made only through Builder; equals and hashCode
 * both use the two fields, so it can serve as a map key or set member.
 */
package com.xiaomi.finddevice.v2.data;

import java.util.Objects;

/**
 * Digests of an app's signing certificate: SHA-1 and MD5, as hex strings. Two values are equal
 * only when both digests match exactly (case included).
 */
public class AppSignatureHash {
    public final String sha1;
    public final String md5;

    private AppSignatureHash(Builder builder) {
        this.sha1 = builder.sha1;
        this.md5 = builder.md5;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppSignatureHash)) {
            return false;
        }
        AppSignatureHash that = (AppSignatureHash) o;
        // Objects.equals lets either digest be null: two values with the same sha1 and both md5
        // null are equal.
        return Objects.equals(sha1, that.sha1) && Objects.equals(md5, that.md5);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sha1, md5);
    }

    @Override
    public String toString() {
        return "AppSignatureHash{sha1=" + sha1 + ", md5=" + md5 + '}';
    }

    public static class Builder {
        private String sha1;
        private String md5;

        public Builder sha1(String sha1) {
            this.sha1 = sha1;
            return this;
        }

        public Builder md5(String md5) {
            this.md5 = md5;
            return this;
        }

        /**
         * Fields never set stay null; the builder keeps its values, so later builds give equal
         * copies.
         */
        public AppSignatureHash build() {
            return new AppSignatureHash(this);
        }
    }
}
