/*
 * Names the setting keys this package recognises, as five exact keys and two prefixes drawn from
 * SettingsStore. It offers two membership tests over them.
 */
package brivator.settings;

import java.util.HashSet;

public class SyncSettingKeys {

  public static final HashSet<String> knownKeyPrefixes = new HashSet<>();
  public static final HashSet<String> knownKeys = new HashSet<>();

  static {
    knownKeys.add(SettingsStore.networkAvailabilityKey);
    knownKeys.add(SettingsStore.hostsKey);
    knownKeys.add(SettingsStore.accountNameKey);
    knownKeys.add(SettingsStore.updateHostsThirdPartyKey);
    knownKeys.add(SettingsStore.pdcHostKey);

    knownKeyPrefixes.add(SettingsStore.syncForSimPrefix);
    knownKeyPrefixes.add(SettingsStore.lastTimeAlertPrefix);
  }

  /**
   * Tries an exact match first, then each prefix; for example, "sync_for_sim_1" matches by prefix.
   * The key must not be null, because startsWith is called on it.
   */
  public static boolean isKnownKey(String key) {

    if (knownKeys.contains(key)) {
      return true;
    }

    for (String prefix : knownKeyPrefixes) {
      if (key.startsWith(prefix)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Tests the same keys and prefixes written out directly, so later changes to the public sets do
   * not affect it.
   */
  public static boolean isKnownSettingKey(String key) {

    return SettingsStore.networkAvailabilityKey.equals(key)
        || SettingsStore.accountNameKey.equals(key)
        || SettingsStore.hostsKey.equals(key)
        || SettingsStore.updateHostsThirdPartyKey.equals(key)
        || SettingsStore.pdcHostKey.equals(key)
        || key.startsWith(SettingsStore.syncForSimPrefix)
        || key.startsWith(SettingsStore.lastTimeAlertPrefix);
  }

}
