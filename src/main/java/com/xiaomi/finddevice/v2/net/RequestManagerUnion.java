/*
 * Sends find-device API calls as signed HTTP requests and turns the JSON replies into results or
 * typed exceptions. request chooses a protocol and host for each API. Control then passes through
 * requestWithRelocationSupport, which follows server-directed host changes, into
 * requestWithInplaceRetry, which picks a host and records it on success. From there it reaches
 * performRequestWithInplaceRetry, which signs, sends and retries. A per-thread RequestInfo is
 * replaced at the start of every request and filled with user and device ids and response data.
 * The last host that succeeded is kept in device-protected shared preferences and reused when no
 * host is given.
 */
package com.xiaomi.finddevice.v2.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.UserManager;
import android.text.TextUtils;

import com.xiaomi.finddevice.common.MTService;
import com.xiaomi.finddevice.common.util.TimeUtil;
import com.xiaomi.finddevice.v2.IDeviceCredential;
import com.xiaomi.finddevice.v2.IDeviceCredentialProvider;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.utils.CloudUtils;

import finddevice.ServiceClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import miui.cloud.common.XDeviceInfo;
import miui.cloud.common.XLogger;
import miui.cloud.net.XHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManagerUnion extends AbsRequestManager {
    private Context mCtx;
    private SecurityManager mSecurityManager;
    private XHttpClient mHttpClient;

    /**
     * Backed by Android device-protected storage, which is readable before the user first unlocks,
     * so getLastSuccessHost also works in that state.
     */
    private SharedPreferences mSharedPreference;

    /**
     * One RequestInfo per thread, so requests running on different threads do not overwrite each
     * other's ids or response headers.
     */
    private ThreadLocal<IRequestManager.RequestInfo> tlRequestInfo;

    private RequestManagerUnion(Context ctx, XHttpClient httpClient, IDeviceCredentialProvider deviceCredentialProvider) {
        this.mCtx = ctx;
        // The security manager signs requests with the given credential provider and is handed
        // back in release.
        this.mSecurityManager = SecurityManager.obtain(ctx, deviceCredentialProvider);
        this.mHttpClient = httpClient;
        this.tlRequestInfo = new ThreadLocal<>();
        this.mSharedPreference = ctx.createDeviceProtectedStorageContext().getSharedPreferences("com.xiaomi.findevice.RequestManagerUnion", Context.MODE_PRIVATE);
    }

    public static RequestManagerUnion obtain(Context ctx, XHttpClient httpClient, IDeviceCredentialProvider deviceCredentialProvider) {
        // Builds a new instance on every call; nothing is cached or shared between instances.
        return new RequestManagerUnion(ctx, httpClient, deviceCredentialProvider);
    }

    @Override
    public void release() {
        this.mSecurityManager.release();
    }

    @Override
    public JSONObject request(IRequestManager.API api, Map<String, String> args, Map<String, List<String>> headers, int flags) throws IOException, IRequestManager.RequestException, IRequestManager.RequestPrepareException, IRequestManager.BadResponseException, SecurityManager.NullDeviceCredentialException, SecurityManager.AccountException, IRequestManager.OperationFailedException, MTService.MTServiceNotAvailableException, InterruptedException {
        boolean shouldCorrectTime;
        // Replaced before any branch runs, so after a failed call getRequestInfo shows only what
        // this call filled in, never values left from an earlier request.
        this.tlRequestInfo.set(new IRequestManager.RequestInfo());
        String protocol = "https://";
        // These APIs go to fixed hosts: no relocation and the host is not remembered
        if (api == IRequestManager.API.REGISTER || api == IRequestManager.API.KEY || api == IRequestManager.API.TIME) {
            String host = null;
            if (api == IRequestManager.API.REGISTER) {
                shouldCorrectTime = true;
                // REGISTER takes its host from the account relocation list, which needs an
                // unlocked user; network errors may trigger time correction.
                host = requestUserRelocatedHost();
            } else if (api == IRequestManager.API.KEY) {
                host = "find.api.brivator.xiaomi.net";
                shouldCorrectTime = true;
            } else if (api == IRequestManager.API.TIME) {
                // TIME is the only API sent over plain http, and its network errors never trigger
                // time correction.
                protocol = "http://";
                host = "findapi.brivator.xiaomi.net";
                shouldCorrectTime = false;
            } else {
                protocol = null;
                shouldCorrectTime = false;
            }
            try {
                // shouldSaveHost is false, so these fixed hosts never replace the saved
                // last-success host; a relocation reply is turned into
                // UnexpectedRelocationException.
                return requestWithInplaceRetry(protocol, host, api, args, headers, flags, false, shouldCorrectTime, this.tlRequestInfo.get());
            } catch (RelocationException e) {
                throw new IRequestManager.RequestException(new IRequestManager.UnexpectedRelocationException("API REGISTER relocation not expected. "));
            }
        }
        // Every other API starts with a null host, so requestWithInplaceRetry chooses the host
        // itself; relocations are followed, time correction is on and the host that succeeds is
        // saved.
        JSONObject result = requestWithRelocationSupport("https://", null, api, args, headers, flags, true, true, this.tlRequestInfo.get());
        return result;
    }

    @Override
    public IRequestManager.RequestInfo getRequestInfo() {
        return this.tlRequestInfo.get();
    }

    private String requestUserRelocatedHost() throws SecurityManager.AccountException, IOException {
        // "user" is the UserManager service name; before unlock the account lookup is refused with
        // AccountException rather than attempted.
        if (!((UserManager) this.mCtx.getSystemService("user")).isUserUnlocked()) {
            throw new SecurityManager.AccountException("Account service unavailable before user unlocked. ");
        }
        String hostRelocated = null;
        try {
            hostRelocated = CloudUtils.getRelocatedHost("find.api.brivator.xiaomi.net", true);
        } catch (CloudServerException e) {
            // A network cause is rethrown unwrapped so callers handle it as an IOException instead
            // of an account failure.
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw ((IOException) cause);
            }
            throw new SecurityManager.AccountException("Get relocated host list failed. ", e);
        }
        // A null result means the default host has no entry in the relocation list.
        if (hostRelocated == null) {
            throw new SecurityManager.AccountException("Host find.api.brivator.xiaomi.net not found in the relocated host list. ");
        }
        return hostRelocated;
    }

    private JSONObject requestWithRelocationSupport(String protocol, String host, IRequestManager.API api, Map<String, String> args, Map<String, List<String>> headers, int flags, boolean shouldSaveHost, boolean shouldCorrectTime, IRequestManager.RequestInfo requestInfo) throws IRequestManager.RequestException, InterruptedException, IRequestManager.BadResponseException, IRequestManager.OperationFailedException, IRequestManager.RequestPrepareException, SecurityManager.NullDeviceCredentialException, SecurityManager.AccountException, MTService.MTServiceNotAvailableException, IOException {
        // Resolves the API to its path and HTTP method through the base class and delegates.
        return requestWithRelocationSupport(protocol, host, getAPIPath(api), getAPIMethod(api), args, headers, flags, shouldSaveHost, shouldCorrectTime, requestInfo);
    }

    private JSONObject requestWithRelocationSupport(String protocol, String host, String path, IRequestManager.HttpMethod method, Map<String, String> args, Map<String, List<String>> headers, int flags, boolean shouldSaveHost, boolean shouldCorrectTime, IRequestManager.RequestInfo requestInfo) throws IRequestManager.RequestException, InterruptedException, IRequestManager.BadResponseException, IRequestManager.OperationFailedException, IRequestManager.RequestPrepareException, SecurityManager.NullDeviceCredentialException, SecurityManager.AccountException, MTService.MTServiceNotAvailableException, IOException {
        String hostToRequest = host;
        int relocations = 0;
        // At most three attempts. For example, replies relocating to A, then B, then C leave
        // relocations at 3 after the third attempt, so MaxRelocationCountExceededException is
        // thrown and C is never tried.
        while (relocations < 3) {
            try {
                JSONObject result = requestWithInplaceRetry(protocol, hostToRequest, path, method, args, headers, flags, shouldSaveHost, shouldCorrectTime, requestInfo);
                return result;
            } catch (RelocationException e) {
                XLogger.log("Need relocation", e);
                // The relocated host is passed on as an explicit host, so the device host, saved
                // host and default are all skipped on the next attempt.
                hostToRequest = e.host;
                relocations++;
            }
        }
        throw new IRequestManager.RequestException(new IRequestManager.MaxRelocationCountExceededException());
    }

    private JSONObject requestWithInplaceRetry(String protocol, String host, IRequestManager.API api, Map<String, String> args, Map<String, List<String>> headers, int flags, boolean shouldSaveHost, boolean shouldCorrectTime, IRequestManager.RequestInfo requestInfo) throws MTService.MTServiceNotAvailableException, SecurityManager.NullDeviceCredentialException, IRequestManager.RequestException, IRequestManager.RequestPrepareException, IRequestManager.BadResponseException, InterruptedException, IOException, RelocationException, IRequestManager.OperationFailedException, SecurityManager.AccountException {
        return requestWithInplaceRetry(protocol, host, getAPIPath(api), getAPIMethod(api), args, headers, flags, shouldSaveHost, shouldCorrectTime, requestInfo);
    }

    private JSONObject requestWithInplaceRetry(String protocol, String host, String path, IRequestManager.HttpMethod method, Map<String, String> args, Map<String, List<String>> headers, int flags, boolean shouldSaveHost, boolean shouldCorrectTime, IRequestManager.RequestInfo requestInfo) throws SecurityManager.AccountException, InterruptedException, MTService.MTServiceNotAvailableException, IRequestManager.BadResponseException, IRequestManager.RequestException, IRequestManager.RequestPrepareException, SecurityManager.NullDeviceCredentialException, IRequestManager.OperationFailedException, IOException, RelocationException {
        // One security context per call; the signing steps and any nonce fetch inside the retry
        // loop all use it.
        SecurityManager.SecurityContext securityContext = this.mSecurityManager.newSecurityContext();
        String host2 = host;
        String deviceHost = null;
        // Device-marked or device-signed requests default to the host bound to the device credential
        if (host2 == null && ((flags & 8) != 0 || (flags & 16) != 0)) {
            IDeviceCredential deviceCredential = securityContext.getDeviceCredential();
            // With no device credential the host stays null and the saved or default host is used
            // instead.
            if (deviceCredential != null) {
                try {
                    deviceHost = deviceCredential.getHost();
                } catch (ServiceClient.ServiceException e) {
                    // A credential-service failure is reported as the service being unavailable.
                    throw new MTService.MTServiceNotAvailableException(e);
                }
                host2 = deviceHost;
            }
        }
        // Fallback order: explicit host, then the device host (only when flag bit 8 or 16 is set),
        // then the last saved host, then the built-in default.
        if (host2 == null) {
            host2 = getLastSuccessHost();
        }
        if (host2 == null) {
            host2 = "find.api.brivator.xiaomi.net";
        }
        JSONObject result = performRequestWithInplaceRetry(this.mCtx, this.mHttpClient, securityContext, protocol, host2, path, method, args, headers, flags, shouldCorrectTime, requestInfo);
        // Reached only when the request returned normally; any exception skips saving, so a
        // failing host never becomes the remembered one.
        if (shouldSaveHost) {
            saveLastSuccessHost(host2);
        }
        return result;
    }

    private static JSONObject performRequestWithInplaceRetry(Context ctx, XHttpClient httpClient, SecurityManager.SecurityContext securityContext, String protocol, String host, String path, IRequestManager.HttpMethod method, Map<String, String> args, Map<String, List<String>> headers, int flags, boolean shouldCorrectTime, IRequestManager.RequestInfo requestInfo) throws SecurityManager.AccountException, InterruptedException, MTService.MTServiceNotAvailableException, IRequestManager.BadResponseException, IRequestManager.RequestException, IRequestManager.RequestPrepareException, SecurityManager.NullDeviceCredentialException, IRequestManager.OperationFailedException, IOException, RelocationException {
        // Arguments are checked before any network work, so a null input fails at once with a
        // message naming the group it belongs to.
        if (null == protocol || null == host || null == path || null == method) {
            throw new NullPointerException("null == protocol || null == host || null == path || null == method");
        }
        if (null == args) {
            throw new NullPointerException("args == null");
        }
        if (null == headers) {
            throw new NullPointerException("headers == null");
        }
        if (null == requestInfo) {
            throw new NullPointerException("null == requestInfo");
        }
        XHttpClient.HttpResponse rsp = null;
        for (int retries = 0; retries < 3; retries++) {
            // Args and headers are copied afresh on every attempt, including new lists for each
            // header. Values added while signing, such as cloudsp_nonce, start from the caller's
            // maps each time and never reach those maps.
            Map<String, String> newArgs = new HashMap<>(args);
            Map<String, List<String>> newHeaders = new HashMap<>();
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                String key = header.getKey();
                List<String> value = header.getValue();
                if (null == key) {
                    throw new NullPointerException("a null header key. ");
                }
                if (null == value) {
                    throw new NullPointerException("a null header value. ");
                }
                newHeaders.put(key, new ArrayList<>(value));
            }
            // Bits 2 and 4 both set requestUserId, and bits 8 and 16 both set requestDeviceId;
            // when both bits of a pair are set, the later call's id is kept.
            if ((flags & 2) != 0) {
                requestInfo.requestUserId = securityContext.passportMarkIfPossible(method.name(), path, newArgs, newHeaders);
            }
            if ((flags & 4) != 0) {
                requestInfo.requestUserId = securityContext.passportSign(method.name(), path, newArgs, newHeaders);
            }
            if ((flags & 8) != 0) {
                requestInfo.requestDeviceId = securityContext.deviceMark(method.name(), path, newArgs, newHeaders);
            }
            if ((flags & 16) != 0) {
                // A new nonce is fetched from the same host on each attempt and added to the args
                // before deviceSign sees them.
                newArgs.put("cloudsp_nonce", getNonce(ctx, httpClient, securityContext, host));
                requestInfo.requestDeviceId = securityContext.deviceSign(method.name(), path, newArgs, newHeaders);
            }
            String url = protocol + host + path;
            // GET carries the signed args in the query string; POST passes them to the client as
            // the body map.
            if (method == IRequestManager.HttpMethod.GET) {
                String urlWithGetAfterSign = encodeGetParamsToUrl(url, newArgs);
                rsp = httpClient.syncGet(urlWithGetAfterSign, newHeaders);
                logRequest(urlWithGetAfterSign, "GET", newHeaders, null, rsp);
            } else if (method == IRequestManager.HttpMethod.POST) {
                rsp = httpClient.syncPost(url, newHeaders, newArgs);
                logRequest(url, "POST", newHeaders, newArgs, rsp);
            } else {
                throw new UnsupportedOperationException("method not supported. ");
            }
            // A 401 drops the cached account token and loops again without waiting; if every
            // attempt gets 401, the check after the loop decides the exception.
            if (rsp.stateCode == 401) {
                securityContext.invalidateAccountAuthToken();
            } else if (rsp.stateCode == 503) {
                throw new IRequestManager.RequestException(new IRequestManager.ServiceUnavailableException());
            } else if (rsp.error instanceof IOException) {
                IOException ie = (IOException) rsp.error;
                if (shouldCorrectTime) {
                    TimeUtil.correctTimeIfNecessaryOnNetworkError(ctx, ie);
                }
                throw ie;
            } else if (null != rsp.error || rsp.stateCode != 200) {
                throw new IRequestManager.RequestException(rsp);
            } else {
                // A 200 reply with no error is expected to carry a parsed JSON object; a missing
                // or non-numeric "code" becomes BadResponseException.
                JSONObject json = (JSONObject) rsp.content;
                int code;
                try {
                    code = json.getInt("code");
                } catch (JSONException e) {
                    throw new IRequestManager.BadResponseException("Bad code in the result JSON", json);
                }
                if (code == 0) {
                    requestInfo.responseHeaders = rsp.headers;
                    requestInfo.responseDate = rsp.date;
                    return json;
                }
                // These codes only record a device signing error here; the reply then goes on to
                // the retriable check below like any other failure.
                if (code == 86006 || code == 86012) {
                    securityContext.markDeviceSignError();
                }
                // The new host comes from "info" and travels up as RelocationException to
                // requestWithRelocationSupport, or is rejected by callers that do not relocate.
                if (code == 86014) {
                    String host2;
                    try {
                        host2 = json.getString("info");
                    } catch (JSONException e) {
                        throw new IRequestManager.BadResponseException("SERVER requires relocating, but no host provided. ", json);
                    }
                    throw new RelocationException(host2);
                }
                // A missing "retriable" counts as false. retryAfter comes from data.retryAfter;
                // for example, code 503 with no such value gives 300, while any other code with
                // none gives -1.
                boolean retriable = json.optBoolean("retriable");
                if (!retriable) {
                    JSONObject data = json.optJSONObject("data");
                    int retryAfter = data != null ? data.optInt("retryAfter", -1) : -1;
                    if (retryAfter == -1 && code == 503) {
                        retryAfter = 300;
                    }
                    throw new IRequestManager.OperationFailedException(rsp, retryAfter);
                }
                try {
                    XLogger.log("Wait to retry...");
                    // Every retriable reply waits one second before the next attempt, including
                    // the third, after which the loop ends.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    // Interruption during the wait is reported as a failed operation carrying the
                    // last response.
                    throw new IRequestManager.OperationFailedException("Interuptted while waiting for retry. ", rsp);
                }
            }
        }
        // rsp holds the last attempt's response. Three 401 replies on a passport-signed request
        // (bit 4) become AccountException; any other exhausted case, such as three retriable
        // replies, becomes OperationFailedException.
        if (401 == rsp.stateCode && (flags & 4) != 0) {
            throw new SecurityManager.AccountException("HTTP 401");
        }
        throw new IRequestManager.OperationFailedException("Inplace retry limit exceeded. ", rsp);
    }

    /**
     * Each key and value is encoded as UTF-8 form data and the pairs are joined with "&". For
     * example, {q: "a b"} gives base?q=a+b, and an empty map still appends "?". Pair order follows
     * map iteration.
     */
    private static String encodeGetParamsToUrl(String baseUrl, Map<String, String> params) throws IRequestManager.RequestPrepareException {
        List<String> keyValuePairs = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                keyValuePairs.add(URLEncoder.encode(entry.getKey(), "utf-8") + "=" + URLEncoder.encode(entry.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IRequestManager.RequestPrepareException(e);
            }
        }
        return baseUrl + "?" + TextUtils.join("&", keyValuePairs.toArray(new String[0]));
    }

    /**
     * A checked exception that carries the host named by the server up through the retry layer to
     * the relocation loop.
     */
    private static class RelocationException extends Exception {
        public String host;

        public RelocationException(String host) {
            this.host = host;
        }

        @Override // java.lang.Throwable
        public String toString() {
            return super.toString() + ": " + this.host;
        }
    }

    private void saveLastSuccessHost(String host) {
        // commit writes synchronously; its success result is ignored.
        this.mSharedPreference.edit().putString("last_success_host", host).commit();
    }

    private String getLastSuccessHost() {
        return this.mSharedPreference.getString("last_success_host", null);
    }

    private static String getNonce(Context ctx, XHttpClient httpClient, SecurityManager.SecurityContext securityContext, String host) throws IOException, SecurityManager.NullDeviceCredentialException, IRequestManager.RequestException, IRequestManager.RequestPrepareException, IRequestManager.BadResponseException, InterruptedException, IRequestManager.OperationFailedException, MTService.MTServiceNotAvailableException {
        // Sends the device id to the challenge path with flag 8 only, so the nonce request is
        // device-marked, not device-signed, and cannot recurse into another nonce fetch.
        XDeviceInfo deviceInfo = XDeviceInfo.syncGet(ctx, true);
        Map<String, String> nonceArgs = new HashMap<>();
        Map<String, List<String>> nonceHeaders = new HashMap<>();
        nonceArgs.put("cloudsp_devId", deviceInfo.deviceId);
        JSONObject rspJson;
        try {
            // A separate RequestInfo keeps the challenge's response data out of the caller's
            // RequestInfo.
            rspJson = performRequestWithInplaceRetry(ctx, httpClient, securityContext, "https://", host, "/mic/find/v4/anonymous/challenge", AbsRequestManager.SIGN_NONCE_REQUEST_METHOD, nonceArgs, nonceHeaders, 8, true, new IRequestManager.RequestInfo());
        } catch (SecurityManager.AccountException e) {
            throw new IllegalStateException("Should never happen", e);
        } catch (RelocationException e) {
            throw new IRequestManager.RequestException(new IRequestManager.UnexpectedRelocationException("API nonce relocation not expected. "));
        }
        String nonce;
        try {
            // The nonce must be at data.nonce; any other shape becomes BadResponseException.
            nonce = rspJson.getJSONObject("data").getString("nonce");
        } catch (JSONException e) {
            throw new IRequestManager.BadResponseException("Bad nonce data. ", rspJson);
        }
        XLogger.log(nonce);
        return nonce;
    }

    private static void logRequest(String url, String httpMethod, Map<String, List<String>> headers, Map<String, String> args, XHttpClient.HttpResponse rsp) {
        // Only the URL part before the first "?" is logged, so query parameters are left out.
        // Headers and args are not written, and newlines in the response text are escaped to keep
        // the entry on one line.
        XLogger.log(String.format("URL: %s, method: %s, response: %s. ", url.split("\\?", 2)[0], httpMethod, rsp).replace("\n", "\\n"));
    }
}
