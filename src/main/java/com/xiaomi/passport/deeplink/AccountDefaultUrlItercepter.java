/*
 * Decides whether a URL is handled here instead of loaded normally. A null URL counts as handled,
 * and tel:, smsto: and mailto: links are parsed into intents and started as activities. Both
 * implemented interfaces route through the same check, so either caller gets the same answer.
 */
package com.xiaomi.passport.deeplink;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.accountsdk.utils.AccountLog;

import java.net.URISyntaxException;

public class AccountDefaultUrlItercepter implements IUrlStrategy, app.uiadapter.UrlStrategy {
    @Override
    public boolean handleUrl(Context context, String url) {
        return shouldIntercept(context, url);
    }

    @Override
    public void release() {
    }

    @Override
    public boolean shouldIntercept(Context context, String url) {
        if (url == null) {
            return true;
        }
        // Only these three schemes are launched. A parse or start failure returns false, just like
        // any other URL.
        if (url.startsWith("tel:") || url.startsWith("smsto:") || url.startsWith("mailto:")) {
            Intent intent;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            }
            catch (URISyntaxException e) {
                AccountLog.i("WebViewWithState", "URISyntaxException " + e.getLocalizedMessage());
                return false;
            }
            // Clearing the component makes the system resolve the target from the intent's action
            // and data, not from a component named in the URI.
            intent.setComponent(null);
            try {
                context.startActivity(intent);
                return true;
            }
            catch (Exception e) {
                AccountLog.i("WebViewWithState", "Exception " + e.getLocalizedMessage());
            }
            return false;
        }
        return false;
    }
}
