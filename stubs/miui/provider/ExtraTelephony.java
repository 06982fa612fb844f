// Stand-in for miui.provider.ExtraTelephony of the OS vendor's framework (the host on a real phone):
// the content URIs of the vendor's telephony/anti-spam provider. A plain host has no such provider,
// so queries on these URIs find nothing.
package miui.provider;

import android.net.Uri;

public final class ExtraTelephony {
    public static final String AUTHORITY = "antispam";

    private ExtraTelephony() {
    }

    public static final class FirewallLog {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/log");
    }

    public static final class Phonelist {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/phone_list");
        public static final Uri CONTENT_URI_SYNCED_COUNT = Uri.parse("content://" + AUTHORITY + "/synced_count");
        public static final Uri CONTENT_URI_UNSYNCED_COUNT = Uri.parse("content://" + AUTHORITY + "/unsynced_count");
    }

    public static final class PrivateAddresses {
        public static final Uri CONTENT_URI = Uri.parse("content://mms-sms/private-addresses");
    }

    public static final class SimCards {
        public static final Uri CONTENT_URI = Uri.parse("content://mms-sms/sim-cards");
    }
}
