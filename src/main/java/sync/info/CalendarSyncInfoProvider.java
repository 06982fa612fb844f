/*
 * Counts the events in the default calendar that have and have not been synced, for the sync
 * statistics. getDefaultCalendarId2 finds the default calendar by one of two account-type and
 * display-name pairs, and each count method passes that id as the only argument of its event
 * filter. If no calendar is found, both counts return 0. The synced and unsynced filters split
 * only on whether _sync_id is set, and both leave out events whose customAppPackage is one of the
 * two named packages. The wifi-only count is always 0.
 */
package sync.info;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.util.Log;

import sync.SyncInfoProvider;

public class CalendarSyncInfoProvider extends SyncInfoProvider {

    /**
     * Tag of this class.
     */
    public static final String TAG = "Cal:D:CalendarSyncInfoProvider";

    /**
     * Authority of the Calendar provider.
     */
    public static final String CALENDAR_AUTHORITY = "com.android.calendar";

    /**
     * Default calendar filter.
     */
    public static final String DEFAULT_CALENDAR_FILTER =
            "(account_type=? AND calendar_displayName=?)"
                    + " OR " + "(account_type=? AND calendar_displayName=?)";

    /**
     * Package name of calendar application.
     */
    public static final String XIAOMI_CALENDAR_PACKAGE = "com.miui.calendar";

    /**
     * Package name of calendar reminder service application.
     */
    public static final String XIAOMI_REMINDER_PACKAGE = "com.miui.calendar.remoteReminder";

    /**
     * Just synced calendar events query.
     */
    public static final String SYNCED_EVENTS_FILTER = "calendar_id=?"
            + " AND _sync_id IS NOT NULL"
            + " AND (customAppPackage IS NULL OR (customAppPackage <> '" + XIAOMI_CALENDAR_PACKAGE + "'"
            + " AND customAppPackage <> '" + XIAOMI_REMINDER_PACKAGE + "'))";

    /**
     * Unsynced calendar events query.
     */
    public static final String UNSYNCED_EVENTS_FILTER = "calendar_id=?"
            + " AND _sync_id IS NULL"
            + " AND (customAppPackage IS NULL OR (customAppPackage <> '" + XIAOMI_CALENDAR_PACKAGE + "'"
            + " AND customAppPackage <> '" + XIAOMI_REMINDER_PACKAGE + "'))";

    /**
     * Get the Default calendar id.
     *
     * @param context The context to get provider.
     * @return {@code -1} if the cursor is null or the default calendar can NOT be found.
     */
    public static long getDefaultCalendarId2(Context context) {
        // -1 is the not-found value that both count methods compare against.
        long id = -1;
        // The four selection arguments fill the four placeholders of DEFAULT_CALENDAR_FILTER in
        // order: the first pair matches one account type and name, the second the local calendar.
        // No sort order is given, so if both match, the first row returned wins.
        Cursor cursor = context.getContentResolver().query(
                CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID,
                        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME},
                DEFAULT_CALENDAR_FILTER,
                new String[]{"com.xiaomi", "calendar_displayname_xiaomi",
                        "LOCAL", "calendar_displayname_local"},
                null
        );

        // With a null cursor there is nothing to close, so the method returns -1 at once.
        if (cursor == null) {
            Log.w(TAG, "getDefaultCalendarId(): cursor is null!");
            return id;
        }
        try {
            if (cursor.moveToFirst()) {
                // Column 0 is _ID, the first column of the projection; the int read is widened
                // into the long id.
                id = cursor.getInt(0);
            } else {
                Log.w(TAG, "getDefaultCalendarId(): size of cursor is 0!");
                // Returning from inside the try still runs the finally block, so the empty cursor
                // is closed.
                return id;
            }
        } finally {
            cursor.close();
        }

        return id;
    }

    @Override
    public int getSyncedCount(Context context) {
        // Get the default calendar id.
        long id = getDefaultCalendarId2(context);
        // A missing default calendar gives 0, not -1, so the statistic reads as nothing synced
        // rather than as a failure.
        if (id == -1) {
            Log.w(TAG, "getSyncedCount(): can NOT find default calendar");
            return 0;
        }

        // The id fills the single calendar_id placeholder, e.g. id 3 gives the argument "3", and
        // only events with a _sync_id are counted.
        int count = queryCount(context, CalendarContract.Events.CONTENT_URI, SYNCED_EVENTS_FILTER,
                new String[]{String.valueOf(id)});
        Log.d(TAG, "getSyncedCount(): count:" + count);

        return count;
    }

    @Override
    public int getWifiOnlyUnsyncedCount(Context context) {
        // No wifi-only data
        return 0;
    }

    @Override
    public int getUnsyncedCount(Context context) {
        // Get the default calendar id.
        long id = getDefaultCalendarId2(context);
        if (id == -1) {
            Log.w(TAG, "getUnsyncedCount(): can NOT find default calendar");
            return 0;
        }
        // Uses the same calendar lookup as getSyncedCount, but counts events whose _sync_id is
        // still null.
        int count = queryCount(context, CalendarContract.Events.CONTENT_URI, UNSYNCED_EVENTS_FILTER,
                new String[]{String.valueOf(id)});
        Log.d(TAG, "getUnsyncedCount(): count:" + count);

        return count;
    }

}
