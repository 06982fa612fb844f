package proxy;

import android.content.Intent;
import android.os.Bundle;

/**
 * Text of an intent for the logs: the intent and the names of its extras (values are left out).
 */
public class IntentUtils {

    public static String describe(Intent intent) {
        if (intent == null) {
            return "null";
        }
        Bundle extras = intent.getExtras();
        return intent + (extras == null ? "" : " extras: " + extras.keySet());
    }
}
