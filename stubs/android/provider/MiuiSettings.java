// Stand-in for android.provider.MiuiSettings, the OS vendor's settings additions in its framework
// (the host on a real phone; AOSP's android-all lacks it). Answers from the Android host's
// android.provider.Settings tables under the same keys.
package android.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

/**
 * Each boolean getter reads an integer setting and treats any non-zero value as true. A missing
 * key gives the default: false, or -1 for the slot id and 0 for the sim type. putBoolean stores 1
 * or 0.
 */
public final class MiuiSettings {
    private MiuiSettings() {
    }

    public static final class Global {
        private Global() {
        }

        public static boolean getBoolean(ContentResolver cr, String name) {
            return getBoolean(cr, name, false);
        }

        public static boolean getBoolean(ContentResolver cr, String name, boolean def) {
            return Settings.Global.getInt(cr, name, def ? 1 : 0) != 0;
        }

        public static boolean putBoolean(ContentResolver cr, String name, boolean value) {
            return Settings.Global.putInt(cr, name, value ? 1 : 0);
        }
    }

    public static final class System {
        private System() {
        }

        /** The user-visible device name: the host's device_name setting, else the model. */
        public static String getDeviceName(Context context) {
            String name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
            return TextUtils.isEmpty(name) ? android.os.Build.MODEL : name;
        }
    }

    public static final class Secure {
        public static final String IS_SECOND_SPACE = "is_second_space";

        private Secure() {
        }

        public static boolean isSecureSpace(ContentResolver cr) {
            return Settings.Secure.getInt(cr, IS_SECOND_SPACE, 0) != 0;
        }
    }

    public static final class Telephony {
        public static final String VOICE_SERVICE = "voice_service_enabled";

        private Telephony() {
        }

        public static boolean getEnabledVoiceService(ContentResolver cr) {
            return Settings.Global.getInt(cr, VOICE_SERVICE, 0) != 0;
        }
    }

    public static final class VirtualSim {
        public static final String VIRTUAL_SIM_ENABLED = "virtual_sim_enabled";
        public static final String VIRTUAL_SIM_SLOT_ID = "virtual_sim_slot_id";
        public static final String VIRTUAL_SIM_TYPE = "virtual_sim_type";

        private VirtualSim() {
        }

        public static boolean isVirtualSimEnabled(Context context) {
            return Settings.Global.getInt(context.getContentResolver(), VIRTUAL_SIM_ENABLED, 0) != 0;
        }

        public static int getVirtualSimSlotId(Context context) {
            return Settings.Global.getInt(context.getContentResolver(), VIRTUAL_SIM_SLOT_ID, -1);
        }

        public static int getVirtualSimType(Context context) {
            return Settings.Global.getInt(context.getContentResolver(), VIRTUAL_SIM_TYPE, 0);
        }
    }
}
