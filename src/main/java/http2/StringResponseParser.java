/*
 * Returns the body of a 2xx OkHttp response as a string. Any other code throws, for example 404
 * gives "failure code:404".
 */
package http2;

import okhttp3.Response;

public class StringResponseParser extends ResponseParser<String> {
    @Override
    public String parse(Response response) throws Exception {
        if (!response.isSuccessful()) throw new RuntimeException("failure code:" + response.code());
        return response.body().string();
    }
}
