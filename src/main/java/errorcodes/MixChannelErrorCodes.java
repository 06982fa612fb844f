/*
 * Defines the mix-channel result codes with their messages, and toMessageBundle maps every code
 * that has a message to that message, keyed by the code's decimal string. The specific codes are
 * MIX_CHANNEL_BASE plus 1 to 12, that is 1601001 to 1601012. MIX_CHANNEL_BASE is itself
 * GROUP_BASE_1600000 plus 1000. A new Bundle is built on each call, so changes a caller makes to
 * one result never reach the next.
 */
package errorcodes;

import android.os.Bundle;

public class MixChannelErrorCodes {
    public static final int CHANNEL_INACTIVE_CODE = 1601004;
    public static final String CHANNEL_INACTIVE_MSG = "non active channel";
    public static final int CHANNEL_NOT_EXISTS_CODE = 1601003;
    public static final String CHANNEL_NOT_EXISTS_MSG = "mix-Channel not exists";
    public static final int CHANNEL_RELEASED_CODE = 1601008;
    public static final String CHANNEL_RELEASED_MSG = "channel released";
    public static final int DUPLICATE_MEDIUM_TYPE_CODE = 1601007;
    public static final String DUPLICATE_MEDIUM_TYPE_MSG = "duplicate medium type";
    /**
     * GROUP_BASE_1600000 gets no bundle entry and no message; it only anchors the numbering of the
     * codes below.
     */
    public static final int GROUP_BASE_1600000 = 1600000;
    public static final int INTERNAL_ERROR_CODE = 1601001;
    public static final String INTERNAL_ERROR_MSG = "internal error";
    public static final int INVALID_CHANNEL_ID_CODE = 1601002;
    public static final String INVALID_CHANNEL_ID_MSG = "Invalide mix-Channel id";
    public static final int INVALID_PARAMETER_CODE = 1601006;
    public static final String INVALID_PARAMETER_MSG = "invalid parameter";
    public static final int METHOD_UNIMPLEMENTED_CODE = 1601009;
    public static final String METHOD_UNIMPLEMENTED_MSG = "method unimplemented";
    /**
     * MIX_CHANNEL_BASE and MIX_CHANNEL_COMMON_CODE share 1601000, so the key "1601000" resolves to
     * the common-error message whichever of the two names a caller uses.
     */
    public static final int MIX_CHANNEL_BASE = 1601000;
    public static final int MIX_CHANNEL_COMMON_CODE = 1601000;
    public static final String MIX_CHANNEL_COMMON_MSG = "Mix Channel common error";
    public static final int PROTOCOL_ERROR_CODE = 1601010;
    public static final String PROTOCOL_ERROR_MSG = "protocol error";
    public static final int PROTOCOL_LEN_MISMATCH_CODE = 1601011;
    public static final String PROTOCOL_LEN_MISMATCH_MSG = "protocl len mismatch";
    public static final int PROTOCOL_OVERFLOW_CODE = 1601012;
    public static final String PROTOCOL_OVERFLOW_MSG = "protocol overflow";
    public static final int SUB_CHANNEL_NOT_EXIST_CODE = 1601005;
    public static final String SUB_CHANNEL_NOT_EXIST_MSG = "sub channel not exist";
    /**
     * SUCCESS_CODE 0 has no message and is absent from the bundle, so getString("0") on the result
     * returns null.
     */
    public static final int SUCCESS_CODE = 0;

    /**
     * Entries go in by ascending code from 1601000 to 1601012. All thirteen keys are distinct, so
     * no put replaces an earlier one, and the order of the lines does not change the result.
     */
    public static Bundle toMessageBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(Integer.toString(MIX_CHANNEL_COMMON_CODE), MIX_CHANNEL_COMMON_MSG);
        bundle.putString(Integer.toString(INTERNAL_ERROR_CODE), INTERNAL_ERROR_MSG);
        bundle.putString(Integer.toString(INVALID_CHANNEL_ID_CODE), INVALID_CHANNEL_ID_MSG);
        bundle.putString(Integer.toString(CHANNEL_NOT_EXISTS_CODE), CHANNEL_NOT_EXISTS_MSG);
        bundle.putString(Integer.toString(CHANNEL_INACTIVE_CODE), CHANNEL_INACTIVE_MSG);
        bundle.putString(Integer.toString(SUB_CHANNEL_NOT_EXIST_CODE), SUB_CHANNEL_NOT_EXIST_MSG);
        bundle.putString(Integer.toString(INVALID_PARAMETER_CODE), INVALID_PARAMETER_MSG);
        bundle.putString(Integer.toString(DUPLICATE_MEDIUM_TYPE_CODE), DUPLICATE_MEDIUM_TYPE_MSG);
        bundle.putString(Integer.toString(CHANNEL_RELEASED_CODE), CHANNEL_RELEASED_MSG);
        bundle.putString(Integer.toString(METHOD_UNIMPLEMENTED_CODE), METHOD_UNIMPLEMENTED_MSG);
        bundle.putString(Integer.toString(PROTOCOL_ERROR_CODE), PROTOCOL_ERROR_MSG);
        bundle.putString(Integer.toString(PROTOCOL_LEN_MISMATCH_CODE), PROTOCOL_LEN_MISMATCH_MSG);
        bundle.putString(Integer.toString(PROTOCOL_OVERFLOW_CODE), PROTOCOL_OVERFLOW_MSG);
        return bundle;
    }
}
