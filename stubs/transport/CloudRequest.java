// Stand-in for transport.CloudRequest of the maker's cloud storage SDK (outside this tree): one
// request to a storage node (method, address, body) that UploadClient.execute sends.
package transport;

import android.net.Uri;

public class CloudRequest {

    public enum Method {
        POST
    }

    public final Method method;
    public final Uri uri;
    public final Object headers;
    public final Object params;
    public Object body;

    public CloudRequest(Method method, Uri uri, Object headers, Object params) {
        this.method = method;
        this.uri = uri;
        this.headers = headers;
        this.params = params;
    }

    public void setBody(Object body) {
        this.body = body;
    }
}
