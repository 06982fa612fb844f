/*
 * Adds account and device identity to outgoing cloud requests by writing query parameters and a
 * Cookie header into maps the caller supplies. SecurityManager holds the context, an optional
 * credential provider and a remote account service that it binds lazily. Each SecurityContext it
 * creates caches the account and device credential for one request flow and routes calls to the
 * private helpers. Account signing blocks in waitMiAccountService until onServiceConnected has
 * stored the binder and signalled the shared condition. Device signing signs the upper-cased
 * method, the uri and the sorted "cloudsp_" parameters, then adds the hex signature.
 */
package com.xiaomi.finddevice.v2.net;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserManager;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.IXiaomiAccountService;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.common.util.KeyTool;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.IDeviceCredential;
import com.xiaomi.finddevice.v2.IDeviceCredentialProvider;

import account.auth.FindService;

import finddevice.ServiceClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import miui.cloud.common.XLogger;

/**
 * The instance is itself the ServiceConnection passed to bindService, so the bind callbacks update
 * the same fields that waiting callers read under the lock.
 */
public class SecurityManager implements ServiceConnection {

    private Context mCtx;
    /**
     * Guards mMiAccountService and mMiAccountServiceRequested, which the bind callbacks and
     * waiting callers touch from different threads.
     */
    private ReentrantLock mAccountSeviceLock = new ReentrantLock();
    /**
     * Awaited in waitMiAccountService and signalled by onServiceConnected once the binder is
     * available.
     */
    private Condition mAccountServiceCondition = mAccountSeviceLock.newCondition();
    /**
     * Null until the service connects, and null again after a disconnect.
     */
    private IXiaomiAccountService mMiAccountService = null;
    /**
     * May be null; getDeviceCredentialProvider then falls back to the device-type factory.
     */
    private IDeviceCredentialProvider mDeviceCredentialProvider;

    /**
     * Set by the first caller that binds, so concurrent callers wait instead of binding again;
     * cleared when binding fails or the service disconnects.
     */
    private boolean mMiAccountServiceRequested = false;

    private SecurityManager(Context ctx, IDeviceCredentialProvider deviceCredentialProvider) {
        mCtx = ctx;
        mDeviceCredentialProvider = deviceCredentialProvider;
    }

    /**
     * Returns a new instance on each call, so each caller owns its own binding and must call
     * release on that instance.
     */
    public static SecurityManager obtain(Context ctx, IDeviceCredentialProvider deviceCredentialProvider) {
        return new SecurityManager(ctx, deviceCredentialProvider);
    }

    /**
     * Unbinds only when a bind was requested, since Android throws IllegalArgumentException when
     * unbinding a connection that is not bound.
     */
    public void release() {
        try {
            mAccountSeviceLock.lock();
            if (mMiAccountServiceRequested) {
                mCtx.unbindService(this);
            }
        } finally {
            mAccountSeviceLock.unlock();
        }
    }

    /**
     * A new context starts with empty caches, so its account and credential are looked up again on
     * first use.
     */
    public SecurityContext newSecurityContext() {
        return new SecurityContext();
    }

    /**
     * Considers only the first account of the type; an account with an empty name counts as no
     * account and yields null.
     */
    private Account getXiaomiAccountInner() {
        AccountManager accountManager = AccountManager.get(mCtx);
        Account[] accounts = accountManager.getAccountsByType("com.xiaomi");
        if (accounts.length > 0) {
            Account account = accounts[0];
            if (!TextUtils.isEmpty(account.name)) {
                return account;
            }
        }
        return null;
    }

    private IDeviceCredential getDeviceCredentialInner() throws MTService.MTServiceNotAvailableException,
            InterruptedException, IRequestManager.BadResponseException, IRequestManager.RequestException,
            IRequestManager.RequestPrepareException, IRequestManager.OperationFailedException, IOException {
        // The provider reports its failures with the cloud client's exception types; they are
        // turned into the ones this request layer declares.
        try {
            // The provider is resolved on every call, but SecurityContext caches the credential,
            // so this normally runs once per context.
            return getDeviceCredentialProvider().get(mCtx);
        } catch (FindService.RequestException e) {
            throw new IRequestManager.RequestPrepareException(e);
        } catch (FindService.HttpException e) {
            throw new IRequestManager.RequestException(e);
        } catch (FindService.ResponseException e) {
            throw new IRequestManager.BadResponseException(e.getMessage(), e.response);
        } catch (FindService.ApiException e) {
            throw new IRequestManager.OperationFailedException(e.getMessage(), e.response, e.retryAfter);
        } catch (ServiceClient.ServiceException e) {
            throw new MTService.MTServiceNotAvailableException(e);
        }
    }

    /**
     * Fetches the auth token, which can block up to 30 seconds, then the encrypted user id, which
     * blocks until the account service connects. Both userId parameters get the plain account
     * name, while the cookie carries the token and the encrypted id.
     */
    private ExtendedAuthToken passportSignInner(Account account, String method, String uri,
                                                Map<String, String> queryParams, Map<String, List<String>> headers)
            throws SecurityManager.AccountException, InterruptedException, IOException {
        ExtendedAuthToken authToken = null;
        String cUserId = null;
        authToken = getAuthToken(account);
        cUserId = getEncryptedAccountName(account);
        queryParams.put("cloudsp_userId", account.name);
        queryParams.put("userId", account.name);

        StringBuilder newCookieValue = new StringBuilder();
        newCookieValue.append("serviceToken=" + authToken.authToken);
        newCookieValue.append(";cUserId=" + cUserId);

        // An existing Cookie list is extended in place, so it must be mutable; otherwise a new
        // list is stored. For example, empty headers end as Cookie: ["serviceToken=T;cUserId=C"],
        // while an existing list gains that string as an extra entry.
        boolean isNewCookieHeaderValue = false;
        List<String> cookieHeaderValue = headers.get("Cookie");
        if (cookieHeaderValue == null) {
            cookieHeaderValue = new ArrayList<String>();
            isNewCookieHeaderValue = true;
        }
        cookieHeaderValue.add(newCookieValue.toString());
        if (isNewCookieHeaderValue) {
            headers.put("Cookie", cookieHeaderValue);
        }
        return authToken;
    }

    /**
     * Identifies the account by name only, with no token, no remote service and no user-unlock
     * check.
     */
    private void passportMarkInner(Account account, String method, String uri,
                                   Map<String, String> queryParams, Map<String, List<String>> headers) {
        String cUserId = account.name;
        queryParams.put("cloudsp_userId", cUserId);
        queryParams.put("userId", cUserId);
    }

    /**
     * The fid is put into queryParams before sorting, so it is part of the signed text. For
     * example, method "get", uri "/a" and params {cloudsp_userId=u, x=1} give
     * "GET&/a&cloudsp_fid=f&cloudsp_userId=u"; x is skipped because it lacks the prefix. Values
     * are concatenated as they are, with no encoding.
     */
    private String deviceSignInner(IDeviceCredential credential, String method, String uri,
                                   Map<String, String> queryParams, Map<String, List<String>> headers)
            throws NullDeviceCredentialException, MTService.MTServiceNotAvailableException {
        String fId = getFIdOrThrow(credential);
        queryParams.put("cloudsp_fid", fId);

        // Signed text: METHOD&uri followed by the sorted "cloudsp_" parameters
        StringBuilder finalConcatenatedString = new StringBuilder();
        method = method.toUpperCase();
        finalConcatenatedString.append(method + "&" + uri);
        // A sorted copy makes the signed text independent of the caller's map order and leaves the
        // caller's map order unchanged.
        Map<String, String> sortedQueryParams = new TreeMap<>(queryParams);
        for (Map.Entry<String, String> entry : sortedQueryParams.entrySet()) {
            if (!entry.getKey().startsWith("cloudsp_")) continue;
            finalConcatenatedString
                    .append("&" + entry.getKey() + "=" + entry.getValue());
        }
        byte[] sign = null;
        try {
            sign = credential.sign(finalConcatenatedString.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this branch is not expected to
            // run.
            throw new RuntimeException("UTF-8 not supported?", e);
        } catch (ServiceClient.ServiceException e) {
            throw new MTService.MTServiceNotAvailableException(e);
        }
        // The signature is added after the signed text is built, so it is not part of what it
        // signs.
        queryParams.put("cloudp_sign", KeyTool.byteArrayToHex(sign).toLowerCase());
        return fId;
    }

    private String deviceMarkInner(IDeviceCredential credential, String method, String uri,
                                   Map<String, String> queryParams, Map<String, List<String>> headers)
            throws NullDeviceCredentialException, MTService.MTServiceNotAvailableException {
        // Adds the fid without signing anything, for requests that only need to name the device.
        String fid = getFIdOrThrow(credential);
        queryParams.put("cloudsp_fid", fid);
        return fid;
    }

    /**
     * Wraps the credential's service failure as the service-unavailable exception the callers
     * declare.
     */
    private static String getFIdOrThrow(IDeviceCredential credential)
            throws MTService.MTServiceNotAvailableException {
        try {
            return credential.getFId();
        } catch (ServiceClient.ServiceException e) {
            throw new MTService.MTServiceNotAvailableException(e);
        }
    }

    /**
     * Invalidating the cached token makes the next getAuthToken call fetch a fresh one instead of
     * returning the same value.
     */
    private void invalidateAccountAuthTokenInner(ExtendedAuthToken token) {
        AccountManager mgr = AccountManager.get(mCtx);
        mgr.invalidateAuthToken("com.xiaomi", "" + token.toPlain());
    }

    /**
     * Blocks with no timeout until the account service is connected or the thread is interrupted;
     * a remote failure becomes AccountException.
     */
    private String getEncryptedAccountName(Account account) throws AccountException,
            InterruptedException {
        IXiaomiAccountService accountService = waitMiAccountService();
        try {
            return "" + accountService.getEncryptedUserId(account);
        } catch (RemoteException e) {
            throw new AccountException("Get encrypted user id falied. ", e);
        }
    }

    /**
     * With notifyAuthFailure set to true, a token that needs user interaction yields a bundle
     * without KEY_AUTHTOKEN, which this method reports as the empty-token AccountException. A
     * token that ExtendedAuthToken cannot parse fails the same way.
     */
    private ExtendedAuthToken getAuthToken(Account account) throws AccountException, IOException {
        try {
            AccountManager mgr = AccountManager.get(mCtx);
            AccountManagerFuture<Bundle> future = mgr.getAuthToken(account,
                    "micloudfind", true, null, null);
            // Waits at most 30 seconds; on timeout getResult throws OperationCanceledException,
            // which is wrapped below.
            Bundle result = future.getResult(30, TimeUnit.SECONDS);
            String authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
            if (TextUtils.isEmpty(authToken))
                throw new AccountException("NULL auth token returned. ");
            ExtendedAuthToken authTokenAttrs =
                    ExtendedAuthToken.parse(authToken);
            if (authTokenAttrs == null)
                throw new AccountException("Bad auth token " + authToken + ". ");
            return authTokenAttrs;
        } catch (IOException e) {
            XLogger.loge("Failed to get auth token, caused by IOException. ");
            throw e;
        } catch (OperationCanceledException e) {
            throw new AccountException("Get auth token failed. ", e);
        } catch (AuthenticatorException e) {
            throw new AccountException("Get auth token failed. ", e);
        } catch (NullPointerException e) {
            throw new AccountException("Get auth token failed. ", e);
        }
    }

    /**
     * The loop rechecks after each wake, which covers spurious wakeups. Only the caller that sets
     * the requested flag binds, and the others go straight to await. await releases the lock so
     * onServiceConnected can take it.
     */
    private IXiaomiAccountService waitMiAccountService() throws AccountException, InterruptedException {
        try {
            mAccountSeviceLock.lock();
            while (true) {
                if (mMiAccountService != null)
                    return mMiAccountService;
                if (!mMiAccountServiceRequested) {
                    mMiAccountServiceRequested = true;
                    XLogger.log("Connecting to account service");
                    Intent service = new Intent("com.xiaomi.account.action.BIND_XIAOMI_ACCOUNT_SERVICE");
                    Intent serviceForLp = new Intent("android.intent.action.BIND_XIAOMI_ACCOUNT_SERVICE");
                    service.setPackage("com.xiaomi.account");
                    serviceForLp.setPackage("com.xiaomi.account");
                    // The second intent action is tried only when the first bind fails; an
                    // exception is thrown only when both fail, clearing the requested flag so a
                    // later call binds again.
                    if (!mCtx.bindService(service, this, Context.BIND_AUTO_CREATE)
                            && !mCtx.bindService(serviceForLp, this, Context.BIND_AUTO_CREATE)) {
                        mMiAccountServiceRequested = false;
                        throw new AccountException("Unable to bind to the account service. ");
                    }
                }
                // There is no timeout here, so a service that never connects leaves the caller
                // blocked until it is interrupted.
                mAccountServiceCondition.await();
            }
        } finally {
            mAccountSeviceLock.unlock();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            mAccountSeviceLock.lock();
            XLogger.log("Connected to account service");
            // signalAll wakes every waiting caller, because several threads may be blocked in
            // waitMiAccountService at once.
            mMiAccountService = IXiaomiAccountService.Stub.asInterface(service);
            mAccountServiceCondition.signalAll();
        } finally {
            mAccountSeviceLock.unlock();
        }
    }

    /**
     * Clearing both fields and unbinding means the next waitMiAccountService binds again, and a
     * later release call does not unbind a second time.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        try {
            mAccountSeviceLock.lock();
            XLogger.log("Account service disconnected. ");
            mMiAccountService = null;
            mMiAccountServiceRequested = false;
            mCtx.unbindService(this);
        } finally {
            mAccountSeviceLock.unlock();
        }
    }

    /**
     * The factory result is not stored, so with no injected provider each call asks the factory
     * again.
     */
    private IDeviceCredentialProvider getDeviceCredentialProvider() {
        if (mDeviceCredentialProvider != null) return mDeviceCredentialProvider;
        return DeviceTypeBasedFactory.getDeviceCredentialManager(mCtx);
    }

    /**
     * The one-element arrays separate "not looked up yet" (null array) from "looked up and got
     * null" (array holding null), so a missing account or credential is looked up only once per
     * context.
     */
    public class SecurityContext {
        private Account[] mAccount;
        private IDeviceCredential[] mDeviceCredential;
        private ExtendedAuthToken mLastUsedAuthToken;

        public Account getXiaomiAccount() {
            // If the lookup throws, the array stays null and the next call tries again.
            if (mAccount == null)
                mAccount = new Account[] { getXiaomiAccountInner() };
            return mAccount[0];
        }

        public IDeviceCredential getDeviceCredential() throws MTService.MTServiceNotAvailableException,
                InterruptedException, IRequestManager.BadResponseException, IRequestManager.RequestException,
                IRequestManager.RequestPrepareException, IRequestManager.OperationFailedException, IOException {
            // A thrown exception leaves the cache empty, so a failed lookup is retried on the next
            // call, while a null result is cached.
            if (mDeviceCredential == null) {
                mDeviceCredential = new IDeviceCredential[] { getDeviceCredentialInner() };
            }
            return mDeviceCredential[0];
        }

        /**
         * @return the account name
         */
        public String passportSign(String method, String uri, Map<String, String> queryParams, Map<String, List<String>> headers)
                throws AccountException, InterruptedException, IOException {
            // Requires an unlocked user before the token lookup starts; the token used is kept so
            // invalidateAccountAuthToken can discard it after the server rejects it.
            UserManager um = UserManager.get(mCtx);
            if (!um.isUserUnlocked())
                throw new AccountException("Account service unavailable before user unlocked. ");
            Account account = getXiaomiAccount();
            if (account == null) {
                throw new AccountException("No account. ");
            }
            mLastUsedAuthToken = passportSignInner(account, method, uri, queryParams, headers);
            return account.name;
        }

        /**
         * @return the account name, null if there is no account
         */
        public String passportMarkIfPossible(String method, String uri, Map<String, String> queryParams, Map<String, List<String>> headers) {
            Account account = getXiaomiAccount();
            if (account == null) {
                return null;
            }
            passportMarkInner(account, method, uri, queryParams, headers);
            return account.name;
        }

        /**
         * @return fId
         */
        public String deviceSign(String method, String uri, Map<String, String> queryParams, Map<String, List<String>> headers)
                throws MTService.MTServiceNotAvailableException, InterruptedException, IRequestManager.BadResponseException,
                IRequestManager.RequestException, IRequestManager.RequestPrepareException, IRequestManager.OperationFailedException,
                IOException, NullDeviceCredentialException {
            // A null credential, whether new or cached from an earlier call, is reported as
            // NullDeviceCredentialException rather than passed to deviceSignInner.
            IDeviceCredential credential = getDeviceCredential();
            if (credential == null)
                throw new NullDeviceCredentialException();
            return deviceSignInner(credential, method, uri, queryParams, headers);
        }

        /**
         * @return fId
         */
        public String deviceMark(String method, String uri, Map<String, String> queryParams, Map<String, List<String>> headers)
                throws MTService.MTServiceNotAvailableException, InterruptedException, IRequestManager.BadResponseException,
                IRequestManager.RequestException, IRequestManager.RequestPrepareException, IRequestManager.OperationFailedException,
                IOException, NullDeviceCredentialException {
            // Same credential handling as deviceSign, but only the fid parameter is added and
            // nothing is signed.
            IDeviceCredential credential = getDeviceCredential();
            if (credential == null)
                throw new NullDeviceCredentialException();
            return deviceMarkInner(credential, method, uri, queryParams, headers);
        }

        /**
         * Does nothing while the user is locked or when this context has not signed with a token;
         * the stored token is not cleared afterwards.
         */
        public void invalidateAccountAuthToken() {
            UserManager um = UserManager.get(mCtx);
            if (!um.isUserUnlocked()) {
                XLogger.logd("no need invalidateAccountAuthToken while user locked");
                return;
            }
            if (mLastUsedAuthToken != null) {
                invalidateAccountAuthTokenInner(mLastUsedAuthToken);
            }
        }

        public void markDeviceSignError() {
            // Reads only the cached credential, so it never triggers a lookup; if no credential
            // was loaded, nothing is reported.
            IDeviceCredential credential = mDeviceCredential != null ? mDeviceCredential[0] : null;
            if (credential != null) {
                credential.onSignError();
            }
        }
    }

    /**
     * Raised for a locked user, a missing account, a failed service bind, a remote failure, and
     * token lookups that fail, time out or return an empty or unparsable token.
     */
    public static class AccountException extends Exception {
        public AccountException(String message) {
            super(message);
        }

        public AccountException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Raised by deviceSign and deviceMark when the provider returned no credential.
     */
    public static class NullDeviceCredentialException extends Exception {
        public NullDeviceCredentialException() {
            super();
        }

        public NullDeviceCredentialException(String message) {
            super(message);
        }
    }
}
