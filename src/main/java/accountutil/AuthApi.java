package accountutil;

import account.binding.AuthTokenException;
import authtoken.AuthToken;

/**
 * The sign-in layer's view of an account's credentials for one service. ApiAdapter converts it to
 * and from AccountManager2.AccountInfo, which has the same calls.
 */
public class AuthApi {

    public interface AuthInfo {
        long getExpireTime();

        boolean isValid();

        int getErrorCode();

        AuthToken getToken() throws AuthTokenException;

        String getAccountName();

        void refresh();

        String getServiceToken();

        String getUserAgent();
    }
}
