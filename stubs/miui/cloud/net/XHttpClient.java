// Stand-in for miui.cloud.net.XHttpClient, the HTTP client of the OS vendor's cloud framework (the
// host on a real phone). Sends GET/POST with HttpURLConnection; a factory picks how the body is written
// and how the answer is read. Failures come back in HttpResponse.error, not as exceptions.
package miui.cloud.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class XHttpClient {
    public interface ISendDataProcessor {
        String getContentType();

        void writeData(OutputStream out, Object data) throws IOException;
    }

    public interface IReceiveDataProcessor {
        Object readData(InputStream in) throws IOException;
    }

    public interface DataProcessorFactor {
        ISendDataProcessor getSendDataProcessor(String url, Object postData);

        IReceiveDataProcessor getReceiveDataProcessor(Map<String, List<String>> respHeaders, InputStream inputStream);
    }

    public interface IUserAgentNameProvider {
        String getUserAgent();
    }

    public static class HttpResponse {
        public int stateCode = -1;
        public Map<String, List<String>> headers;
        public Date date;
        public Object content;
        public Exception error;

        @Override
        public String toString() {
            return "HttpResponse{stateCode=" + stateCode + ", headers=" + headers + ", date=" + date
                    + ", content=" + content + ", error=" + error + "}";
        }
    }

    private static final int TIMEOUT_MS = 30000;

    private DataProcessorFactor mFactor;
    private IUserAgentNameProvider mUserAgentNameProvider;

    public void setDataProcessorFactor(DataProcessorFactor factor) {
        mFactor = factor;
    }

    public void setUserAgentNameProvider(IUserAgentNameProvider provider) {
        mUserAgentNameProvider = provider;
    }

    public HttpResponse syncGet(String url, Map<String, List<String>> headers) {
        return execute("GET", url, headers, null);
    }

    public HttpResponse syncPost(String url, Map<String, List<String>> headers, Object postData) {
        return execute("POST", url, headers, postData);
    }

    private HttpResponse execute(String method, String url, Map<String, List<String>> headers, Object postData) {
        HttpResponse rsp = new HttpResponse();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            if (mUserAgentNameProvider != null && mUserAgentNameProvider.getUserAgent() != null) {
                conn.setRequestProperty("User-Agent", mUserAgentNameProvider.getUserAgent());
            }
            if (headers != null) {
                for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                    if (e.getValue() == null) {
                        continue;
                    }
                    for (String v : e.getValue()) {
                        conn.addRequestProperty(e.getKey(), v);
                    }
                }
            }
            if ("POST".equals(method)) {
                ISendDataProcessor sender = mFactor == null ? null : mFactor.getSendDataProcessor(url, postData);
                conn.setDoOutput(true);
                if (sender != null) {
                    conn.setRequestProperty("Content-Type", sender.getContentType());
                    try (OutputStream out = conn.getOutputStream()) {
                        sender.writeData(out, postData);
                    }
                }
            }
            rsp.stateCode = conn.getResponseCode();
            rsp.headers = conn.getHeaderFields();
            long date = conn.getDate();
            rsp.date = date == 0 ? null : new Date(date);
            InputStream in = rsp.stateCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in != null) {
                try {
                    IReceiveDataProcessor receiver = mFactor == null ? null
                            : mFactor.getReceiveDataProcessor(rsp.headers, in);
                    rsp.content = receiver == null ? null : receiver.readData(in);
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            rsp.error = e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return rsp;
    }
}
