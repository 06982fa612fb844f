/*
 * Receives a request's final outcome: data on success, or an error result with exception and
 * response.
 */
package net.jalvovia;

import net.model.HttpResult;

import okhttp3.Response;

public interface ResultCallback<R> {
    void onSuccess(R data, Response response);
    void onError(HttpResult error, Exception ex, Response response);
}
