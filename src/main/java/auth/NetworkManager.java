package auth;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetError;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.core.entity.net.NetResult;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.net.ResultCallback;
import app.net.WeakCall;
import net.dalsalio.NetInterceptor;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends smart-home API requests over HTTPS to the host the SDK was started with (core.AppContext),
 * under NetRequest.pathPrefix, or the start-up path when no prefix is set. GET parameters go in
 * the query, others as a form body. Any HTTP answer is a result with its status code and body; a
 * failed call, or a call before the SDK start, is an error with code -1.
 */
public class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();
    private static final AuthManager AUTH_MANAGER = new AuthManager();

    private final OkHttpClient client = new OkHttpClient();
    private final List<NetInterceptor> interceptors = new CopyOnWriteArrayList<>();
    private volatile Context context;

    /**
     * Whether an expired service token may be refreshed on its own; the token login turns it off.
     */
    public static class AuthManager {
        private volatile boolean refreshEnabled = true;

        public void setRefreshEnabled(boolean enabled) {
            this.refreshEnabled = enabled;
        }

        public boolean isRefreshEnabled() {
            return refreshEnabled;
        }
    }

    public static NetworkManager getInstance(Context context) {
        if (context != null && INSTANCE.context == null) {
            INSTANCE.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return INSTANCE;
    }

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    public static void initialize(Context context) {
        getInstance(context);
    }

    public static AuthManager getAuthManager() {
        return AUTH_MANAGER;
    }

    /**
     * The URL the request goes to, or null when no host is set.
     */
    public static HttpUrl buildUrl(NetRequest request) {
        core.AppContext settings = core.AppContext.get();
        if (settings == null || TextUtils.isEmpty(settings.host)) {
            return null;
        }
        String root = !TextUtils.isEmpty(NetRequest.pathPrefix) ? NetRequest.pathPrefix : settings.path;
        String path = (root == null ? "" : root) + (request.path == null ? "" : request.path);
        HttpUrl.Builder url = new HttpUrl.Builder().scheme("https").host(settings.host)
                .encodedPath(path.startsWith("/") ? path : "/" + path);
        if ("GET".equalsIgnoreCase(request.method)) {
            for (KeyValuePair pair : request.queryParams) {
                url.addQueryParameter(pair.key, pair.value);
            }
        }
        return url.build();
    }

    /**
     * Interceptors are asked in the order added; the first that answers with a call takes the
     * request over.
     */
    public void addInterceptor(NetInterceptor interceptor) {
        if (interceptor != null) {
            interceptors.add(interceptor);
        }
    }

    public void sendRequest(NetRequest request, ResultCallback<NetResult, NetError> callback) {
        execute(request, callback);
    }

    /**
     * Sends the request; the returned WeakCall cancels it. Null when no call was made (an
     * interceptor declined with null is passed over; no host set gives an error and null).
     */
    public WeakCall execute(NetRequest request, ResultCallback<NetResult, NetError> callback) {
        for (NetInterceptor interceptor : interceptors) {
            WeakCall intercepted = interceptor.intercept(request, callback);
            if (intercepted != null) {
                return intercepted;
            }
        }
        HttpUrl url = request == null ? null : buildUrl(request);
        if (url == null) {
            if (callback != null) {
                callback.onError(new NetError(-1, "sdk not init"));
            }
            return null;
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (!"GET".equalsIgnoreCase(request.method)) {
            FormBody.Builder form = new FormBody.Builder();
            for (KeyValuePair pair : request.queryParams) {
                form.add(pair.key, pair.value == null ? "" : pair.value);
            }
            builder.method(request.method.toUpperCase(), form.build());
        }
        Call call = client.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onError(new NetError(-1, String.valueOf(e)));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                NetResult result = new NetResult();
                result.code = response.code();
                result.response = response.body() == null ? null : response.body().string();
                response.close();
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
        return new WeakCall(call);
    }
}
