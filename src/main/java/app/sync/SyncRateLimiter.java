/*
 * Counts sync attempts per authority in ten-minute windows kept in the default shared preferences,
 * and reports the seconds left to wait once the count passes the limit.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SyncRateLimiter {

	public static final long windowMillis = 10 * 60 * 1000;
	public static final int maxSyncTimes = 30;
	public static final String windowStartKeyFormat = "SyncWindowStart_%s";
	public static final String syncTimesKeyFormat = "SyncTimes_%s";

	// Returns the seconds left until the current window ends when the limit is exceeded, else 0.
	public static synchronized long checkSyncWindow(Context context, String authority) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		long curr = System.currentTimeMillis();

		String windowStartKey = String.format(windowStartKeyFormat, authority);
		String syncTimesKey = String.format(syncTimesKeyFormat, authority);

		long windowStart = sp.getLong(windowStartKey, 0L);
		// A missing start reads as 0, which opens a new window. The reset call plus the calls that
		// see counts 1 to 30 pass, so 31 calls are allowed per window.
		int syncTimes = sp.getInt(syncTimesKey, 1);

		if (Math.abs(curr - windowStart) < windowMillis) {
			if (syncTimes > maxSyncTimes) {
				// For example, start 0, now 240000 and count 31 give (600000 - 240000) / 1000 =
				// 360 seconds.
				return (windowStart + windowMillis - curr) / 1000;
			} else {
				sp.edit().putInt(syncTimesKey, syncTimes + 1).commit();
			}
		} else {
			SharedPreferences.Editor edit = sp.edit();
			edit.putLong(windowStartKey, curr);
			edit.putInt(syncTimesKey, 1);
			edit.commit();
		}
		return 0;
	}
}
