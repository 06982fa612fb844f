/*
 * Wraps another HttpClient and adds an Accept-Language header, taken from the JVM default locale,
 * to each request before handing it and all other arguments unchanged to the wrapped client.
 * create() builds the wrapped client as a DefaultHttpClient whose user agent comes from
 * AuthTokenManager, so requests sent through it carry both headers. The connection manager and
 * params come straight from the wrapped client, so settings changed through getParams() apply to
 * it.
 */
package http3;

import java.io.IOException;
import java.util.Locale;

import accountutil.AuthTokenManager;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class LocaleHttpClient implements HttpClient {
    /**
     * Read on each call rather than captured, so reassigning it redirects later requests. If it is
     * null, every method throws NullPointerException.
     */
    public HttpClient delegate;

    public LocaleHttpClient(HttpClient delegate) {
        this.delegate = delegate;
    }

    public static DefaultHttpClient createDefaultClient() {
        DefaultHttpClient defaultClient = new DefaultHttpClient();
        // Sets the user agent in the client's parameters, which makes it the default for every
        // request this client sends.
        HttpProtocolParams.setUserAgent(defaultClient.getParams(), AuthTokenManager.getUserAgent());
        return defaultClient;
    }

    public static LocaleHttpClient create() {
        return new LocaleHttpClient(createDefaultClient());
    }

    /**
     * addHeader appends rather than replaces, so re-executing the same request object, or one that
     * already has the header, sends several Accept-Language headers. Locale.toString yields the
     * underscore form such as en_US, not a hyphenated language tag.
     */
    public final void addAcceptLanguage(HttpRequest request) {
        request.addHeader("Accept-Language", Locale.getDefault().toString());
    }

    @Override
    public HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException {
        addAcceptLanguage(request);
        return delegate.execute(request);
    }

    @Override
    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException, ClientProtocolException {
        addAcceptLanguage(request);
        return delegate.execute(request, context);
    }

    @Override
    public HttpResponse execute(HttpHost host, HttpRequest request) throws IOException, ClientProtocolException {
        addAcceptLanguage(request);
        return delegate.execute(host, request);
    }

    public HttpResponse execute(HttpHost host, HttpRequest request, HttpContext context) throws IOException, ClientProtocolException {
        addAcceptLanguage(request);
        return this.delegate.execute(host, request, context);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException {
        addAcceptLanguage(request);
        return delegate.execute(request, responseHandler);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context) throws IOException, ClientProtocolException {
        addAcceptLanguage(request);
        return delegate.execute(request, responseHandler, context);
    }

    @Override
    public <T> T execute(HttpHost host, HttpRequest request, ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException {
        addAcceptLanguage(request);
        return delegate.execute(host, request, responseHandler);
    }

    @Override
    public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context) throws IOException, ClientProtocolException {
        addAcceptLanguage(request);
        return delegate.execute(target, request, responseHandler, context);
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        return delegate.getConnectionManager();
    }

    @Override
    public HttpParams getParams() {
        return delegate.getParams();
    }
}
