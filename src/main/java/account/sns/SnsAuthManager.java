/*
 * Starts third-party sign-in through a proxy activity and keeps the set of enabled sign-in
 * platforms. A static map, filled once from every SnsPlatform constant, turns a string key into a
 * platform. createAuthProvider uses that map to build the matching auth handler and throws for
 * keys it does not know. launchAuth wraps a listener in a binder callback, places it in an intent
 * for the proxy activity and starts that activity, so results come back through the listener. The
 * enabled set is static state shared by all callers, and getEnabledProviders hands out only a copy
 * of it.
 */
package account.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.xiaomi.account.sns.facebook.SNSFacebookAuth;
import com.xiaomi.account.sns.google.SNSGoogleAuth;
import com.xiaomi.account.sns.lib.SNSAuthError;
import com.xiaomi.account.sns.lib.SNSAuthResponse;
import com.xiaomi.account.sns.lib.SNSAuthResult;
import com.xiaomi.account.sns.master.SNSAuthProxyActivity;
import com.xiaomi.account.sns.qq.SNSQQAuth;
import com.xiaomi.account.sns.weibo.SNSWeiboAuth;
import com.xiaomi.account.sns.weixin.SNSWeixinAuth;

import xiaomi.sns.auth.ActivityAuthHandler;
import xiaomi.sns.auth.ISNSAuthResponse;
import xiaomi.sns.auth.SnsAuthListener;
import xiaomi.sns.auth.SnsPlatform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * third-part authentication utils
 */
public class SnsAuthManager {

    /**
     * Keyed by each platform's nameForKey; if two constants shared a key, HashMap.put would keep
     * only the later one. It is filled once by the static block below and only read afterwards in
     * this class.
     */
    public static final Map<String, SnsPlatform> PROVIDERS_BY_KEY = new HashMap<>();
    /**
     * Static, so every caller in the process sees the same set; it stays empty until
     * setEnabledProviders is called.
     */
    public static final Set<SnsPlatform> enabledProviders = new HashSet<>();

    static {
        for (SnsPlatform provider : SnsPlatform.values()) {
            PROVIDERS_BY_KEY.put(provider.nameForKey, provider);
        }
    }

    /**
     * Launches the auth proxy activity and forwards its callbacks to the listener.
     */
    public static void launchAuth(Context context, String appId, SnsPlatform provider,
                                  final SnsAuthListener listener, Bundle extras) {
        // The listener is wrapped in an ISNSAuthResponse.Stub, a binder object, so the proxy
        // activity can report back through it. Each of the four callbacks passes straight to the
        // listener, with no filtering and no thread switch.
        Intent intent = SNSAuthProxyActivity.createIntent(context, appId, provider,
                new SNSAuthResponse(new ISNSAuthResponse.Stub() {
                    @Override
                    public void onSuccess(SNSAuthResult result) throws RemoteException {
                        listener.onSuccess(result);
                    }

                    @Override
                    public void onFinish() throws RemoteException {
                        listener.onFinish();
                    }

                    @Override
                    public void onError(SNSAuthError error) throws RemoteException {
                        listener.onError(error);
                    }

                    @Override
                    public void onCancel() throws RemoteException {
                        listener.onCancel();
                    }
                }));
        // Extras are merged after createIntent has filled the intent, so a key in extras with the
        // same name replaces the value createIntent put there.
        if (extras != null) {
            intent.putExtras(extras);
        }
        // A context that is not an Activity has no task for the new activity to join, and Android
        // refuses startActivity from it without NEW_TASK. NO_ANIMATION is added only on this path.
        if (!(context instanceof Activity)) {
            //非Activity的context需要加上FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        context.startActivity(intent);
    }

    public static ActivityAuthHandler createAuthProvider(Context context, String platform, String appId) {
        // A null or unknown key yields null here, which becomes the exception below.
        SnsPlatform provider = PROVIDERS_BY_KEY.get(platform);
        if (provider == null) {
            throw new IllegalStateException("invalid param " + platform);
        } else {
            // Only these five platforms have handlers; any other SnsPlatform constant whose key is
            // in the map reaches the default branch and throws.
            switch (provider) {
                case QQ:
                    return new SNSQQAuth(context, appId);
                case WEIXIN:
                    return new SNSWeixinAuth(context, appId);
                case WEIBO:
                    return new SNSWeiboAuth(context, appId);
                case GOOGLE:
                    return new SNSGoogleAuth(context, appId);
                case FACEBOOK:
                    return new SNSFacebookAuth(context, appId);
                default:
                    throw new IllegalStateException("should not arrive here");
            }
        }
    }

    /**
     * Returns a new HashSet, so changes to the result do not touch the shared set.
     */
    public static Set<SnsPlatform> getEnabledProviders() {
        return new HashSet<>(enabledProviders);
    }

    /**
     * Clears before adding, so the call replaces the set rather than merging into it; a null
     * argument leaves the set empty.
     */
    public static void setEnabledProviders(Set<SnsPlatform> providers) {
        enabledProviders.clear();
        if (providers != null) {
            enabledProviders.addAll(providers);
        }
    }
}
