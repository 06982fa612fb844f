/*
 * Keeps string settings as key/value rows in content providers, with int, long and float wrappers
 * that convert with String.valueOf and the matching parse methods. Each top-level get or put first
 * acquires the primary provider only to test that it is alive, releases it at once, and then
 * inserts or queries through the ContentResolver. When that acquisition returns null, the
 * putSystemSettingString and getSystemSettingString pair runs the same test on
 * MiCloudSettingsProvider before dropping to Settings.System. Every provider read ends in
 * queryString, which retries and, when all tries fail, ends the calling process or throws.
 */
package brivator.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.IContentProvider;
import android.database.Cursor;
import android.net.Uri;
import android.os.DeadObjectException;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AndroidException;
import android.util.Log;

import com.xiaomi.micloudsdk.provider.MiCloudSettingsProvider;

import java.util.HashSet;

/**
 * Settings go through the provider at contentUri. If it cannot be acquired, the provider at
 * MiCloudSettingsProvider.CONTENT_URI is tried next, then Settings.System.
 */
public final class SettingsStore {

  /**
   * Primary provider that putString and getString probe before choosing a path.
   */
  public static final Uri contentUri = Uri.parse(
      "content://com.xiaomi.xmsf.provider.MiCloudSettingsProvider");

  /**
   * Column names that insertSetting fills, used for both providers.
   */
  public static final String settingsKeyColumn = "brivator_settings_key";
  public static final String settingsValueColumn = "brivator_settings_value";

  public static final String gdprPermissionGrantedKey = "brivator_gdpr_permission_granted";

  /**
   * Packages for which queryString throws instead of killing the process; filled once by the
   * static initializer below.
   */
  public static final HashSet<String> whitelistedPackages = new HashSet<>(1);

  static {
    whitelistedPackages.add("com.xiaomi.xmsf");
  }


  /**
   * Returns column 0 of the first row for the projection {key}. A null cursor and an empty cursor
   * both count as failure: each is logged, closed and retried, so a row that is absent also uses
   * up tries.
   */
  public static String queryString(ContentResolver contentResolver, Uri uri, String key) {

    final int tryLimit = 3;

    Cursor cursor = null;
    int tryCount;
    for (tryCount = 0; tryCount < tryLimit; tryCount++) {

      cursor = contentResolver.query(uri, new String[]{key}, null, null, null);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          break;
        }
      }
      Log.w(tag, "Error query for: " + key + ". Retry " + tryCount);
      if (cursor != null) {
        cursor.close();
        cursor = null;
      }
    }

    // A successful break leaves tryCount at 0, 1 or 2. Three failures leave it at 3, so this test
    // alone tells success from failure.
    if (tryCount >= tryLimit) {

      String packageName = contentResolver.getPackageName();
      // A whitelisted caller gets a RuntimeException wrapping DeadObjectException, which it can
      // catch instead of being killed.
      if (isWhitelistedPackage(packageName)) {
        String msg =
            "Provider is killed. Persist app [ " + packageName + " ] won't be killed. Try to catch.";
        throw new RuntimeException(msg, new DeadObjectException());
      }

      // Other callers end their own process. The sleep holds this thread so it does not go on to
      // read the null cursor while the process goes down.
      android.os.Process.killProcess(android.os.Process.myPid());
      // just exit
      SystemClock.sleep(60000);
    }
    // The finally block closes the cursor even when getString throws.
    try {
      return cursor.getString(0);
    } finally {
      cursor.close();
    }
  }


  /**
   * Acquiring and releasing the provider only probes whether it is alive. The result is whether
   * the insert produced a non-null Uri.
   */
  public static boolean putString(ContentResolver contentResolver, String key, String value) {
    IContentProvider provider = contentResolver.acquireProvider(SettingsStore.contentUri);
    if (provider == null) {
      // provider is dead. Put value through the fallback
      return putSystemSettingString(contentResolver, key, value);
    }

    // The probe handle is released before the insert, because ContentResolver.insert obtains the
    // provider on its own.
    contentResolver.releaseProvider(provider);
    return insertSetting(contentResolver, SettingsStore.contentUri, key, value);
  }

  /**
   * Can return null, for example when Settings.System has no value for the key. The typed getters
   * below handle that null.
   */
  public static String getString(ContentResolver contentResolver, String key) {
    IContentProvider provider = contentResolver.acquireProvider(SettingsStore.contentUri);

    // provider is dead.
    // restore from systemSettings
    if (provider == null) {
      // get value from system settings
      return getSystemSettingString(contentResolver, key);
    }

    contentResolver.releaseProvider(provider);
    return queryString(contentResolver, SettingsStore.contentUri, key);
  }

  public static boolean isWhitelistedPackage(String packageName) {
    return whitelistedPackages.contains(packageName);
  }

  public static boolean putInt(ContentResolver contentResolver, String key, int value) {
    return putString(contentResolver, key, String.valueOf(value));
  }

  public static boolean putFloat(ContentResolver contentResolver, String key, float value) {
    return putString(contentResolver, key, String.valueOf(value));
  }

  public static boolean putLong(ContentResolver contentResolver, String key, long value) {
    return putString(contentResolver, key, String.valueOf(value));
  }

  /**
   * A null or non-numeric value such as "12a" makes parseLong throw NumberFormatException. It is
   * rethrown as SettingFormatException carrying the key.
   */
  public static long getLong(ContentResolver contentResolver, String key) throws SettingFormatException {
    String value = getString(contentResolver, key);
    try {
      return Long.parseLong(value);
    } catch (NumberFormatException e) {
      throw new SettingFormatException(key);
    }
  }

  public static int getInt(ContentResolver contentResolver, String key) throws SettingFormatException {
    String value = getString(contentResolver, key);
    try {
      return Integer.parseInt(value);
    } catch (NumberFormatException e) {
      throw new SettingFormatException(key);
    }
  }

  public static float getFloat(ContentResolver contentResolver, String key) throws SettingFormatException {
    String value = getString(contentResolver, key);
    try {
      return Float.parseFloat(value);
    } catch (NumberFormatException e) {
      throw new SettingFormatException(key);
    }
  }

  /**
   * A null or unparsable value yields defValue. For example, "42" gives 42, but "4.2" gives
   * defValue because parseInt rejects the decimal point.
   */
  public static int getIntOrDefault(ContentResolver contentResolver, String key, int defValue) {
    String value = getString(contentResolver, key);
    if (value != null) {
      try {
        return Integer.parseInt(value);
      } catch (NumberFormatException ignored) {
      }
    }
    return defValue;
  }

  /**
   * The null check matters here because Float.parseFloat(null) throws NullPointerException, which
   * the NumberFormatException catch would not handle.
   */
  public static float getFloatOrDefault(ContentResolver contentResolver, String key, float defValue) {
    String value = getString(contentResolver, key);
    if (value != null) {
      try {
        return Float.parseFloat(value);
      } catch (NumberFormatException ignored) {
      }
    }
    return defValue;
  }

  public static long getLongOrDefault(ContentResolver contentResolver, String key, long defValue) {
    String value = getString(contentResolver, key);
    if (value != null) {
      try {
        return Long.parseLong(value);
      } catch (NumberFormatException ignored) {
      }
    }
    return defValue;
  }

  /**
   * Both providers take the same two columns. The method returns true only when insert yields a
   * Uri.
   */
  public static boolean insertSetting(ContentResolver contentResolver, Uri uri, String key, String value) {
    ContentValues values = new ContentValues();
    values.put(settingsKeyColumn, key);
    values.put(settingsValueColumn, value);
    return contentResolver.insert(uri, values) != null;
  }

  public static final String tag = "BrivaTorSettings";

  public static final String networkAvailabilityKey = "brivator_network_availability";
  public static final String hostsKey = "brivator_hosts_v2";
  public static final String accountNameKey = "brivator_accountname_v2";
  public static final String updateHostsThirdPartyKey = "brivator_updatehosts_third_party";
  public static final String pdcHostKey = "com.xiaomi.opensdk.pdc.host";
  public static final String syncForSimPrefix = "sync_for_sim_";
  public static final String lastTimeAlertPrefix = "setting_last_time_alert_";

  /**
   * Checked exception whose message is the key whose stored value would not parse.
   */
  public static class SettingFormatException extends AndroidException {
    public SettingFormatException(String key) {
      super(key);
    }
  }

  /**
   * This is the same fallback step as getSystemSettingString: the provider at
   * MiCloudSettingsProvider.CONTENT_URI if it can be acquired, otherwise Settings.System.
   */
  public static boolean putSystemSettingString(ContentResolver contentResolver, String key, String value) {

    // Second provider, probed the same way as the primary. Settings.System is used only if this
    // acquisition also returns null.
    Uri uri = MiCloudSettingsProvider.CONTENT_URI;
    IContentProvider provider = contentResolver.acquireProvider(uri);
    if (provider == null) {
      return Settings.System.putString(contentResolver, key, value);
    }

    contentResolver.releaseProvider(provider);
    return insertSetting(contentResolver, uri, key, value);
  }

  public static String getSystemSettingString(ContentResolver contentResolver, String key) {

    Uri uri = MiCloudSettingsProvider.CONTENT_URI;
    IContentProvider provider = contentResolver.acquireProvider(uri);
    if (provider == null) {
      return Settings.System.getString(contentResolver, key);
    }

    contentResolver.releaseProvider(provider);
    // The read goes through the same three-try queryString, so a dead secondary provider can also
    // end the process.
    return queryString(contentResolver, uri, key);
  }

}
