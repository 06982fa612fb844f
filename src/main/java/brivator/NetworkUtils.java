package brivator;

/**
 * Base of SyncSettingsIntentHelper; it declares nothing the helper uses.
 */
public class NetworkUtils {
}
