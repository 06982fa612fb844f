/*
 * Defines message and code pairs for publish and subscribe errors and builds a Bundle that maps
 * each code, written as a decimal string, to its message. The codes fall into two groups: the
 * bind-service and runtime-service codes sit above 1200000, and the other ten sit above 3100000.
 * Each code is its group base plus a multiple of 1000. Callers can look up a message by turning a
 * received integer code into a string key.
 */
package errorcodes;

import android.os.Bundle;

public class PublishErrorCodes {
    public static final String BIG_DATA_EMPTY_MSG = "error: big data length is 0";
    public static final int BIG_DATA_EMPTY_CODE = 3107000;
    /**
     * The message text is part of the error contract and is returned unchanged in the Bundle, so
     * editing it changes what callers see.
     */
    public static final String BIG_DATA_NOT_SUPPORTED_MSG = "local lyra runtime not support publish big data prop";
    public static final int BIG_DATA_NOT_SUPPORTED_CODE = 3108000;
    public static final String BIND_SERVICE_FAILED_MSG = "bindService failed";
    public static final int BIND_SERVICE_FAILED_CODE = 1201000;
    public static final String DUPLICATE_OPERATION_MSG = "duplicate operation";
    public static final int DUPLICATE_OPERATION_CODE = 3109000;
    public static final String DUPLICATE_SUBSCRIBE_MSG = "Subscribe duplicate registration";
    public static final int DUPLICATE_SUBSCRIBE_CODE = 3102000;
    public static final String FITABLE_MTU_ERROR_MSG = "Get fitable mtu error";
    public static final int FITABLE_MTU_ERROR_CODE = 3105000;
    /**
     * Every code below is one of these bases plus 1000 to 10000, for example 3104000 = 3100000 + 4
     * * 1000.
     */
    public static final int GROUP_BASE_1200000 = 1200000;
    public static final int GROUP_BASE_3100000 = 3100000;
    public static final String INVALID_OPERATION_MSG = "invalid operation";
    public static final int INVALID_OPERATION_CODE = 3110000;
    public static final String NO_PERMISSION_MSG = "No permission to call this method";
    public static final int NO_PERMISSION_CODE = 3101000;
    public static final String PUBLISH_LIMIT_EXCEEDED_MSG = "Publish messages that exceed the stated limit";
    public static final int PUBLISH_LIMIT_EXCEEDED_CODE = 3104000;
    public static final String RUNTIME_SERVICE_EXCEPTION_MSG = "runtime service exception";
    public static final int RUNTIME_SERVICE_EXCEPTION_CODE = 1202000;
    public static final String SHARE_MEMORY_ERROR_MSG = "handle share memory error";
    public static final int SHARE_MEMORY_ERROR_CODE = 3106000;
    public static final String UNSUBSCRIBE_BEFORE_SUBSCRIBE_MSG = "Please subscribe before you can unsubscribe";
    public static final int UNSUBSCRIBE_BEFORE_SUBSCRIBE_CODE = 3103000;

    /**
     * Builds a new Bundle on each call with twelve entries keyed by Integer.toString of each code,
     * for example "3104000" maps to the publish-limit message. The codes are distinct, so no entry
     * overwrites another. The two group bases get no entry, so looking up "1200000" finds nothing.
     */
    public static Bundle toMessageBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(Integer.toString(BIND_SERVICE_FAILED_CODE), BIND_SERVICE_FAILED_MSG);
        bundle.putString(Integer.toString(RUNTIME_SERVICE_EXCEPTION_CODE), RUNTIME_SERVICE_EXCEPTION_MSG);
        bundle.putString(Integer.toString(NO_PERMISSION_CODE), NO_PERMISSION_MSG);
        bundle.putString(Integer.toString(DUPLICATE_SUBSCRIBE_CODE), DUPLICATE_SUBSCRIBE_MSG);
        bundle.putString(Integer.toString(UNSUBSCRIBE_BEFORE_SUBSCRIBE_CODE), UNSUBSCRIBE_BEFORE_SUBSCRIBE_MSG);
        bundle.putString(Integer.toString(PUBLISH_LIMIT_EXCEEDED_CODE), PUBLISH_LIMIT_EXCEEDED_MSG);
        bundle.putString(Integer.toString(FITABLE_MTU_ERROR_CODE), FITABLE_MTU_ERROR_MSG);
        bundle.putString(Integer.toString(SHARE_MEMORY_ERROR_CODE), SHARE_MEMORY_ERROR_MSG);
        bundle.putString(Integer.toString(BIG_DATA_EMPTY_CODE), BIG_DATA_EMPTY_MSG);
        bundle.putString(Integer.toString(BIG_DATA_NOT_SUPPORTED_CODE), BIG_DATA_NOT_SUPPORTED_MSG);
        bundle.putString(Integer.toString(DUPLICATE_OPERATION_CODE), DUPLICATE_OPERATION_MSG);
        bundle.putString(Integer.toString(INVALID_OPERATION_CODE), INVALID_OPERATION_MSG);
        return bundle;
    }
}
