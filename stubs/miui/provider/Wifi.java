// Stand-in for miui.provider.Wifi of the OS vendor's framework (the host on a real phone): the
// content URI of the vendor's synced Wi-Fi settings provider (absent on a plain host).
package miui.provider;

import android.net.Uri;

public final class Wifi {
    public static final String AUTHORITY = "wifi";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/wifi");

    private Wifi() {
    }
}
