/*
 * Groups fixed MMS keys and codes with thin pass-throughs to MiuiSettings for secure-space,
 * voice-service and virtual-SIM state. Each pass-through returns the library's result unchanged
 * and stores nothing, so every call reaches MiuiSettings again.
 */
package telephony2;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.MiuiSettings;

public class TelephonySettings {
    /**
     * Defines codes 0, 2, 4 and 5, leaving gaps at 1 and 3; each getter is named after its value.
     */
    public static class MmsKeys {

        public static int getCode0() {
            return 0;
        }

        public static int getCode2() {
            return 2;
        }

        public static int getCode4() {
            return 4;
        }

        public static int getCode5() {
            return 5;
        }

        public static String getPrivateAddressMarkerKey() {
            return "mms_private_address_marker";
        }

        public static String getThreadMarkerKey() {
            return "mms_thread_marker";
        }

        public static String getWildMsgStateKey() {
            return "mms_sync_wild_msg_state";
        }
    }

    public static class SecureSettings {
        public static String getSyncOnWifiOnlyKey() {
            return "sync_on_wifi_only";
        }

        /**
         * Forwards the resolver as given and returns the library's answer directly.
         */
        public static boolean isSecureSpace(ContentResolver cr) {
            return MiuiSettings.Secure.isSecureSpace(cr);
        }
    }

    public static class VoiceService {
        public static boolean isVoiceServiceEnabled(ContentResolver cr) {
            return MiuiSettings.Telephony.getEnabledVoiceService(cr);
        }
    }

    /**
     * getSimType, getSlotId and isEnabled are independent calls, so values read one after another
     * can reflect different moments.
     */
    public static final class VirtualSim {
        public static int getCode1() {
            return 1;
        }

        public static int getSimType(Context context) {
            return MiuiSettings.VirtualSim.getVirtualSimType(context);
        }

        public static int getSlotId(Context context) {
            return MiuiSettings.VirtualSim.getVirtualSimSlotId(context);
        }

        public static boolean isEnabled(Context context) {
            return MiuiSettings.VirtualSim.isVirtualSimEnabled(context);
        }
    }
}
