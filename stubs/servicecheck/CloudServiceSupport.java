// Stand-in for servicecheck.CloudServiceSupport of the OS vendor's cloud service SDK (outside code,
// obfuscated package with no file in the tree): whether the host offers the vendor cloud service.
// The host has none here, so it answers not supported.
package servicecheck;

import android.content.Context;

public final class CloudServiceSupport {
    private CloudServiceSupport() {
    }

    public static boolean isSupported(Context context) {
        return false;
    }
}
