// Stand-in for transport.UploadClient of the maker's cloud storage SDK (outside this tree), which
// sends requests to the storage nodes. No storage service is reached here: execute answers every
// request with an error result (as stubs/decrypt.FileDecryptor does).
package transport;

import android.content.Context;
import android.util.SparseArray;

import java.io.IOException;

public class UploadClient {

    public final Context context;
    public final SparseArray<String> properties = new SparseArray<>();

    public UploadClient(Context context) {
        this.context = context;
    }

    public void setProperty(int key, String value) {
        properties.put(key, value);
    }

    public CloudResponse execute(CloudRequest request, int retries, ChunkInfo chunkInfo) {
        return new CloudResponse(0, null, null,
                new IOException("No storage service available"), "execute " + request.uri);
    }
}
