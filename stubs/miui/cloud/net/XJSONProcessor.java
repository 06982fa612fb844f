// Stand-in for miui.cloud.net.XJSONProcessor of the OS vendor's cloud framework (the host on a real
// phone): reads an answer body as text in the given encoding and parses it as JSON (object or array).
package miui.cloud.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class XJSONProcessor implements XHttpClient.IReceiveDataProcessor {
    private final String mEncoding;

    public XJSONProcessor(String encoding) {
        mEncoding = encoding;
    }

    @Override
    public Object readData(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        String text = bos.toString(mEncoding).trim();
        try {
            if (text.startsWith("[")) {
                return new JSONArray(text);
            }
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IOException("not JSON: " + e.getMessage(), e);
        }
    }
}
