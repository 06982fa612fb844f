/*
 * Adapts the pluggable AccountRequestBuilder to AuthTokenManager's TokenSession interface.
 * buildRequestCompat asks the static builder for fresh params on each call and wraps them in
 * RequestParamsAdapter. The adapter forwards each getter to those params, passing
 * AuthTokenManager's context where one is needed. Account tokens come from AccountTokenTask, which
 * binds through AccountBinder and then asks the params to read the token from the returned binder.
 */
package account.binding;

import android.accounts.Account;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import accountutil.AuthTokenManager;

import auth.AuthToken;

import net.task.BinderTask;

public class RequestBuilderCompat {
    public static final String TAG = "RequestEvnBuilderCompat";
    /**
     * Starts as EmptyRequestBuilder, so sessions are null until setRequestBuilder installs a real
     * builder.
     */
    public static AccountRequestBuilder requestBuilder;

    static {
        requestBuilder = new EmptyRequestBuilder();
    }

    public static AuthTokenManager.TokenSession buildRequestCompat() {
        AccountRequestBuilder.RequestParams result = requestBuilder.build();
        // A null RequestParams yields a null session rather than an adapter wrapping null.
        return result == null ? null : new RequestParamsAdapter(result);
    }

    public static void setRequestBuilder(AccountRequestBuilder builder) {
        requestBuilder = builder;
    }

    public static class RequestParamsAdapter implements AuthTokenManager.TokenSession {
        public final AccountRequestBuilder.RequestParams params;

        @Override
        public long getRequestTime() {
            return this.params.getRequestTime();
        }

        @Override
        public boolean needsAuth() {
            return this.params.needsAuth();
        }

        @Override
        public int getVersion() {
            return this.params.getVersion();
        }

        @Override
        public String getAccountName() {
            // The account is looked up again on every call, so the name follows the current
            // account and is null when none exists.
            Account account = this.params.getAccount(AuthTokenManager.getContext());
            return account == null ? null : account.name;
        }

        @Override
        public String getUserAgent() {
            return this.params.getUserAgent();
        }

        @Override
        public String fetchAccountToken() {
            Account account = this.params.getAccount(AuthTokenManager.getContext());
            // With no account this returns null without binding. Otherwise the looked-up account
            // goes to the task, so the binder query uses that same account.
            return account == null ? null : new AccountTokenTask(this, AuthTokenManager.getContext(), account).execute();
        }

        @Override
        public AuthToken getAuthToken() throws AuthTokenException {
            String token = this.params.getServiceToken(AuthTokenManager.getContext());
            // An AuthTokenException from getServiceToken propagates, and a null token yields null
            // instead of being parsed.
            return token == null ? null : AuthToken.parse(token);
        }

        @Override
        public void invalidateAccount() {
            this.params.invalidateAccount(AuthTokenManager.getContext());
        }

        public RequestParamsAdapter(AccountRequestBuilder.RequestParams params) {
            this.params = params;
        }

        // Binds the account service and asks it for a token for the given account
        public static class AccountTokenTask extends BinderTask<String> {
            public final RequestParamsAdapter outer;
            public final Account account;

            @Override
            public boolean bind(Context context, ServiceConnection conn) {
                // Binding goes through AccountBinder's current strategy, so under the default
                // no-op strategy the bind reports false.
                return AccountBinder.bindAccountService(context, conn);
            }

            @Override
            public String onBinder(IBinder binder) throws RemoteException {
                return this.outer.params.requestTokenFromBinder(AuthTokenManager.getContext(), binder, this.account);
            }

            public AccountTokenTask(RequestParamsAdapter outer, Context context, Account account) {
                super(context);
                this.outer = outer;
                this.account = account;
            }
        }
    }
}
