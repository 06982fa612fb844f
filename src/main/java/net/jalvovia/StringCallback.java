/*
 * Follows the same flow as the byte version but decodes the body as a string. onFailure and
 * onResponse are final, so subclasses implement only onSuccess and onError. Network failures
 * report code -1 and no response; non-2xx statuses report that code with the response.
 */
package net.jalvovia;

import java.io.IOException;

import net.model.HttpResult;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class StringCallback extends AsyncCallback<String, HttpResult> {
    @Override
    public final void onFailure(Call call, IOException e) {
        postFailure(new HttpResult(-1, ""), e, null);
    }

    @Override
    public final void onResponse(Response response) {
        if (!response.isSuccessful()) {
            postFailure(new HttpResult(response.code(), ""), null, response);
            return;
        }

        ResponseBody body = response.body();
        String result;
        try {
            // Reads the whole body and decodes it with the charset from the content type, or UTF-8
            // by default; a read failure posts the status code with the exception.
            result = body.string();
        } catch (Exception e) {
            postFailure(new HttpResult(response.code(), ""), e, response);
            return;
        }

        postSuccess(result, response);
    }

    @Override
    public abstract void onError(HttpResult error, Exception ex, Response response);

    @Override
    public abstract void onSuccess(String data, Response response);
}
