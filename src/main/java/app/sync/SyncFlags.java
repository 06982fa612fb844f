/*
 * Reads sync options from a Bundle of extras. Each ignore check honours its own boolean flag but
 * is forced true when the manual-sync flag is set, so a user-started sync skips the battery,
 * temperature and Wi-Fi limits.
 */
package app.sync;

import android.os.Bundle;

import app.cloud.util.BrivaTorConstants;

public class SyncFlags {
	public static final String tag = "SyncUtils";

	public static final boolean isManualSync(Bundle extras) {
		return extras.getBoolean(BrivaTorConstants.SyncExtras.MANUAL_SYNC, false);
	}

	public static final boolean shouldIgnoreBatteryLow(Bundle extras) {
		boolean ignore = extras.getBoolean("brivator_ignore_battery_low", false);
		// Missing keys read as false, so only an explicit true flag or a manual sync makes this
		// return true.
		if (extras.getBoolean(BrivaTorConstants.SyncExtras.MANUAL_SYNC, false)) {
			ignore = true;
		}
		return ignore;
	}

	public static final boolean shouldIgnoreTemperature(Bundle extras) {
		boolean ignore = extras.getBoolean("brivator_ignore_temperature", false);
		if (extras.getBoolean(BrivaTorConstants.SyncExtras.MANUAL_SYNC, false)) {
			ignore = true;
		}
		return ignore;
	}

	public static final boolean shouldIgnoreWifiSettings(Bundle extras) {
		boolean ignore = extras.getBoolean("brivator_ignore_wifi_settings", false);
		if (extras.getBoolean(BrivaTorConstants.SyncExtras.MANUAL_SYNC, false)) {
			ignore = true;
		}
		return ignore;
	}
}
