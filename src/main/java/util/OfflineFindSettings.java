package util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.proxy.Logger;

/**
 * Entry of the push SDK's help components (HelpActivity, HelpService, HelpContentProvider): another
 * app's push client wakes this one through them, passing an intent (with "awake_info") or a uri.
 * The push SDK of this tree keeps no service to wake (no message arrives), so the request is only
 * logged.
 */
public class OfflineFindSettings {
    public static void handle(Context context, Intent intent, Uri uri) {
        Logger.i("awake request, intent: " + intent + ", uri: " + uri);
    }
}
