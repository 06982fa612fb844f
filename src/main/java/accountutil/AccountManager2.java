/*
 * Sends HTTP requests for the cloud account layer. The request, get, post and secureGet methods
 * all end in execute. execute takes the user id and service token, builds the query with
 * encodeParams, sets the timeouts, User-Agent, cookie and caller headers on an HttpURLConnection,
 * writes a form body for non-GET methods and returns the body of a 200 response as a string. The
 * shared state is the application context stored by init and the User-Agent cached by
 * getUserAgent. Until init runs, getAccount and peekServiceToken return null, so requests without
 * an AccountInfo carry no cookie.
 */
package accountutil;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import app.exception.CloudAccessException;
import account.binding.AuthTokenException;
import auth.AuthToken;
import miui.accounts.ExtraAccountManager;

/**
 * Requests to the cloud on behalf of the signed-in account. Each request carries the account's
 * user id and service token as cookies: those of the given AccountInfo, or, when it is null, of
 * the Xiaomi account in the host's AccountManager. The Application calls init once.
 */
public class AccountManager2 {
    public static final String TAG = "AccountManager2";
    /**
     * The service id under which the account's cloud service token is stored.
     */
    public static final String SERVICE_ID = "micloud";
    /**
     * Used for both the connect and the read timeout, so a stalled request can wait about 30 s at
     * each of the two stages.
     */
    public static final int TIMEOUT_MS = 30000;

    /**
     * Null until init. If getUserAgent is first called before init, the cached string keeps no
     * package or version part.
     */
    public static volatile Context sContext;
    /**
     * Built lazily and never reset, so the first string built is the one every later call returns.
     */
    public static volatile String sUserAgent;
    public static final AccountManager2 INSTANCE = new AccountManager2();

    /**
     * The credentials of one account for one service, as the sign-in layer hands them out.
     */
    public interface AccountInfo {
        /**
         * Of these members, execute reads only getAccountName, getServiceToken and getUserAgent.
         */
        long getExpireTime();

        boolean isValid();

        int getErrorCode();

        AuthToken getToken() throws AuthTokenException;

        String getAccountName();

        void refresh();

        String getServiceToken();

        String getUserAgent();
    }

    public static void init(Context context) {
        // getApplicationContext can return null for some contexts, so the given context is kept as
        // a fallback.
        Context appContext = context.getApplicationContext();
        sContext = appContext != null ? appContext : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static AccountManager2 getInstance() {
        return INSTANCE;
    }

    /**
     * The user id (account name) of the signed-in Xiaomi account, or null when there is none.
     */
    public String getUserId() {
        Account account = getAccount();
        return account != null ? account.name : null;
    }

    /**
     * Built once: model, OS version and build, and this app's package and version.
     */
    public static String getUserAgent() {
        if (sUserAgent == null) {
            StringBuilder sb = new StringBuilder();
            // Produces a string such as "ModelX; Android/13; Build/123" followed by ";
            // <package>/<versionName>" when a context is set.
            sb.append(Build.MODEL).append("; Android/").append(Build.VERSION.RELEASE)
                    .append("; Build/").append(Build.VERSION.INCREMENTAL);
            Context context = sContext;
            if (context != null) {
                sb.append("; ").append(context.getPackageName());
                try {
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    sb.append("/").append(info.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    // Without a version the package name alone is sent.
                }
            }
            sUserAgent = sb.toString();
        }
        return sUserAgent;
    }

    /**
     * A GET whose answer is not needed beyond success, e.g. a statistics URL.
     */
    public static String request(String url, Map<String, String> params, Map<String, String> headers, AccountInfo info)
            throws IOException, IllegalBlockSizeException, BadPaddingException, CloudAccessException {
        // Returns the same body that get returns; callers are free to ignore it.
        return get(url, params, headers, info);
    }

    public static String get(String url, Map<String, String> params, Map<String, String> headers, AccountInfo info)
            throws IOException, IllegalBlockSizeException, BadPaddingException, CloudAccessException {
        return execute("GET", url, params, headers, info, false);
    }

    public static String post(String url, Map<String, String> params, Map<String, String> headers, AccountInfo info)
            throws IOException, IllegalBlockSizeException, BadPaddingException, CloudAccessException {
        return execute("POST", url, params, headers, info, false);
    }

    /**
     * A GET with both parameter sets that must carry the account's credentials: without a service
     * token it fails as unauthorized (401) without reaching the server.
     */
    public static String secureGet(String url, Map<String, String> params, Map<String, String> extraParams, AccountInfo info)
            throws IOException, IllegalBlockSizeException, BadPaddingException, CloudAccessException {
        // extraParams are copied in second, so on a duplicate key its value replaces the one from
        // params.
        Map<String, String> all = new HashMap<>();
        if (params != null) {
            all.putAll(params);
        }
        if (extraParams != null) {
            all.putAll(extraParams);
        }
        // Passes no caller headers, and requireAuth makes a missing token fail before any network
        // traffic.
        return execute("GET", url, all, null, info, true);
    }

    public static String execute(String method, String url, Map<String, String> params, Map<String, String> headers,
                                 AccountInfo info, boolean requireAuth)
            throws IOException, IllegalBlockSizeException, BadPaddingException, CloudAccessException {
        // When info is given, both values come from it even if they are null. Otherwise they come
        // from the signed-in account and its cached token, which is only read and never fetched
        // here.
        String userId = info != null ? info.getAccountName() : getInstance().getUserId();
        String serviceToken = info != null ? info.getServiceToken() : peekServiceToken();
        String query = encodeParams(params);
        boolean isGet = "GET".equals(method);
        String fullUrl = url;
        if (isGet && !query.isEmpty()) {
            fullUrl = url + (url.contains("?") ? "&" : "?") + query;
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method);
            // Uses the AccountInfo's own User-Agent when it is non-empty, otherwise the shared
            // cached one.
            conn.setRequestProperty("User-Agent", info != null && !TextUtils.isEmpty(info.getUserAgent())
                    ? info.getUserAgent() : getUserAgent());
            if (!TextUtils.isEmpty(serviceToken)) {
                // Gives a cookie such as "serviceToken=T; userId=42". The userId part is left out
                // when the id is empty.
                StringBuilder cookie = new StringBuilder("serviceToken=").append(serviceToken);
                if (!TextUtils.isEmpty(userId)) {
                    cookie.append("; userId=").append(userId);
                }
                conn.setRequestProperty("Cookie", cookie.toString());
            } else if (requireAuth) {
                // Thrown before the connection is used; the finally block still disconnects it.
                throw new CloudAccessException(HttpURLConnection.HTTP_UNAUTHORIZED, conn);
            }
            // Caller headers are applied last, so they can replace the User-Agent or Cookie set
            // above.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // The body is the same encoded query in UTF-8; null or empty params give an empty
            // body.
            if (!isGet) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(query.getBytes("UTF-8"));
                }
            }

            // This call sends the request. Any code other than 200, including 204, is turned into
            // a CloudAccessException carrying that code.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new CloudAccessException(code, conn);
            }
            // Reads the whole body into memory in 4 KB chunks and decodes it as UTF-8.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            // Runs on success, on the early 401 and on every other failure.
            conn.disconnect();
        }
    }

    public static String encodeParams(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        // A null map yields "", so execute adds no query string and a POST sends an empty body.
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Entries with a null key or value are dropped without error.
            if (param.getKey() == null || param.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Uses form encoding, so a space becomes "+"; for example {"q":"a b"} gives "q=a+b".
            // Pairs follow the map's iteration order.
            sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    public static Account getAccount() {
        Context context = sContext;
        return context != null ? ExtraAccountManager.getXiaomiAccount(context) : null;
    }

    /**
     * The cached service token of the signed-in account, or null when there is none yet.
     */
    public static String peekServiceToken() {
        Account account = getAccount();
        if (account == null) {
            return null;
        }
        // peekAuthToken returns only a token AccountManager already holds and does not call the
        // authenticator, so it never blocks on a fetch.
        return AccountManager.get(sContext).peekAuthToken(account, SERVICE_ID);
    }
}
