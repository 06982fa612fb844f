/*
 * Offers int, long and string get and put accessors keyed by a ContentResolver and a setting name,
 * but every method throws a RuntimeException that points callers to BrivaTorSettings, so no
 * setting is read or written through this class.
 */
package telephony2;

import android.content.ContentResolver;

public final class BrivaTorSettingsStub {
    /**
     * No argument is examined before the throw, so a null resolver or name changes nothing, and
     * the default passed to a getter is never returned.
     */
    public static final class LegacySettings {
        public static int getIntSetting(ContentResolver cr, String name, int defaultValue) {
        	throw new RuntimeException("Use BrivaTorSettings instead.");
        }
        
        public static long getLongSetting(ContentResolver cr, String name, long defaultValue) {
        	throw new RuntimeException("Use BrivaTorSettings instead.");
        }
        
        public static String getStringSetting(ContentResolver cr, String name) {
        	throw new RuntimeException("Use BrivaTorSettings instead.");
        }
        
        public static boolean putIntSetting(ContentResolver cr, String name, int value) {
        	throw new RuntimeException("Use BrivaTorSettings instead.");
        }
        
        public static boolean putLongSetting(ContentResolver cr, String name, long value) {
        	throw new RuntimeException("Use BrivaTorSettings instead.");
        }
        
        public static boolean putStringSetting(ContentResolver cr, String name, String value) {
        	throw new RuntimeException("Use BrivaTorSettings instead.");
        }
    }
}
