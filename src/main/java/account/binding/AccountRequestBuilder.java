/*
 * Contract for supplying per-request account parameters: build yields a RequestParams, which
 * RequestBuilderCompat wraps as a token session for request metadata, account lookup and
 * invalidation, and token retrieval either directly or through a service binder.
 */
package account.binding;

import android.accounts.Account;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

public interface AccountRequestBuilder {

    RequestParams build();

    interface RequestParams {
        long getRequestTime();

        boolean needsAuth();

        int getVersion();

        String getServiceToken(Context context) throws AuthTokenException;

        Account getAccount(Context context);

        void invalidateAccount(Context context);

        String getUserAgent();

        String requestTokenFromBinder(Context context, IBinder binder, Account account) throws RemoteException;
    }
}
