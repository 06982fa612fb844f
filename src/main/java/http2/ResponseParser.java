/*
 * Turns an OkHttp Response into a typed result, letting failures propagate as exceptions.
 */
package http2;

import okhttp3.Response;

public abstract class ResponseParser<T> {
    public abstract T parse(final Response response) throws Exception;
}
