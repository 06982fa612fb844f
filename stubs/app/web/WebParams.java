// Stand-in for app.web.WebParams of the sign-in UI SDK (outside code): what an account web page is
// opened with (its url, the page spec, title and bind flags, the url interceptors). It keeps what
// the builder sets and writes the plain values into a Bundle.
package app.web;

import android.os.Bundle;

import com.xiaomi.passport.webview.UrlInterceptor;
import com.xiaomi.passport.webview.UrlLoadPrepareTask;

public class WebParams {
    public final String url;
    public final PageSpec pageSpec;
    public final boolean enabled;
    public final boolean showTitle;
    public final boolean snsBind;
    public final InterceptorConfig interceptorConfig;

    public WebParams(ParamsBuilder builder) {
        this.url = builder.url;
        this.pageSpec = builder.pageSpec;
        this.enabled = builder.enabled;
        this.showTitle = builder.showTitle;
        this.snsBind = builder.snsBind;
        this.interceptorConfig = builder.interceptorConfig;
    }

    public void writeTo(Bundle bundle) {
        bundle.putString("url", url);
        bundle.putBoolean("enabled", enabled);
        bundle.putBoolean("show_title", showTitle);
        bundle.putBoolean("sns_bind", snsBind);
        if (pageSpec != null) {
            bundle.putString("page_host", pageSpec.host);
            bundle.putBoolean("page_full_screen", pageSpec.fullScreen);
            bundle.putString("page_name", pageSpec.name);
        }
    }

    public static class PageSpec {
        public final String host;
        public final boolean fullScreen;
        public final String name;

        public PageSpec(String host, boolean fullScreen, String name) {
            this.host = host;
            this.fullScreen = fullScreen;
            this.name = name;
        }

        public static PageSpec create(String host, boolean fullScreen, String name) {
            return new PageSpec(host, fullScreen, name);
        }
    }

    public static class InterceptorConfig {
        public final UrlInterceptor[] urlInterceptors;
        public final UrlLoadPrepareTask[] prepareTasks;
        public final Object extra;

        public InterceptorConfig(UrlInterceptor[] urlInterceptors, UrlLoadPrepareTask[] prepareTasks, Object extra) {
            this.urlInterceptors = urlInterceptors;
            this.prepareTasks = prepareTasks;
            this.extra = extra;
        }

        public static InterceptorConfig create(UrlInterceptor[] urlInterceptors, UrlLoadPrepareTask[] prepareTasks, Object extra) {
            return new InterceptorConfig(urlInterceptors, prepareTasks, extra);
        }
    }

    public static class ParamsBuilder {
        String url;
        PageSpec pageSpec;
        boolean enabled;
        boolean showTitle;
        boolean snsBind;
        InterceptorConfig interceptorConfig;

        public ParamsBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public ParamsBuilder setPageSpec(PageSpec pageSpec) {
            this.pageSpec = pageSpec;
            return this;
        }

        public ParamsBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public ParamsBuilder setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public ParamsBuilder setSnsBind(boolean snsBind) {
            this.snsBind = snsBind;
            return this;
        }

        public ParamsBuilder setInterceptorConfig(InterceptorConfig interceptorConfig) {
            this.interceptorConfig = interceptorConfig;
            return this;
        }

        public WebParams build() {
            return new WebParams(this);
        }
    }
}
