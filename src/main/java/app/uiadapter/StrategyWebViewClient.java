/*
 * Lets a pluggable UrlStrategy claim URLs before the WebView loads them. The String overload asks
 * the current strategy first and returns true when the strategy handled the URL, which stops the
 * WebView from loading it; otherwise the default WebViewClient behaviour applies.
 */
package app.uiadapter;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class StrategyWebViewClient extends WebViewClient {
    public UrlStrategy urlStrategy = new com.xiaomi.passport.deeplink.AccountDefaultUrlItercepter();

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(webView, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        //有处理 这个url的 策略 就执行策略的 逻辑
        if (urlStrategy != null && urlStrategy.handleUrl(webView.getContext(), url)) {
            return true;
        }

        return super.shouldOverrideUrlLoading(webView, url);
    }

    public UrlStrategy getUrlStrategy() {
        return urlStrategy;
    }

    /**
     * Null is allowed and turns interception off.
     */
    public void setUrlStrategy(UrlStrategy urlStrategy) {
        this.urlStrategy = urlStrategy;
    }
}
