/*
 * Counts the signed-in Xiaomi account's contacts by sync state for the sync statistics screen:
 * synced raw contacts, unsynced raw contacts, and unsynced photo rows reported as Wi-Fi-only work.
 * Each override looks up the account through ExtraAccountManager and passes its name and type, in
 * that order, as the two selection arguments to the inherited queryCount. Each filter decides sync
 * state from whether sync1 is set, together with the deleted and dirty flags.
 */
package sync.info;

import android.accounts.Account;
import android.content.Context;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.util.Log;

import sync.SyncInfoProvider;
import miui.accounts.ExtraAccountManager;

/**
 * Data provider of statistics information of "contacts" module.
 */
public final class ContactsSyncInfoProvider extends SyncInfoProvider {

    /**
     * Tag of this class.
     */
    public static final String TAG = "ContactsSyncInfoProvider";

    /**
     * Authority of the Contacts provider.
     */
    public static final String CONTACTS_AUTHORITY = "com.android.contacts";

    /**
     * Selection key to get unsynced raw contacts of an account.
     */
    public static final String UNSYNCED_CONTACTS_FILTER =
            "(sync1 IS NULL AND deleted=0" + " OR " + "sync1 IS NOT NULL AND deleted=1"
                    + " OR " + "sync1 IS NOT NULL AND dirty=1)"
                    + " AND account_name=?"
                    + " AND account_type=?"
                    + " AND data_set IS NULL";

    /**
     * Selection key to get synced raw contacts of an account.
     */
    public static final String SYNCED_CONTACTS_FILTER =
            "deleted=0 AND dirty=0 AND sync1 IS NOT NULL"
                    + " AND account_name =?"
                    + " AND account_type =?"
                    + " AND data_set IS NULL";

    /**
     * Selection key to get unsynced photos.
     */
    public static final String UNSYNCED_PHOTO_FILTER =
            "dirty=1"
                    + " AND mimetype=" + DatabaseUtils.sqlEscapeString(
                            Photo.CONTENT_ITEM_TYPE)
                    + " AND (sync1 IS NULL AND deleted=0" + " OR " + "sync1 IS NOT NULL"
                    + " AND deleted=1" + " OR " + "sync1 IS NOT NULL AND dirty=1)"
                    + " AND account_name=?"
                    + " AND account_type=?"
                    + " AND data_set IS NULL";

    /**
     * The raw contact entities URL, queried as a sync adapter.
     */
    public final Uri rawEntityUri = asSyncAdapterUri(RawContactsEntity.CONTENT_URI);

    /**
     * Appends the "caller_is_syncadapter" query parameter to the given uri.
     */
    public static Uri asSyncAdapterUri(Uri uri) {
        // Uri is immutable, so buildUpon returns a new uri and the argument stays as it was; this
        // runs once, when rawEntityUri is initialised.
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
    }

    /**
     * Counts rows that are not deleted, not dirty and have sync1 set; when no account is signed
     * in, it returns 0 without querying.
     */
    @Override
    public int getSyncedCount(Context context) {
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
        if (xiaomiAccount == null) {
            if (isLoggable()) {
                Log.d(TAG, "getSyncedCount(): no xiaomi account");
            }
            return 0;
        }

        //get account information
        String accountName = xiaomiAccount.name;
        String accountType = xiaomiAccount.type;

        // The argument order must match the placeholders: account_name first, then account_type.
        int count = queryCount(context, RawContacts.CONTENT_URI, SYNCED_CONTACTS_FILTER,
                new String[]{accountName, accountType});
        if (isLoggable()) {
            Log.d(TAG, "getSyncedCount(): count=" + count);
        }
        return count;
    }

    /**
     * Unlike the other counts, this returns 0 without logging when no account is signed in.
     */
    @Override
    public int getWifiOnlyUnsyncedCount(Context context) {
        //get account information
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);

        if (xiaomiAccount == null) {
            return 0;
        }

        String accountName = xiaomiAccount.name;
        String accountType = xiaomiAccount.type;
        // Queries the entity view, so it counts data rows, not contacts; a contact with one dirty
        // photo adds 1. Because dirty=1 is already required, the grouped test reduces to "sync1
        // null and not deleted, or sync1 set". For example, a dirty photo row with sync1 null and
        // deleted=1 is not counted.
        int photoCount = queryCount(context, this.rawEntityUri, UNSYNCED_PHOTO_FILTER,
                new String[]{accountName, accountType});

        if (isLoggable()) {
            Log.d(TAG, "getWifiOnlyUnsyncedCount(): photoCount=" + photoCount);
        }
        return photoCount;
    }

    @Override
    public int getUnsyncedCount(Context context) {
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);

        // Without an account, contacts still count as unsynced so the local backlog stays visible.
        if (xiaomiAccount == null) {
            // Local unsynced count.
            if (isLoggable()) {
                Log.d(TAG, "getUnsyncedCount(): no xiaomi account");
            }
            // Reuses the unsynced filter, but with the local default account name and type in
            // place of the Xiaomi ones.
            return queryCount(context, RawContacts.CONTENT_URI, UNSYNCED_CONTACTS_FILTER,
                    new String[]{"default", "com.android.contacts.default"});
        }

        // Unsynced count.
        String accountName = xiaomiAccount.name;
        String accountType = xiaomiAccount.type;
        // A raw contact matches if it was never synced (sync1 null) and not deleted, or if it was
        // synced and is now deleted or dirty.
        int count = queryCount(context, RawContacts.CONTENT_URI, UNSYNCED_CONTACTS_FILTER,
                new String[]{accountName, accountType});
        if (isLoggable()) {
            Log.d(TAG, "getUnsyncedCount(): count=" + count);
        }
        return count;
    }

}
