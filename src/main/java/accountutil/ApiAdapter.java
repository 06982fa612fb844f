/*
 * Converts between the AuthApi.AuthInfo and AccountManager2.AccountInfo interfaces, which share
 * the same eight methods, by returning anonymous wrappers that capture the source object and
 * forward each call to it. The wrappers cache nothing, so every getter reads the wrapped object
 * live and refresh acts on it directly. Converting a wrapper back wraps it again instead of
 * returning the original, adding one forwarding layer per conversion.
 */
package accountutil;

import account.binding.AuthTokenException;
import auth.AuthToken;

public class ApiAdapter {

    // Wraps an AccountInfo as an AuthInfo, delegating every call.
    public static AuthApi.AuthInfo toAuthInfo(final AccountManager2.AccountInfo info) {
        // The captured info is not checked here, so a null argument only fails with
        // NullPointerException when a method of the wrapper is first called.
        return new AuthApi.AuthInfo() {

            @Override
            public long getExpireTime() {
                return info.getExpireTime();
            }

            @Override
            public boolean isValid() {
                return info.isValid();
            }

            @Override
            public int getErrorCode() {
                return info.getErrorCode();
            }

            @Override
            public AuthToken getToken() throws AuthTokenException {
                // AuthTokenException from the wrapped object passes through unchanged.
                return info.getToken();
            }

            @Override
            public String getAccountName() {
                return info.getAccountName();
            }

            @Override
            public void refresh() {
                info.refresh();
            }

            @Override
            public String getServiceToken() {
                return info.getServiceToken();
            }

            @Override
            public String getUserAgent() {
                return info.getUserAgent();
            }

        };

    }

    // Wraps an AuthInfo as an AccountInfo, delegating every call.
    public static AccountManager2.AccountInfo toAccountInfo(final AuthApi.AuthInfo info) {
        return new AccountManager2.AccountInfo() {
            @Override
            public long getExpireTime() {
                return info.getExpireTime();
            }

            @Override
            public boolean isValid() {
                return info.isValid();
            }

            @Override
            public int getErrorCode() {
                return info.getErrorCode();
            }

            @Override
            public AuthToken getToken() throws AuthTokenException {
                return info.getToken();
            }

            @Override
            public String getAccountName() {
                return info.getAccountName();
            }

            @Override
            public void refresh() {
                // Because no values are copied, getters called after refresh see whatever the
                // wrapped object now reports.
                info.refresh();
            }

            @Override
            public String getServiceToken() {
                return info.getServiceToken();
            }

            @Override
            public String getUserAgent() {
                return info.getUserAgent();
            }
        };
    }
}
