/*
 * Reads the sender name from an intent through the framework's getSender call.
 */
package sync;

import android.content.Intent;

public class IntentUtils {

    public static String getSenderName(Intent intent) {
        return intent.getSender();
    }
}
