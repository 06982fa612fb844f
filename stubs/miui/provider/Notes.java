// Stand-in for miui.provider.Notes of the OS vendor's framework (the host on a real phone): the
// content URIs of the vendor's notes provider (absent on a plain host).
package miui.provider;

import android.net.Uri;

public final class Notes {
    public static final String AUTHORITY = "notes";

    private Notes() {
    }

    public static final class Note {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/note");
        public static final Uri CONTENT_URI_FOR_SYNC_ADAPTER = Uri.parse("content://" + AUTHORITY + "/sync_note");
    }
}
