// Stand-in for cache.CacheCleaner of the sign-in (account) SDK (outside code): clears the SDK's
// outdated caches at start. The SDK keeps no caches here, so there is nothing to clear.
package cache;

import android.content.Context;

public class CacheCleaner {
    public static void clean(Context context) {
    }
}
