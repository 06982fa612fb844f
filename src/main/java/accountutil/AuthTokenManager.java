package accountutil;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import account.binding.AuthTokenException;
import auth.AuthToken;

/**
 * The service token of the signed-in Xiaomi account, kept by the host's AccountManager under
 * {@link AccountManager2#SERVICE_ID}. Fetching blocks on AccountManager, so it must not run on the
 * main thread.
 */
public class AuthTokenManager {
    private static final AuthTokenManager INSTANCE = new AuthTokenManager();

    /**
     * One request's view of the account: its time, whether it needs the token, and the token.
     */
    public interface TokenSession {
        long getRequestTime();

        boolean needsAuth();

        int getVersion();

        String getAccountName();

        String getUserAgent();

        String fetchAccountToken();

        AuthToken getAuthToken() throws AuthTokenException;

        void invalidateAccount();
    }

    private AuthTokenManager() {
    }

    public static AuthTokenManager getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return AccountManager2.getContext();
    }

    public static String getUserAgent() {
        return AccountManager2.getUserAgent();
    }

    /**
     * Drops the cached service token and fetches a new one.
     */
    public void refreshToken() throws AuthTokenException {
        Account account = requireAccount();
        AccountManager am = AccountManager.get(getContext());
        String cached = am.peekAuthToken(account, AccountManager2.SERVICE_ID);
        if (cached != null) {
            am.invalidateAuthToken(account.type, cached);
        }
        fetchToken(am, account);
    }

    /**
     * Succeeds when the account holds a service token, fetching one if none is cached.
     */
    public void checkToken() throws AuthTokenException {
        Account account = requireAccount();
        AccountManager am = AccountManager.get(getContext());
        if (TextUtils.isEmpty(am.peekAuthToken(account, AccountManager2.SERVICE_ID))) {
            fetchToken(am, account);
        }
    }

    private static Account requireAccount() throws AuthTokenException {
        if (getContext() == null) {
            throw new AuthTokenException("AccountManager2 is not initialised");
        }
        Account account = AccountManager2.getAccount();
        if (account == null) {
            throw new AuthTokenException("no Xiaomi account");
        }
        return account;
    }

    private static String fetchToken(AccountManager am, Account account) throws AuthTokenException {
        try {
            String token = am.blockingGetAuthToken(account, AccountManager2.SERVICE_ID, true);
            if (TextUtils.isEmpty(token)) {
                throw new AuthTokenException("no service token for " + AccountManager2.SERVICE_ID);
            }
            return token;
        } catch (OperationCanceledException | AuthenticatorException | IOException e) {
            throw new AuthTokenException("get service token failed", e);
        }
    }
}
