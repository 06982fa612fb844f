/*
 * Sends signed JSON requests to a cloud API and chooses which host receives them. request() routes
 * each command: most go through requestWithRelocation, which follows up to three server-issued
 * host changes, while REGISTER, KEY and TIME go to a fixed host through requestOnHost.
 * requestOnHost picks the target host and passes it to executeWithRetry, which signs each attempt
 * according to a bit mask, sends it and retries in place after a 401 or a retriable API error. The
 * last host that succeeded is kept in device-protected preferences, and each thread keeps its own
 * RequestInfo holding the auth data and response metadata of its latest request() call.
 */
package account.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.UserManager;
import android.text.TextUtils;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.v2.IDeviceCredential;
import com.xiaomi.finddevice.v2.IDeviceCredentialProvider;
import com.xiaomi.finddevice.v2.SpStorage;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.utils.CloudUtils;

import app.device.common.TimeUtils;
import app.proxy.DeviceIdSource;
import app.proxy.Logger;
import finddevice.ServiceClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import miui.cloud.net.XHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager extends FindApiConstants {
    public static final String PREFS_NAME = "com.xiaomi.findevice.RequestManagerUnion";
    public static final String LAST_SUCCESS_HOST_KEY = "last_success_host";
    public Context context;
    public CloudAuthClient securityManager;
    public XHttpClient httpClient;
    /**
     * Per thread, so request() calls running on different threads never overwrite each other's
     * RequestInfo.
     */
    public ThreadLocal<FindService.RequestInfo> requestInfoHolder;
    /**
     * Opened through the device-protected storage context, so the saved host can be read before
     * the user unlocks the device.
     */
    public SharedPreferences prefs;

    /**
     * create() passes a null provider here, so the auth client is then built without one.
     */
    public RequestManager(Context context, XHttpClient httpClient, IDeviceCredentialProvider provider) {
        this.context = context;
        this.securityManager = CloudAuthClient.create(context, provider);
        this.httpClient = httpClient;
        this.requestInfoHolder = new ThreadLocal();
        this.prefs = context.createDeviceProtectedStorageContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Keys and values are each URL-encoded as UTF-8 and joined with '&', in the map's iteration
     * order; for example "/a" with {x: "1 2"} gives "/a?x=1+2". An empty map still yields the path
     * followed by a bare '?'.
     */
    public static String appendQuery(String path, Map<String, String> requestArgs) throws FindService.RequestException {
        ArrayList<String> entries = new ArrayList();

        for (Map.Entry<String, String> entry : requestArgs.entrySet()) {
            try {
                entries.add(URLEncoder.encode(entry.getKey(), "utf-8") + '=' + URLEncoder.encode(entry.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                throw new FindService.RequestException(e);
            }
        }

        return path + "?" + TextUtils.join("&", entries.toArray(new String[0]));
    }

    /**
     * Asks the same host for an anonymous challenge and returns the nonce at data.nonce. The
     * request uses signedWith 8, which only runs requestWithFid. Because bit 16 is not set, this
     * call cannot start another nonce fetch.
     */
    public static String fetchNonce(Context context, XHttpClient httpClient, CloudAuthClient.CredentialCache credentialCache, String hostname) throws IOException, CloudAuthClient.MissingCredentialException, FindService.HttpException, FindService.RequestException, FindService.ResponseException, InterruptedException, FindService.ApiException, ServiceClient.ServiceException {
        DeviceIdSource source = DeviceIdSource.get(context, true);
        Object[] logArgs = new Object[1];
        HashMap<String, String> requestArgs = new HashMap();
        HashMap<String, List<String>> requestHeaders = new HashMap();
        requestArgs.put("cloudsp_devId", source.devId);

        JSONObject tmp;
        try {
            // A relocation answer has no meaning for a challenge request, so it is reported as an
            // HttpException rather than followed.
            tmp = executeWithRetry(context, httpClient, credentialCache, "https://", hostname, "/mic/find/v4/anonymous/challenge", DEFAULT_METHOD, requestArgs, requestHeaders, 8, true, new FindService.RequestInfo());
        } catch (CloudAuthClient.AuthException e) {
            throw new IllegalStateException("Should never happen", e);
        } catch (RequestManager.RelocationException e) {
            throw new FindService.HttpException(new FindService.ChainedException("API nonce relocation not expected. "));
        }

        String result;
        try {
            // A missing data object or nonce field becomes a ResponseException that carries the
            // whole response body.
            result = tmp.getJSONObject("data").getString("nonce");
        } catch (JSONException e) {
            throw new FindService.ResponseException("Bad nonce data. ", tmp);
        }

        logArgs[0] = result;
        Logger.log(logArgs);
        return result;
    }

    /**
     * Each chunk is prefixed with the URL up to its '?', so every line stays within 3500
     * characters. With a 20-character prefix the step is 3480, and a 7000-character message logs
     * three lines of 3480, 3480 and 40 characters. An empty message logs only the URL trace.
     */
    public static void logLong(String url, String message) {
        String prefix = "[" + url.split(Pattern.quote("?"))[0] + "] ";
        int prefixLength = prefix.length();
        Logger.trace(url);
        // Split the message so that each logged line, prefix included, is at most 3500 characters.
        for (int index = 0; index < message.length(); index += 3500 - prefixLength) {
            Object[] logArgs = new Object[1];
            int messageLength = message.length();
            logArgs[0] = prefix + message.substring(index, Math.min(messageLength, 3500 - prefixLength + index));
            Logger.log(logArgs);
        }
    }

    public static void logRequest(String url, String method, Map<String, List<String>> headers, Map<String, String> args, XHttpClient.HttpResponse response) {
        // Only the URL without its query, the method and the response are traced. Newlines are
        // escaped so each request stays on one log line.
        Logger.trace(String.format("URL: %s, method: %s, response: %s. ", new Object[]{url.split("\\?", 2)[0], method, response}).replace("\n", "\\n"));
    }

    public static RequestManager create(Context context, XHttpClient httpClient) {
        // Builds a manager with no credential provider.
        return createWithCredentials(context, httpClient, null);
    }

    public static RequestManager createWithCredentials(Context context, XHttpClient httpClient, IDeviceCredentialProvider provider) {
        return new RequestManager(context, httpClient, provider);
    }

    /**
     * Checks its inputs, then makes up to three attempts. Each attempt copies the maps, signs
     * according to signedWith, sends the request and reads the response. Only an HTTP 401 or a
     * body whose retriable flag is true leads to another attempt. Every other outcome either
     * returns the JSON body or throws at once.
     */
    public static JSONObject executeWithRetry(Context context, XHttpClient httpClient, CloudAuthClient.CredentialCache credentialCache, String protocol, String hostname, String path, FindService.HttpMethod method, Map<String, String> requestArgs, Map<String, List<String>> requestHeaders, int signedWith, boolean adjustTime, FindService.RequestInfo requestInfo) throws CloudAuthClient.AuthException, InterruptedException, ServiceClient.ServiceException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, RequestManager.RelocationException {
        int maxAttempts = 3;

        if (null != protocol && null != hostname && null != path && null != method) {
            if (null == requestArgs) {
                throw new NullPointerException("args == null");
            } else if (null == requestHeaders) {
                throw new NullPointerException("headers == null");
            } else if (null == requestInfo) {
                throw new NullPointerException("null == requestInfo");
            } else {
                XHttpClient.HttpResponse httpResponse = null;

                for (int attempt = 0; attempt < maxAttempts; ++attempt) {
                    // Fresh copies are made on each attempt. cloudsp_nonce is added to args and
                    // the signing calls receive args and headers, so copying keeps the caller's
                    // maps untouched and starts every attempt from the same input.
                    HashMap<String, String> args = new HashMap(requestArgs);
                    HashMap<String, List<String>> headers = new HashMap();
                    Iterator<Map.Entry<String, List<String>>> it = requestHeaders.entrySet().iterator();

                    while (it.hasNext()) {
                        Map.Entry<String, List<String>> mit = it.next();
                        String hk = mit.getKey();
                        List<String> hv = mit.getValue();
                        if (null == hk) {
                            throw new NullPointerException("a null header key. ");
                        }

                        if (null == hv) {
                            throw new NullPointerException("a null header value. ");
                        }

                        // Each header's value list is copied as well. A null key or null list
                        // throws before any signing or network call.
                        headers.put(hk, new ArrayList(hv));
                    }

                    // Bits are checked in the order 2, 4, 8, 16. Bits 2 and 4 write accountAuth
                    // and bits 8 and 16 write deviceAuth. For example, signedWith 8 runs only
                    // requestWithFid.
                    if (0 != (signedWith & 2)) {
                        requestInfo.accountAuth = credentialCache.signWithAccount(method.name(), path, args, headers);
                    }

                    if (0 != (signedWith & 4)) {
                        requestInfo.accountAuth = credentialCache.signInRequest(method.name(), path, args, headers);
                    }

                    if (0 != (signedWith & 8)) {
                        requestInfo.deviceAuth = credentialCache.requestWithFid(method.name(), path, args, headers);
                    }

                    if (0 != (signedWith & 16)) {
                        // The nonce is fetched again on every attempt and put into args before
                        // requestWithSign runs, so the signing call sees it.
                        args.put("cloudsp_nonce", fetchNonce(context, httpClient, credentialCache, hostname));
                        requestInfo.deviceAuth = credentialCache.requestWithSign(method.name(), path, args, headers);
                    }

                    String url = protocol + hostname + path;
                    // GET puts args into the query string, POST hands them to syncPost, and any
                    // other method throws before sending.
                    if (method == FindService.HttpMethod.GET) {
                        String fullUrl = appendQuery(url, args);
                        httpResponse = httpClient.syncGet(fullUrl, headers);
                        logRequest(fullUrl, "GET", headers, null, httpResponse);
                    } else {
                        if (method != FindService.HttpMethod.POST) {
                            throw new UnsupportedOperationException("method not supported. ");
                        }

                        httpResponse = httpClient.syncPost(url, headers, args);
                        logRequest(url, "POST", headers, args, httpResponse);
                    }

                    int stateCode = httpResponse.stateCode;
                    // A 401 clears both the static token and this cache's token, and the next
                    // attempt starts with no wait. If all three attempts get 401, control reaches
                    // the check after the loop.
                    if (stateCode == 401) {
                        CloudAuthClient.clearCachedToken();
                        credentialCache.invalidateCachedToken();
                    } else {
                        // HTTP 503 fails at once without retrying.
                        if (stateCode == 503) {
                            throw new FindService.HttpException(new FindService.EmptyResponseException());
                        }

                        Exception error = httpResponse.error;
                        // When adjustTime is set, the I/O error is first given to
                        // TimeUtils.handleSslTimeError and then rethrown unchanged.
                        if (error instanceof IOException) {
                            IOException ioError = (IOException)error;
                            if (adjustTime) {
                                TimeUtils.handleSslTimeError(context, ioError);
                            }

                            throw ioError;
                        }

                        // Any other transport error, or any status besides 200, becomes an
                        // HttpException that wraps the response.
                        if (error != null || stateCode != 200) {
                            throw new FindService.HttpException(httpResponse);
                        }

                        JSONObject httpContent = (JSONObject)httpResponse.content;

                        int code;
                        try {
                            code = httpContent.getInt("code");
                        } catch (JSONException e) {
                            throw new FindService.ResponseException("Bad code in the result JSON", httpContent);
                        }

                        // Code 0 is success. Only then are the response headers and date stored in
                        // requestInfo.
                        if (code == 0) {
                            requestInfo.responseHeaders = httpResponse.headers;
                            requestInfo.responseDate = httpResponse.date;
                            return httpContent;
                        }

                        // These two codes are reported to the credential cache through
                        // reportSignError, and checking then continues below.
                        if (code == 86006 || code == 86012) {
                            credentialCache.reportSignError();
                        }

                        // The server asks the client to retry on another host.
                        if (code == 86014) {
                            String newHost;
                            try {
                                newHost = httpContent.getString("info");
                            } catch (JSONException e) {
                                throw new FindService.ResponseException("SERVER requires relocating, but no host provided. ", httpContent);
                            }

                            // requestWithRelocation catches this and tries again on the given
                            // host. request(), for REGISTER, KEY and TIME, and fetchNonce turn it
                            // into an HttpException instead.
                            throw new RequestManager.RelocationException(newHost);
                        }

                        // A non-retriable error takes retryAfter from data.retryAfter, or -1 if it
                        // is missing. This 503 is the body's code, since HTTP status 503 has
                        // already thrown. For example, body code 503 with no retryAfter gives 300.
                        if (!httpContent.optBoolean("retriable")) {
                            JSONObject data = httpContent.optJSONObject("data");
                            int retryAfter;
                            if (null != data) {
                                retryAfter = data.optInt("retryAfter", -1);
                            } else {
                                retryAfter = -1;
                            }

                            if (retryAfter == -1 && code == 503) {
                                retryAfter = 300;
                            }

                            throw new FindService.ApiException(httpResponse, retryAfter);
                        }

                        try {
                            Logger.log(new Object[]{"Wait to retry..."});
                            // A retriable error waits one second before the next attempt. An
                            // interrupt during that wait ends the loop with an ApiException.
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            throw new FindService.ApiException("Interuptted while waiting for retry. ", httpResponse);
                        }
                    }
                }

                // At least one attempt has run, so httpResponse holds the last response here. A
                // final 401 becomes an AuthException only when bit 4 was requested; every other
                // case reports that the retry limit was reached.
                if (401 == httpResponse.stateCode && 0 != (signedWith & 4)) {
                    throw new CloudAuthClient.AuthException("HTTP 401");
                } else {
                    throw new FindService.ApiException("Inplace retry limit exceeded. ", httpResponse);
                }
            }
        } else {
            throw new NullPointerException("null == protocol || null == host || null == path || null == method");
        }
    }

    @Override
    public FindService.RequestInfo getRequestInfo() {
        // Returns null on a thread that has never called request().
        return this.requestInfoHolder.get();
    }

    @Override
    public JSONObject request(FindService.Command2 command, Map<String, String> requestArgs, Map<String, List<String>> requestHeaders, int signedWith) throws IOException, FindService.HttpException, FindService.RequestException, FindService.ResponseException, CloudAuthClient.MissingCredentialException, CloudAuthClient.AuthException, FindService.ApiException, ServiceClient.ServiceException, InterruptedException {
        this.requestInfoHolder.set(new FindService.RequestInfo());
        boolean adjustTime = true;
        if (command != FindService.Command2.REGISTER && command != FindService.Command2.KEY && command != FindService.Command2.TIME) {
            return this.requestApi("https://", null, command, requestArgs, requestHeaders, signedWith, true, true, this.requestInfoHolder.get());
        } else {
            String host;
            String protocol;
            if (command == FindService.Command2.REGISTER) {
                host = this.getRelocatedHost();
                protocol = "https://";
            } else if (command == FindService.Command2.KEY) {
                host = sBaseHost;
                protocol = "https://";
            } else if (command == FindService.Command2.TIME) {
                host = "findapi.service.example";
                protocol = "http://";
                adjustTime = false;
            } else {
                host = null;
                protocol = null;
                adjustTime = false;
            }

            try {
                return this.requestApiOnHost(protocol, host, command, requestArgs, requestHeaders, signedWith, false, adjustTime, this.requestInfoHolder.get());
            } catch (RequestManager.RelocationException e) {
                throw new FindService.HttpException(new FindService.ChainedException("API REGISTER relocation not expected. "));
            }
        }
    }

    public final String getLastSuccessHost() {
        // Returns null until some request with saving enabled has succeeded.
        return this.prefs.getString(LAST_SUCCESS_HOST_KEY, null);
    }

    /**
     * Fails with AuthException while the user is still locked. A CloudServerException caused by an
     * IOException is rethrown as that IOException, so callers see a network failure. Other causes,
     * and a host missing from the list, become AuthException.
     */
    public final String getRelocatedHost() throws CloudAuthClient.AuthException, IOException {
        UserManager userManager = (UserManager) this.context.getSystemService("user");
        if (!userManager.isUserUnlocked()) {
            throw new CloudAuthClient.AuthException("Account service unavailable before user unlocked. ");
        }

        String value;

        try {
            value = CloudUtils.getRelocatedHost(sBaseHost, true);
        } catch (CloudServerException e) {
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }

            throw new CloudAuthClient.AuthException("Get relocated host list failed. ", e);
        }

        if (null == value) {
            throw new CloudAuthClient.AuthException("Host " + sBaseHost + " not found in the relocated host list. ");
        }

        return value;
    }

    public final JSONObject requestApiOnHost(String protocol, String host, FindService.Command2 command, Map<String, String> requestArgs, Map<String, List<String>> requestHeaders, int requestFlag, boolean saveLastSuccessHost, boolean adjustTime, FindService.RequestInfo requestInfo) throws ServiceClient.ServiceException, CloudAuthClient.MissingCredentialException, FindService.HttpException, FindService.RequestException, FindService.ResponseException, InterruptedException, IOException, RequestManager.RelocationException, FindService.ApiException, CloudAuthClient.AuthException {
        // getPath and getHttpMethod turn the command into its path and method before delegating.
        return this.requestOnHost(protocol, host, getPath(command), getHttpMethod(command), requestArgs, requestHeaders, requestFlag, saveLastSuccessHost, adjustTime, requestInfo);
    }

    /**
     * Builds a new credential cache for each call. If the stored base_host is "staging" or
     * "official", sBaseHost is used whatever host was passed. Otherwise the order is: the given
     * host; then, if it is null and flag 8 or 16 is set, the device credential's host; then the
     * last saved host; then sBaseHost. For example, a null host with flag 2 and a saved host
     * selects the saved host.
     */
    public final JSONObject requestOnHost(String protocol, String host, String path, FindService.HttpMethod method, Map<String, String> requestArgs, Map<String, List<String>> requestHeaders, int requestFlag, boolean saveLastSuccessHost, boolean adjustTime, FindService.RequestInfo requestInfo) throws CloudAuthClient.AuthException, InterruptedException, ServiceClient.ServiceException, FindService.ResponseException, FindService.HttpException, FindService.RequestException, CloudAuthClient.MissingCredentialException, FindService.ApiException, IOException, RequestManager.RelocationException {
        CloudAuthClient.CredentialCache cred = this.securityManager.createCache();
        String baseHost = SpStorage.getString(Application.getCurrent(), "base_host");
        String targetHost;
        if ("staging".equals(baseHost) || "official".equals(baseHost)) {
            targetHost = sBaseHost;
        } else {
            targetHost = host;
            if (host == null && ((requestFlag & 8) != 0 || (requestFlag & 16) != 0)) {
                IDeviceCredential credential = cred.getCredential();
                if (null != credential) {
                    targetHost = credential.getHost();
                }
            }

            if (targetHost == null) {
                targetHost = this.getLastSuccessHost();
            }

            if (targetHost == null) {
                targetHost = sBaseHost;
            }
        }

        JSONObject result = executeWithRetry(this.context, this.httpClient, cred, protocol, targetHost, path, method, requestArgs, requestHeaders, requestFlag, adjustTime, requestInfo);
        // The host is saved only after executeWithRetry returns, so a host that failed or asked
        // for relocation is never stored.
        if (saveLastSuccessHost) {
            this.saveLastSuccessHost(targetHost);
        }

        return result;
    }

    @Override
    public void release() {
        // Disconnects the auth client; later requests depend on whatever state it is left in.
        this.securityManager.disconnect();
    }

    public final JSONObject requestApi(String protocol, String host, FindService.Command2 command, Map<String, String> requestArgs, Map<String, List<String>> requestHeaders, int requestFlag, boolean saveLastSuccessHost, boolean adjustTime, FindService.RequestInfo requestInfo) throws FindService.HttpException, InterruptedException, FindService.ResponseException, FindService.ApiException, FindService.RequestException, CloudAuthClient.MissingCredentialException, CloudAuthClient.AuthException, ServiceClient.ServiceException, IOException {
        // Same mapping as requestApiOnHost, but it follows relocation answers.
        return this.requestWithRelocation(protocol, host, getPath(command), getHttpMethod(command), requestArgs, requestHeaders, requestFlag, saveLastSuccessHost, adjustTime, requestInfo);
    }

    /**
     * Up to three tries, each switching to the host named by the previous RelocationException. For
     * example, if host A relocates to B and B succeeds, B's result is returned and B is saved when
     * saveLastSuccessHost is set. A third relocation ends with an HttpException wrapping
     * CancelledException. Under the staging or official setting the relocated host is still
     * overridden by sBaseHost.
     */
    public final JSONObject requestWithRelocation(String protocol, String host, String path, FindService.HttpMethod method, Map<String, String> requestArgs, Map<String, List<String>> requestHeaders, int requestFlag, boolean saveLastSuccessHost, boolean adjustTime, FindService.RequestInfo requestInfo) throws FindService.HttpException, InterruptedException, FindService.ResponseException, FindService.ApiException, FindService.RequestException, CloudAuthClient.MissingCredentialException, CloudAuthClient.AuthException, ServiceClient.ServiceException, IOException {
        String tmpHost = host;
        for (int attempt = 0; attempt < 3; ++attempt) {
            try {
                return this.requestOnHost(protocol, tmpHost, path, method, requestArgs, requestHeaders, requestFlag, saveLastSuccessHost, adjustTime, requestInfo);
            } catch (RequestManager.RelocationException e) {
                Object[] logArgs = new Object[2];
                logArgs[0] = "Need relocation";
                logArgs[1] = e;
                Logger.log(logArgs);
                tmpHost = e.host;
            }
        }

        throw new FindService.HttpException(new FindService.CancelledException());
    }

    public final void saveLastSuccessHost(String host) {
        // apply() writes asynchronously, so a crash right after this call can lose the value.
        this.prefs.edit().putString(LAST_SUCCESS_HOST_KEY, host).apply();
    }

    /**
     * Carries the host the server named, for requestWithRelocation to retry on.
     */
    public static class RelocationException extends Exception {
        public String host;

        public RelocationException(String host) {
            this.host = host;
        }

        @Override
        public String toString() {
            // Appends the host so that the relocation log line shows where the request is being
            // sent next.
            return super.toString() + ": " + host;
        }
    }
}
