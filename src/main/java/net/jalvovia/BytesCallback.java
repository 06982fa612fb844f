/*
 * Reads a whole okhttp response body as bytes and reports it through AsyncCallback. A network
 * failure gives code -1 and no response, a non-2xx status gives that code and the response, and a
 * body read error adds the exception.
 */
package net.jalvovia;

import java.io.IOException;

import net.model.HttpResult;

import okhttp3.Call;
import okhttp3.Response;

public abstract class BytesCallback extends AsyncCallback<byte[], HttpResult> {
    @Override
    public void onFailure(Call call, IOException e) {
        postFailure(new HttpResult(-1, ""), e, null);
    }

    @Override
    public void onResponse(Response response) {
        if (!response.isSuccessful()) {
            postFailure(new HttpResult(response.code(), ""), null, response);
            return;
        }

        byte[] result;
        try {
            // The full body is read into memory on the okhttp thread before posting.
            result = response.body().bytes();
        } catch (Exception e) {
            postFailure(new HttpResult(response.code(), ""), e, response);
            return;
        }

        postSuccess(result, response);
    }

    @Override
    public abstract void onError(HttpResult error, Exception ex, Response response);

    @Override
    public abstract void onSuccess(byte[] data, Response response);
}
