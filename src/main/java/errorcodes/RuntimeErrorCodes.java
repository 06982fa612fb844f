/*
 * Holds one runtime code, 3400001 (GROUP_BASE_3400000 + 1), and toMessageBundle returns a new
 * single-entry Bundle mapping "3400001" to its message.
 */
package errorcodes;

import android.os.Bundle;

public class RuntimeErrorCodes {
    public static final int GROUP_BASE_1400000 = 1400000;
    public static final int GROUP_BASE_3400000 = 3400000;
    public static final int RUNTIME_NOT_SUPPORT_CODE = 3400001;
    public static final String RUNTIME_NOT_SUPPORT_MSG = "runtime not support";

    public static Bundle toMessageBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(Integer.toString(RUNTIME_NOT_SUPPORT_CODE), RUNTIME_NOT_SUPPORT_MSG);
        return bundle;
    }
}
