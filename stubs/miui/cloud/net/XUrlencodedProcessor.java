// Stand-in for miui.cloud.net.XUrlencodedProcessor of the OS vendor's cloud framework (the host on a
// real phone): writes a Map of fields as an application/x-www-form-urlencoded body, each value as Java
// renders it (a null field as "null", the way the app's request signature renders it).
package miui.cloud.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class XUrlencodedProcessor implements XHttpClient.ISendDataProcessor {
    private final String mUrl;

    public XUrlencodedProcessor(String url) {
        mUrl = url;
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }

    @Override
    public void writeData(OutputStream out, Object data) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (data instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } else if (data != null) {
            sb.append(data);
        }
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
    }
}
