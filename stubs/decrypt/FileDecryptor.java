// Stand-in for decrypt.FileDecryptor of the maker's cloud file-transfer SDK (outside this tree),
// which fetches a stored file from the storage service named in a download answer and decrypts it
// into a local file. No storage service is reached here: nothing is written and every transfer
// ends with the result "Error".
package decrypt;

import android.content.Context;

import java.io.File;

import org.json.JSONObject;

import app.exception.CloudAccessException;
import auth.AuthToken;

public class FileDecryptor {

    public static DecryptionKey loadKey(Context context, String appId, AuthToken token)
            throws CloudAccessException {
        return new DecryptionKey();
    }

    /** Returns the transfer result as a TransferResult.Value name. */
    public String decrypt(Context context, DecryptionKey key, Object listener, JSONObject download,
                          File target) {
        return "Error";
    }
}
