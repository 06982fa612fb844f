/*
 * Releases a content provider client when one is given, skipping null and swallowing any exception
 * the release throws.
 */
package sync;

import android.content.ContentProviderClient;

public class ProviderReleaser {

    public static void releaseQuietly(ContentProviderClient client) {
        if (client != null) {
            try {
                client.release();
            } catch (Exception e) {
                // Ignore
            }
        }
    }
}
