package auth;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;

/**
 * A service token and the secret that goes with it, as the account manager hands them out in one
 * string "authToken,secret" (see ExtendedAuthToken). Used by the cloud upload requests.
 */
public class AuthToken {
    public final String authToken;
    public final String secret;

    public AuthToken(String authToken, String secret) {
        this.authToken = authToken;
        this.secret = secret;
    }

    /** Null unless plain holds exactly two non-empty parts. */
    public static AuthToken parse(String plain) {
        ExtendedAuthToken token = ExtendedAuthToken.parse(plain);
        return token == null ? null : new AuthToken(token.authToken, token.security);
    }
}
