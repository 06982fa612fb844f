/*
 * Defines the general SDK result codes and messages, and toMessageBundle returns a new Bundle that
 * maps each code's decimal string to its message. Its list of group bases includes every base
 * declared by the other error-code classes, such as 1600000 for mix channels and 3500000 for NFC.
 */
package errorcodes;

import android.os.Bundle;

public class SdkErrorCodes {
    /**
     * This value differs from LyraErrorCodes, whose app-info-null code is -2, so the message must
     * be looked up in the bundle of the class that produced the code.
     */
    public static final int APP_INFO_NULL_CODE = 1010004;
    public static final String APP_INFO_NULL_MSG = "appInfo is null";
    /**
     * API_NOT_SUPPORT_CODE is GROUP_BASE_1400000 + 1, inside the same group whose base
     * RuntimeErrorCodes also declares.
     */
    public static final int API_NOT_SUPPORT_CODE = 1400001;
    public static final String API_NOT_SUPPORT_MSG = "api not support";
    /**
     * COMMON_BASE, COMMON_FAILED_CODE and RUNTIME_BASE all equal 1000000, so the key "1000000"
     * carries the common-failed message.
     */
    public static final int COMMON_BASE = 1000000;
    public static final int COMMON_FAILED_CODE = 1000000;
    public static final String COMMON_FAILED_MSG = "common failed";
    public static final int DUPLICATE_OPERATION_CODE = 1010005;
    public static final String DUPLICATE_OPERATION_MSG = "duplicate operation";
    public static final int GROUP_BASE_1000 = 1000;
    public static final int GROUP_BASE_10000 = 10000;
    public static final int GROUP_BASE_1100000 = 1100000;
    public static final int GROUP_BASE_1200000 = 1200000;
    public static final int GROUP_BASE_1300000 = 1300000;
    public static final int GROUP_BASE_1400000 = 1400000;
    public static final int GROUP_BASE_1500000 = 1500000;
    public static final int GROUP_BASE_1600000 = 1600000;
    public static final int GROUP_BASE_3000000 = 3000000;
    public static final int GROUP_BASE_3100000 = 3100000;
    public static final int GROUP_BASE_3200000 = 3200000;
    public static final int GROUP_BASE_3300000 = 3300000;
    public static final int GROUP_BASE_3400000 = 3400000;
    public static final int GROUP_BASE_3500000 = 3500000;
    public static final int GROUP_BASE_3700000 = 3700000;
    /**
     * PKG_NULL_CODE is 1000000 + 3 × 10000, and TRUST_LEVEL_LOW_CODE adds GROUP_BASE_1000 to it:
     * 1030000 + 1000 = 1031000.
     */
    public static final int PKG_NULL_CODE = 1030000;
    public static final String PKG_NULL_MSG = "pkg is null";
    public static final int RUNTIME_BASE = 1000000;
    /**
     * The runtime codes are 1000000 + 10000 + 1 to 3, and APP_INFO_NULL_CODE and
     * DUPLICATE_OPERATION_CODE continue that run at 1010004 and 1010005.
     */
    public static final int RUNTIME_EXCEPTION_CODE = 1010003;
    public static final String RUNTIME_EXCEPTION_MSG = "runtime exception";
    public static final int RUNTIME_NOT_FOUND_CODE = 1010002;
    public static final String RUNTIME_NOT_FOUND_MSG = "runtime not found";
    public static final int RUNTIME_TIMEOUT_CODE = 1010001;
    public static final String RUNTIME_TIMEOUT_MSG = "runtime timeout";
    /**
     * SUCCESS_CODE 0 has no message and no bundle entry.
     */
    public static final int SUCCESS_CODE = 0;
    public static final int TRUST_LEVEL_LOW_CODE = 1031000;
    public static final String TRUST_LEVEL_LOW_MSG = "trust level is too low";

    public static Bundle toMessageBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(Integer.toString(APP_INFO_NULL_CODE), APP_INFO_NULL_MSG);
        bundle.putString(Integer.toString(DUPLICATE_OPERATION_CODE), DUPLICATE_OPERATION_MSG);
        bundle.putString(Integer.toString(COMMON_FAILED_CODE), COMMON_FAILED_MSG);
        bundle.putString(Integer.toString(RUNTIME_TIMEOUT_CODE), RUNTIME_TIMEOUT_MSG);
        bundle.putString(Integer.toString(RUNTIME_NOT_FOUND_CODE), RUNTIME_NOT_FOUND_MSG);
        bundle.putString(Integer.toString(RUNTIME_EXCEPTION_CODE), RUNTIME_EXCEPTION_MSG);
        bundle.putString(Integer.toString(PKG_NULL_CODE), PKG_NULL_MSG);
        bundle.putString(Integer.toString(TRUST_LEVEL_LOW_CODE), TRUST_LEVEL_LOW_MSG);
        bundle.putString(Integer.toString(API_NOT_SUPPORT_CODE), API_NOT_SUPPORT_MSG);
        return bundle;
    }
}
