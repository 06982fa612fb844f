// Stand-in for miui.provider.Recordings of the OS vendor's framework (the host on a real phone): the
// content URI of the vendor's sound recorder provider (absent on a plain host).
package miui.provider;

import android.net.Uri;

public final class Recordings {
    public static final String AUTHORITY = "records";

    private Recordings() {
    }

    public static final class Records {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/records");
    }
}
