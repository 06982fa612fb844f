// Small replacement for the download part of the smart-home SDK's HTTP helper (outside code, not
// served by any registry): runs the request with OkHttp and writes the answer into the callback's
// file, reporting progress; an HTTP error, a failed call or a failed write ends in onError.
package httpclient;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.jalvovia.CallHandle;
import net.jalvovia.FileCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class HttpClient {
    private static final OkHttpClient client = new OkHttpClient();

    private HttpClient() {
    }

    /**
     * Null when the request has no usable URL (the callback then gets onError).
     */
    public static CallHandle execute(HttpRequest request, FileCallback callback) {
        Request okRequest;
        try {
            okRequest = new Request.Builder().url(request.url).method(request.method, null).build();
        } catch (Exception e) {
            callback.onError(new HttpResult(0), e, null);
            return null;
        }
        Call call = client.newCall(okRequest);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                callback.onError(new HttpResult(0), e, null);
            }

            @Override
            public void onResponse(Call c, Response response) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    callback.onError(new HttpResult(response.code()), new IOException("HTTP " + response.code()), response);
                    response.close();
                    return;
                }
                long total = body.contentLength();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(callback.file)) {
                    byte[] buf = new byte[8192];
                    long current = 0;
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        current += n;
                        callback.onProgress(current, total);
                    }
                } catch (IOException e) {
                    callback.onError(new HttpResult(response.code()), e, response);
                    response.close();
                    return;
                }
                callback.onSuccess(callback.file, response);
                response.close();
            }
        });
        return new CallHandle(call);
    }
}
