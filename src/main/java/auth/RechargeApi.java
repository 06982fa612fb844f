/*
 * Sends HTTP requests to the recharge web service through one shared OkHttp client whose cookie
 * jar carries the account's user id and service token. sendRequest rejects bad input, overseas
 * servers and logged-out accounts, installs the cookies when loggedIn is false, builds a GET or
 * POST request and reports the outcome through the ResultCallback. When no token is stored or the
 * server answers 401, refreshServiceToken asks the account bridge for a new token, saves it and
 * clears loggedIn so the next sendRequest rebuilds the cookies. The loggedIn flag is guarded by
 * the static LOCK, and refreshing by refreshLock, so a refresh is not started while one is marked
 * in progress.
 */
package auth;

import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.smarthome.core.entity.account.RefreshServiceTokenResult;
import com.xiaomi.smarthome.core.entity.net.NetError;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.core.entity.net.NetResult;
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

import java.io.IOException;
import java.net.CookieManager;
import java.util.concurrent.TimeUnit;

import errors.ErrorCode2;
import login.AccountManager2;
import jp.CookieUtils;
import app.settings.CountryInfoManager;
import app.server.ServerRegions;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import app.json.HttpParamUtils;
import app.util4.ErrorMessageUtils;
import net.dalsalio.AccountBridge;
import app.net.ResultCallback;
import app.net.WeakCall;

/**
 * mirecharge平台api.
 */
public class RechargeApi {
    public static final String TAG = "MiRechargeApi";

    public static final String BASE_URL = "https://web.recharge.mipay.com";

    /**
     * Volatile is needed by the double-checked locking in getInstance so another thread never sees
     * a partly constructed object.
     */
    public static volatile RechargeApi instance;
    /**
     * Guards both singleton creation and every read and write of loggedIn.
     */
    public static Object LOCK = new Object();

    /**
     * Reloaded from the account manager each time cookies are set up; its domain becomes the
     * serviceToken cookie's domain.
     */
    public MiServiceTokenInfo serviceTokenInfo;
    public OkHttpClient httpClient;
    /**
     * Backs the client's cookie jar, so cookies added here are sent with every request made
     * through httpClient.
     */
    public CookieManager cookieManager;
    /**
     * True once the user id and token cookies are installed; false makes the next sendRequest
     * reload the token and rewrite them.
     */
    public boolean loggedIn = false;
    public Object refreshLock = new Object();
    /**
     * True from the start of a refresh until its callback runs or the request throws.
     */
    public boolean refreshing = false;

    public RechargeApi() {
        this.cookieManager = new CookieManager();
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .cookieJar(new JavaNetCookieJar(this.cookieManager))
                .build();
    }

    public static RechargeApi getInstance() {
        if (null == instance)
            synchronized (LOCK) {
                if (null == instance) {
                    instance = new RechargeApi();
                }
            }
        return instance;
    }

    public final String buildUrl(NetRequest netRequest) {
        String url = BASE_URL + netRequest.getPath();
        return url;
    }

    public final void logout() {
        setLoggedIn(false);
    }

    public boolean isLoggedIn() {
        synchronized (LOCK) {
            return this.loggedIn;
        }
    }

    public final void refreshServiceToken() {
        String userId = AccountManager2.getInstance().getUserId();
        boolean invalidPassTokenFlag = AccountManager2.getInstance().isPassTokenInvalid();
        String passtoken = AccountManager2.getInstance().getPassToken();
        // Check and set happen under one lock so two concurrent triggers, such as two 401
        // responses, start only one refresh.
        synchronized (refreshLock) {
            if (refreshing) {
                return;
            }
            refreshing = true;
        }
        try {
            // With an invalid pass token the stored service token is dropped before a new one is
            // requested.
            if (invalidPassTokenFlag) {
                AccountManager2.getInstance().invalidateServiceToken("mipaycom");
            }
            AccountBridge.getInstance().requestAccount("mipaycom", userId, invalidPassTokenFlag, passtoken, new ResultCallback<Bundle, com.xiaomi.smarthome.core.entity.Error>() {
                @Override
                public void onSuccess(Bundle bundle) {
                    synchronized (refreshLock) {
                        refreshing = false;
                    }
                    // The class loader must be set before getParcelable or the bundle cannot
                    // unmarshal RefreshServiceTokenResult.
                    bundle.setClassLoader(RefreshServiceTokenResult.class.getClassLoader());
                    RefreshServiceTokenResult tokenResult = bundle.getParcelable("result");
                    AccountManager2.getInstance().saveServiceToken("mipaycom", tokenResult.serviceToken, tokenResult.cUserId, tokenResult.ssecurity, "web.recharge.pay.xiaomi.com", tokenResult.timeDiff);
                    AccountManager2.getInstance().save();
                    // Clearing the flag makes the next sendRequest read the newly saved token and
                    // put it into the cookies.
                    setLoggedIn(false);
                }

                @Override
                public void onError(com.xiaomi.smarthome.core.entity.Error error) {
                    synchronized (refreshLock) {
                        refreshing = false;
                    }
                    logout();
                }

                @Override
                public void onResponse(Bundle bundle) {
                }
            });
        } catch (Exception e) {
            // Resetting the flag here keeps a failed start from blocking every later refresh.
            synchronized (refreshLock) {
                refreshing = false;
            }
            if (invalidPassTokenFlag) {
                AccountManager2.getInstance().invalidateServiceToken("mipaycom");
            }
            logout();
        }

    }

    /**
     * Early failures call onError on the calling thread and return a WeakCall wrapping null;
     * network outcomes arrive later on an OkHttp thread.
     */
    public WeakCall sendRequest(final NetRequest netRequest, final ResultCallback<NetResult, NetError> callback) {
        String url;
        Request request = null;

        if (null == netRequest) {
            if (null != callback) {
                NetError error = new NetError(ErrorCode2.INVALID.getCode(), "MiRechargeApi.sendRequest netRequest is null");
                callback.onError(error);
            }
            return new WeakCall(null);
        }

        if (ServerRegions.isOverseas(CountryInfoManager.getInstance().getCurrentServer())) {
            if (null != callback) {
                NetError error = new NetError(ErrorCode2.INVALID.getCode(), "international not support mirecharge-api");
                callback.onError(error);
            }
            return new WeakCall(null);
        }

        url = buildUrl(netRequest);

        // Cookie setup runs only while loggedIn is false, so normally once per token.
        if (!isLoggedIn()) {
            boolean loginedFlag = AccountManager2.getInstance().isLoggedIn();
            if (!loginedFlag) {
                if (null != callback) {
                    NetError error = new NetError(ErrorCode2.INVALID.getCode(), "not loggedin");
                    callback.onError(error);
                }
                return new WeakCall(null);
            }

            String userId = AccountManager2.getInstance().getUserId();
            serviceTokenInfo = AccountManager2.getInstance().getServiceTokenInfo("mipaycom");
            // A missing token triggers a refresh but still fails this call; the caller must retry
            // after the refresh completes.
            if (TextUtils.isEmpty(userId) || null == serviceTokenInfo) {
                refreshServiceToken();
                if (null != callback) {
                    NetError error = new NetError(ErrorCode2.INVALID.getCode(), "MiRechargeApi.sendRequest(mServiceTokenInfo=null)");
                    callback.onError(error);
                }
                return new WeakCall(null);
            }


            // Clearing first keeps a stale token cookie from being sent alongside the new one.
            CookieUtils.clearCookies(cookieManager);

            // The userId cookie uses a fixed domain, while the serviceToken cookie takes its
            // domain from the stored token info.
            CookieUtils.addCookie(this.cookieManager, BASE_URL, "userId", userId, "web.recharge.pay.xiaomi.com", "/");
            CookieUtils.addCookie(this.cookieManager, BASE_URL, "serviceToken", serviceTokenInfo.serviceToken, serviceTokenInfo.domain, "/");

            this.setLoggedIn(true);
        }
        // Methods are compared exactly, so "post" or "PUT" builds no request and ends in the
        // request-null error below.
        if (netRequest.getMethod().equals("POST")) {
            Request.Builder builder = new Request.Builder().url(url);
            if (netRequest.getHeaders() != null) {
                builder.headers(HttpParamUtils.toHeaders(netRequest.getHeaders()));
            }
            if (netRequest.getQueryParams() != null) {
                builder.post(HttpParamUtils.toFormBody(netRequest.getQueryParams()));
            }
            request = builder.build();
        } else if (netRequest.getMethod().equals("GET")) {
            Request.Builder builder = new Request.Builder();
            if (netRequest.getHeaders() != null) {
                builder.headers(HttpParamUtils.toHeaders(netRequest.getHeaders()));
            }
            if (netRequest.getQueryParams() != null) {
                // GET parameters go into the URL query, while POST parameters are sent as a form
                // body.
                builder.url(HttpParamUtils.appendQuery(url, netRequest.getQueryParams()));
            } else {
                builder.url(url);
            }
            request = builder.build();
        }

        if (null == request) {
            if (null != callback) {
                NetError error = new NetError(ErrorCode2.INVALID.getCode(), "MiRechargeApi.sendRequest(request=null)");
                callback.onError(error);
            }
            return new WeakCall(null);
        }

        Call call = httpClient.newCall(request);
        // enqueue returns at once; the callback methods below run on an OkHttp worker thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (null != callback) {
                    NetError error = new NetError(ErrorCode2.INVALID.getCode(), ErrorMessageUtils.getErrorMessage(e));
                    callback.onError(error);
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    // A 401 starts a token refresh, but this call still fails with the HTTP status
                    // as its error code and an empty message.
                    if (response.code() == 401) {
                        refreshServiceToken();
                    }
                    if (null != callback) {
                        NetError error = new NetError(response.code(), "");
                        callback.onError(error);
                    }
                    return;
                }

                ResponseBody body = response.body();
                String respStr;
                try {
                    // string() reads the whole body into memory; a read failure is reported as an
                    // INVALID error instead of a success.
                    respStr = body.string();
                } catch (Exception e) {
                    if (null != callback) {
                        NetError error = new NetError(ErrorCode2.INVALID.getCode(), e.getMessage());
                        callback.onError(error);
                    }
                    return;
                }
                final NetResult netResult = new NetResult();
                netResult.response = respStr;
                if (null != callback) {
                    callback.onSuccess(netResult);
                }
            }
        });
        // Wraps the live call so the caller can refer to it while it is in flight.
        return new WeakCall(call);
    }

    public void setLoggedIn(boolean b) {
        synchronized (LOCK) {
            this.loggedIn = b;
        }
    }

}
