package com.xiaomi.accountsdk.account.data;

import android.text.TextUtils;

/**
 * A service token together with its security key, stored in the AccountManager as one string
 * "authToken,security".
 */
public class ExtendedAuthToken {
    private static final String SEPARATOR = ",";

    public final String authToken;
    public final String security;

    private ExtendedAuthToken(String authToken, String security) {
        this.authToken = authToken;
        this.security = security;
    }

    /**
     * Returns null unless the text holds exactly two non-empty parts.
     */
    public static ExtendedAuthToken parse(String plain) {
        if (TextUtils.isEmpty(plain)) {
            return null;
        }
        String[] parts = plain.split(SEPARATOR);
        if (parts.length != 2 || TextUtils.isEmpty(parts[0]) || TextUtils.isEmpty(parts[1])) {
            return null;
        }
        return new ExtendedAuthToken(parts[0], parts[1]);
    }

    /**
     * Returns null when either part is empty.
     */
    public static ExtendedAuthToken build(String authToken, String security) {
        if (TextUtils.isEmpty(authToken) || TextUtils.isEmpty(security)) {
            return null;
        }
        return new ExtendedAuthToken(authToken, security);
    }

    public String toPlain() {
        return authToken + SEPARATOR + security;
    }
}
