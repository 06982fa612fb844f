// Stand-in for miui.cloud.common.XDebugUtils of the OS vendor's cloud framework (the host on a real
// phone): readable dumps of framework objects for logs.
package miui.cloud.common;

import android.content.Intent;
import android.os.Bundle;

public final class XDebugUtils {
    private XDebugUtils() {
    }

    public static String intent2string(Intent intent) {
        if (intent == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            sb.append(" extras={");
            boolean first = true;
            for (String key : extras.keySet()) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(key).append('=').append(extras.get(key));
            }
            sb.append('}');
        }
        return sb.toString();
    }
}
