/*
 * Recovers from HTTP 401 responses by renewing the token for one service id and passing the
 * outcome to every request that failed in the meantime. processUnAuthorized queues each caller's
 * callback under a write lock, and only the first queued caller starts a recovery. That recovery
 * either corrects the clock offset (response code 4) or asks the account bridge for a fresh token,
 * unless a refresh happened within the last ten seconds. Each path ends in notifyCallbacks, which
 * gives the stored token or an error to every queued callback and empties the queue. Failures are
 * recorded through reportUnAuthorized and reportUrlFailure, whose detail depends on the current
 * server region.
 */
package auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.xiaomi.smarthome.core.entity.Error;
import com.xiaomi.smarthome.core.entity.account.RefreshServiceTokenResult;
import com.xiaomi.smarthome.frame.server_compact.ServerBean;
import com.xiaomi.youpin.login.entity.account.MiServiceTokenInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import login.AccountManager2;
import androidx.annotation.NonNull;
import app.bluetooth.util.AppContext;
import app.net.ResultCallback;
import app.settings.CountryInfoManager;
import app.json.UserAgentUtil;
import net.dalsalio.AccountBridge;
import logging.LogCategory;
import logging.Logger2;
import app.server.ServerRegionFacade;
import runtime.AppRuntime;
import settings.StateFlags;
import sync.TimeSync;

public class ServiceTokenRefresher {

    public static final String TAG = "UnAuthorRetry";
    public static final String LINE_SEPARATOR = "\r\n";
    /**
     * One shared instance, tied to the sid of its token; getInstance replaces it when the sid
     * changes.
     */
    public static volatile ServiceTokenRefresher instance;
    /**
     * Callbacks waiting on the recovery in progress. They are added and drained only while holding
     * the write lock, so the list's size tells whether a recovery is already running.
     */
    public final ArrayList<ResultCallback<MiServiceTokenInfo, Error>> callbacks = new ArrayList<>();
    public volatile MiServiceTokenInfo token;
    /**
     * Only the write side is used. It is reentrant, so refreshTimeDiff and onRefreshSuccess can
     * call notifyCallbacks while already holding it.
     */
    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Cleared after the first usable server Date header, so later code-4 responses on this
     * instance take their offset from TimeSync instead.
     */
    public boolean needTimeDiff = true;

    public ServiceTokenRefresher(MiServiceTokenInfo token) {
        this.token = token;
    }

    /**
     * The unlocked check compares whole tokens, but the locked one compares only sid. A new token
     * with the same sid is put into the existing instance, which keeps its queued callbacks and
     * needTimeDiff. A different sid replaces the instance, starting with an empty queue.
     */
    public static ServiceTokenRefresher getInstance(MiServiceTokenInfo token) {
        if (instance == null || !instance.token.equals(token)) {
            synchronized (ServiceTokenRefresher.class) {
                if (instance == null || !TextUtils.equals(instance.token.sid, token.sid)) {
                    instance = new ServiceTokenRefresher(token);
                } else {
                    instance.token = token;
                }
            }
        }
        return instance;
    }

    // only a fingerprint of a token goes to the log
    private static String maskToken(String value) {
        // For example, "a" has hash code 97 and is logged as "61".
        return value == null ? null : Integer.toHexString(value.hashCode());
    }

    public final void notifyCallbacks(Error error) {
        // Read before taking the lock; the same token object goes to every success callback, and
        // it is null if nothing is stored for the sid.
        MiServiceTokenInfo token = AccountManager2.getInstance().getServiceToken(this.token.sid);
        lock.writeLock().lock();
        try {
            // Runs from the newest queued callback to the oldest, skipping null entries.
            for (int i = callbacks.size() - 1; i >= 0; --i) {
                ResultCallback<MiServiceTokenInfo, Error> callback = callbacks.get(i);
                if (callback != null) {
                    if (error == null) {
                        callback.onSuccess(token);
                    } else {
                        callback.onError(error);
                    }
                }
            }
            // The list is cleared under the same write lock as the notify loop, so no callback
            // can be queued in between and dropped unnotified.
            callbacks.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    public final void reportUnAuthorized(int from, String extra, String userId) {
        // Stored tokens are cleared and the connection marked down before the try block, so these
        // steps happen even if building the report throws.
        AccountManager2.getInstance().clearServiceTokens();
        ClientConnectionListener.getInstance().setConnected(false);

        AccountBridge.getInstance().clear();

        try {
            ServerBean serverBean = CountryInfoManager.getInstance().getCurrentServer();
            Logger2.log(LogCategory.NETWORK, TAG, "app_401_errorcode3 doUnAuthorized from=" + from + ",extra=" + extra + ",srv=" + (serverBean == null ? null : serverBean.serverCode + ":" + serverBean.countryCode));
            StringBuilder sb2 = new StringBuilder();
            sb2.append("from:" + from + LINE_SEPARATOR);
            sb2.append("extra:" + extra + LINE_SEPARATOR);
            sb2.append("server:" + (serverBean == null ? null : serverBean.serverCode + ":" + serverBean.countryCode));
            // Outside reporting regions, only the message without the uid goes to setToken, and no
            // error is reported.
            if (!shouldReport()) {
                String errorMsg = sb2.toString();
                AccountBridge.getInstance().setToken(errorMsg);
                return;
            }
            sb2.append("uid:" + userId + LINE_SEPARATOR);
            String errorMsg = sb2.toString();
            AccountBridge.getInstance().setToken(errorMsg);

            // The exception type separates overseas servers from the rest. The from codes used in
            // this class are 1 (refresh error), 2 (refresh threw), 3 (clock fix failed), 4
            // (refreshed under ten seconds ago) and 10 (debug flag set).
            Exception e = ServerRegionFacade.isOverseas(serverBean) ? new RechargeRequestException(errorMsg) : new ReportException(errorMsg);
            AccountBridge.getInstance().reportError(e);
            Logger2.logSecure(LogCategory.LOGIN, "rc4", errorMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean shouldReport() {
        ServerBean serverBean = CountryInfoManager.getInstance().getCurrentServer();
        // True only for a non-international build whose current server is neither overseas nor
        // Germany.
        return !AppContext.isInternational() && !ServerRegionFacade.isOverseas(serverBean)&&!ServerRegionFacade.isGermany(serverBean);
    }

    public final void reportUrlFailure(String url, String userId) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("url:" + url + LINE_SEPARATOR);
            // Outside reporting regions, only the url line reaches setRegion; user id, user agent
            // and server are added only when reporting.
            if (!shouldReport()) {
                AccountBridge.getInstance().setRegion(sb.toString());
                return;
            }
            ServerBean serverBean = CountryInfoManager.getInstance().getCurrentServer();
            sb.append("userId:" + userId + LINE_SEPARATOR);
            sb.append("UA:" + UserAgentUtil.buildDeviceInfo(AppContext.getAppContext()) + LINE_SEPARATOR);
            sb.append("server:" + (serverBean == null ? null : serverBean.serverCode + ":" + serverBean.countryCode));
            String errMsg = sb.toString();
            AccountBridge.getInstance().setRegion(errMsg);
            Exception e = ServerRegionFacade.isOverseas(serverBean) ? new RechargeException(errMsg) : new ReportException(errMsg);
            AccountBridge.getInstance().reportError(e);
            Logger2.logSecure(LogCategory.LOGIN, "rc4", errMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one 401 for requestUrl; callback completes either at once or later through
     * notifyCallbacks.
     */
    public void processUnAuthorized(String requestUrl, Response response, @NonNull ResultCallback<MiServiceTokenInfo, Error> callback) {
        String content = null;
        ResponseBody responseBody = response.body();
        // Without a body, only this caller fails; nothing is queued and no recovery starts.
        if (responseBody == null) {
            callback.onError(new Error(-2, "responseBody is null"));
            return;
        }

        // Stays -1 if the body cannot be read or parsed, while optInt gives 0 when "code" is
        // absent. Neither matches 2 or 4, so both cases fall through to the service-token path.
        int code = -1;
        try {
            content = responseBody.string();
            JSONObject json = new JSONObject(content);
            code = json.optInt("code");

            // Code 2 only adds a diagnostic log entry: url, body, uid, and fingerprints of the
            // current token and of every stored token, joined with ";".
            if(code==2){
                Map<String, String> map = new HashMap<>();
                map.put("url", requestUrl);
                map.put("response", content);
                map.put("uid", AccountManager2.getInstance().getUserId());
                map.put("serviceToken", token == null ? "" : maskToken(token.serviceToken));

                List<MiServiceTokenInfo> miServiceTokens = new ArrayList<>();
                if( AccountManager2.getInstance().getAccountInfo()!=null){
                    miServiceTokens = AccountManager2.getInstance().getAccountInfo().getServiceTokens();
                }
                StringBuilder all = new StringBuilder();
                all.append( requestUrl);
                all.append(";");
                all.append( content);
                all.append(";");
                all.append(AccountManager2.getInstance().getUserId());
                all.append(";");
                all.append(token == null ? "" : maskToken(token.serviceToken));
                all.append(";");
                for (MiServiceTokenInfo info : miServiceTokens) {
                    all.append(info.sid).append(":").append(maskToken(info.serviceToken));
                    all.append(";");
                }

                map.put("all",all.toString());
                Logger2.log(LogCategory.NETWORK, TAG, "app_401_errorcode2 " +map );
            }
        } catch (Throwable e) {
            responseBody.close();
        }
        lock.writeLock().lock();
        try {
            MiServiceTokenInfo latestServiceToken = AccountManager2.getInstance().getServiceToken(this.token.sid);
            // A null stored token does not count as replaced, so this caller queues and a recovery
            // can start.
            if (latestServiceToken != null && !this.token.equals(latestServiceToken)) {
                // the stored token has already been replaced
                callback.onSuccess(latestServiceToken);
                Logger2.log(LogCategory.NETWORK, TAG, "processUnAuthorized.onSuccess " + this.token);
                return;
            }
            callbacks.add(callback);
            // Only the caller that brings the queue to size 1 goes on to recover; later callers
            // return here and wait. For example, with three concurrent 401s, the first sees size 1
            // and recovers, while the others see 2 and 3.
            if (callbacks.size() != 1) {
                Logger2.log(LogCategory.NETWORK, TAG, "rmRefreshingLogin.size " + callbacks.size());
                return;
            }
            Logger2.log(LogCategory.NETWORK, TAG, "processUnAuthorized.refreshToken json:" + content);
        } finally {
            lock.writeLock().unlock();
        }

        // The lock is already released here, so slow recovery work does not stop new callers from
        // queueing. For example, a refresh 4000 ms ago is not over 10000, so the code gives up; a
        // refreshTime of 0 means no refresh has been recorded yet.
        long refreshTime = AccountManager2.getInstance().getRefreshTime(this.token.sid);
        // Code 4 takes the clock-offset path whatever refreshTime holds.
        if (code == 4) {
            refreshTimeDiff(requestUrl, response.header("date"), content);
        } else if (refreshTime == 0 || System.currentTimeMillis() - refreshTime > 10000) {
            refreshServiceToken(requestUrl, content);
        } else {
            // refreshed within the last 10 seconds: give up instead of refreshing again
            Logger2.log(LogCategory.NETWORK, TAG, "refreshToken need to doUnAuthorized, refreshTime=" + refreshTime + ",url=" + requestUrl + ",content" + content);
            reportUnAuthorized(4, requestUrl + ":" + content, AccountManager2.getInstance().getUserId());
            notifyCallbacks(new Error(-1, "refreshToken once " + 0L));
        }
    }

    public final void refreshTimeDiff(String requestUrl, String date, String content) {
        long serverTime = 0;
        // Date.parse turns the HTTP date into epoch milliseconds. For example, a server at
        // 12:00:05 and a device at 12:00:00 give a timeDiff of +5000.
        if (this.needTimeDiff && !TextUtils.isEmpty(date)) {
            serverTime = Date.parse(date);
            if (serverTime != 0) {
                token.timeDiff = serverTime - System.currentTimeMillis();
                needTimeDiff = false;
                Logger2.log(LogCategory.NETWORK, TAG, "refre;hTimeDiff server " + serverTime + " " + token.timeDiff);
            }
        }
        // Falls back to TimeSync when the header is missing, was already used, or parsed to 0; the
        // pair's second value marks whether first holds a usable offset.
        if (serverTime == 0) {
            Pair<Long, Boolean> timeDiff = TimeSync.getTokenState();
            if (timeDiff != null && timeDiff.second) {
                Logger2.log(LogCategory.NETWORK, TAG, "refreshTimeDiff start");
                token.timeDiff = timeDiff.first;
            } else {
                Logger2.log(LogCategory.NETWORK, TAG, "refreshTimeDiff fail " + (timeDiff != null ? timeDiff.second : null));
                if (AppContext.isDebug() || AppContext.isBeta()) {
                    Logger2.println(6, "MIIO", "refreshTimeDiff onFailure");
                }
                // Every queued callback is failed after the reports, so no waiting request is left
                // pending.
                reportUnAuthorized(3, requestUrl + ":" + content, AccountManager2.getInstance().getUserId());

                reportUrlFailure(requestUrl, AccountManager2.getInstance().getUserId());


                notifyCallbacks(new Error(-1, "refreshTimeDiff fail with 401"));
                return;
            }
        }
        // Saves the same serviceToken with only the corrected timeDiff, then succeeds every queued
        // callback while still holding the reentrant write lock.
        lock.writeLock().lock();
        try {
            AccountManager2.getInstance().saveServiceToken(token.sid, token.serviceToken, token.cUserId, token.ssecurity, token.domain, token.timeDiff);
            AccountManager2.getInstance().save();
            ClientConnectionListener.getInstance().setConnected(false);
            notifyCallbacks(null);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public final void refreshServiceToken(String requestUrl, String content) {
        // Read before any clearToken call, so the request and the later reports carry the values
        // from before clearing.
        final String userId = AccountManager2.getInstance().getUserId();
        final boolean clearTokenBeforeLogin = AccountManager2.getInstance().shouldClearToken();
        final String passToken = AccountManager2.getInstance().getPassToken();
        try {
            // In debug, beta or alpha builds with StateFlags.ready set, no refresh is tried: the
            // 401 is reported with code 10 and all queued callbacks fail.
            if ((AppContext.isDebug() || AppContext.isBeta() || AppContext.isAlpha()) &&
                    StateFlags.ready) {
                reportUnAuthorized(10, requestUrl + ":" + content, userId);
                reportUrlFailure(requestUrl, userId);
                notifyCallbacks(new Error(-1, "GlobalSetting.sFail401WithNoRefreshToken true"));
                return;
            }
            if (clearTokenBeforeLogin) {
                AccountManager2.getInstance().clearToken();
            }
            Logger2.log(LogCategory.NETWORK, TAG, "refreshToken start");
            // The request completes asynchronously. The queue stays non-empty, so new 401s keep
            // waiting until onRefreshSuccess, onError or the catch block calls notifyCallbacks.
            AccountBridge.getInstance().requestAccount(this.token.sid, userId, clearTokenBeforeLogin, passToken, new ResultCallback<Bundle, Error>() {
                @Override
                public void onResponse(Bundle result) {

                }

                @Override
                public void onSuccess(Bundle result) {
                    // The save-and-notify work runs on the app runtime's handler rather than on
                    // the thread that delivered the result.
                    AppRuntime.getInstance().getHandler().post(() -> onRefreshSuccess(result));
                }

                private void onRefreshSuccess(Bundle result) {
                    Logger2.log(LogCategory.NETWORK, TAG, "refreshServiceToken onSuccess");
                    if (AppContext.isDebug() || AppContext.isBeta()) {
                        Logger2.println(6, "MIIO", "refreshServiceToken onSuccess");
                    }
                    // The Bundle needs this class loader to unparcel the custom
                    // RefreshServiceTokenResult stored under "result".
                    result.setClassLoader(RefreshServiceTokenResult.class.getClassLoader());
                    RefreshServiceTokenResult refreshResult = result.getParcelable("result");
                    lock.writeLock().lock();
                    try {
                        // Keeps the old sid and domain, and takes serviceToken, cUserId, ssecurity
                        // and timeDiff from the refresh result.
                        AccountManager2.getInstance().saveServiceToken(token.sid, refreshResult.serviceToken, refreshResult.cUserId, refreshResult.ssecurity, token.domain, refreshResult.timeDiff);
                        AccountManager2.getInstance().save();
                        ClientConnectionListener.getInstance().setConnected(false);
                        notifyCallbacks(null);
                    } finally {
                        lock.writeLock().unlock();
                    }
                }

                @Override
                public void onError(Error error) {
                    // passToken appears in the log only as a fingerprint.
                    Logger2.log(LogCategory.NETWORK, TAG, "refreshServiceToken onFailure " + error + " passToken " + maskToken(passToken));
                    if (AppContext.isDebug() || AppContext.isBeta()) {
                        Logger2.println(6, "MIIO", "refreshServiceToken onFailure");
                    }
                    reportUnAuthorized(1, requestUrl + ":" + content, userId);

                    reportUrlFailure(requestUrl, userId);

                    notifyCallbacks(new Error(-1, error + ""));
                }
            });
        } catch (Exception e) {
            // A synchronous failure while starting the request is reported with code 2, after a
            // repeated clearToken if that was requested, and it fails every queued callback.
            Logger2.log(LogCategory.NETWORK, TAG, "refreshServiceToken Exception " + Log.getStackTraceString(e));
            if (clearTokenBeforeLogin) {
                AccountManager2.getInstance().clearToken();
            }
            reportUnAuthorized(2, requestUrl + ":" + content, userId);
            notifyCallbacks(new Error(-1, Log.getStackTraceString(e)));
        }
    }
}
