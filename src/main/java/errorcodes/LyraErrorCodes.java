/*
 * Holds the Lyra result codes and their messages, and toMessageBundle turns them into an
 * android.os.Bundle keyed by each code's decimal string. A caller looking up a message must build
 * the key with Integer.toString of the code. For example, BIND_LYRA_SERVICE_CODE 1101000 is stored
 * under "1101000" and SERVICE_DIED_CODE -3 under "-3". Every call allocates a new Bundle, so a
 * caller may change the one it gets without affecting later calls.
 */
package errorcodes;

import android.os.Bundle;

public class LyraErrorCodes {
    public static final int APP_INFO_NULL_CODE = -2;
    public static final String APP_INFO_NULL_MSG = "app info is null";
    public static final String BIND_LYRA_SERVICE_MSG = "bind lyra service";
    public static final int BIND_LYRA_SERVICE_CODE = 1101000;
    public static final String DESTROY_CHANNEL_SUCCESS_MSG = "destroy channel success";
    public static final int DESTROY_CHANNEL_SUCCESS_CODE = 1102000;
    /**
     * The group bases have no bundle entry. The positive codes here are a base plus a multiple of
     * 1000, for example 1104000 = 1100000 + 4000 and 3001000 = 3000000 + 1000, while the negative
     * codes -1 to -4 sit under no base.
     */
    public static final int GROUP_BASE_1100000 = 1100000;
    public static final int GROUP_BASE_3000000 = 3000000;
    public static final String MIUI_OPT_DISABLED_MSG = "miui opt not enable";
    public static final int MIUI_OPT_DISABLED_CODE = 1104000;
    public static final String NEVER_REGISTERED_MSG = "never registered";
    public static final int NEVER_REGISTERED_CODE = 1103000;
    public static final String NO_API_FEATURE_MSG = "no api feature for runtime";
    public static final int NO_API_FEATURE_CODE = -4;
    public static final String PARAMETER_ERROR_MSG = "parameter error";
    public static final int PARAMETER_ERROR_CODE = -1;
    public static final String SDK_SERVICE_DIED_MSG = "sdk service died";
    public static final int SDK_SERVICE_DIED_CODE = 3001000;
    public static final String SERVICE_DIED_MSG = "service died";
    public static final int SERVICE_DIED_CODE = -3;

    public static Bundle toMessageBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(Integer.toString(BIND_LYRA_SERVICE_CODE), BIND_LYRA_SERVICE_MSG);
        bundle.putString(Integer.toString(DESTROY_CHANNEL_SUCCESS_CODE), DESTROY_CHANNEL_SUCCESS_MSG);
        bundle.putString(Integer.toString(NEVER_REGISTERED_CODE), NEVER_REGISTERED_MSG);
        bundle.putString(Integer.toString(MIUI_OPT_DISABLED_CODE), MIUI_OPT_DISABLED_MSG);
        bundle.putString(Integer.toString(PARAMETER_ERROR_CODE), PARAMETER_ERROR_MSG);
        bundle.putString(Integer.toString(APP_INFO_NULL_CODE), APP_INFO_NULL_MSG);
        bundle.putString(Integer.toString(SERVICE_DIED_CODE), SERVICE_DIED_MSG);
        bundle.putString(Integer.toString(NO_API_FEATURE_CODE), NO_API_FEATURE_MSG);
        bundle.putString(Integer.toString(SDK_SERVICE_DIED_CODE), SDK_SERVICE_DIED_MSG);
        return bundle;
    }
}
