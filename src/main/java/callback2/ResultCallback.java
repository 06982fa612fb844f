/*
 * Callback that receives either a result Bundle or an int error code with a message.
 */
package callback2;

import android.os.Bundle;

public interface ResultCallback {
    void onResult(Bundle result);
    void onError(int code, String message);
}
