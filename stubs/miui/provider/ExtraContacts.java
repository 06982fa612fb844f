// Stand-in for miui.provider.ExtraContacts of the OS vendor's framework (the host on a real phone):
// content URIs of the vendor's additions to the contacts provider.
package miui.provider;

import android.net.Uri;
import android.provider.ContactsContract;

public final class ExtraContacts {
    private ExtraContacts() {
    }

    public static final class AccountSyncState {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "account_sync_state");
    }
}
