/*
 * Lists the networking result codes with messages, and toMessageBundle maps each code, as a
 * decimal string, to its text in a new Bundle. The four codes are GROUP_BASE_1300000 plus 1000 to
 * 4000, for example NOT_SUPPORT_CODE 1304000 = 1300000 + 4000.
 */
package errorcodes;

import android.os.Bundle;

public class NetworkingErrorCodes {
    public static final int EXECUTOR_EXCEPTION_CODE = 1303000;
    public static final String EXECUTOR_EXCEPTION_MSG = "networking executor exception";
    public static final int GROUP_BASE_1300000 = 1300000;
    /**
     * No code in this class falls in the 3200000 group, so this base adds no bundle entry.
     */
    public static final int GROUP_BASE_3200000 = 3200000;
    public static final int LISTENER_ADDED_CODE = 1301000;
    public static final String LISTENER_ADDED_MSG = "networking listener has been added";
    public static final int NOT_SUPPORT_CODE = 1304000;
    public static final String NOT_SUPPORT_MSG = "networking not support";
    public static final int SERVICE_EXCEPTION_CODE = 1302000;
    public static final String SERVICE_EXCEPTION_MSG = "networking service exception";

    public static Bundle toMessageBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(Integer.toString(LISTENER_ADDED_CODE), LISTENER_ADDED_MSG);
        bundle.putString(Integer.toString(SERVICE_EXCEPTION_CODE), SERVICE_EXCEPTION_MSG);
        bundle.putString(Integer.toString(EXECUTOR_EXCEPTION_CODE), EXECUTOR_EXCEPTION_MSG);
        bundle.putString(Integer.toString(NOT_SUPPORT_CODE), NOT_SUPPORT_MSG);
        return bundle;
    }
}
