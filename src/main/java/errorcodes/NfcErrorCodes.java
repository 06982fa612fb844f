/*
 * Declares the NFC result codes and messages, and toMessageBundle returns a new Bundle whose keys
 * are the codes as decimal strings and whose values are the messages.
 */
package errorcodes;

import android.os.Bundle;

public class NfcErrorCodes {
    public static final int GROUP_BASE_3500000 = 3500000;
    public static final int INITIALIZING_CODE = 3501007;
    public static final String INITIALIZING_MSG = "nfc is initializing";
    public static final int INIT_FAILED_CODE = 3501001;
    public static final String INIT_FAILED_MSG = "init mi nfc failed";
    public static final int INVALID_PARAM_CODE = 3501006;
    public static final String INVALID_PARAM_MSG = "init with invalid param";
    /**
     * NFC_BASE 3501000 is GROUP_BASE_3500000 + 1000, and the seven codes are NFC_BASE plus 1 to 7,
     * for example INITIALIZING_CODE 3501007. Neither base is put in the bundle.
     */
    public static final int NFC_BASE = 3501000;
    public static final int NOT_INIT_CODE = 3501004;
    public static final String NOT_INIT_MSG = "not init nfc";
    public static final int NOT_SUPPORTED_CODE = 3501003;
    public static final String NOT_SUPPORTED_MSG = "not support nfc";
    public static final int REMOVE_AIDS_FAILED_CODE = 3501002;
    public static final String REMOVE_AIDS_FAILED_MSG = "remove aids for service failed";
    public static final int DELETE_URL_FAILED_CODE = 3501005;
    public static final String DELETE_URL_FAILED_MSG = "failed to delete url";

    /**
     * Entries go in by ascending code from 3501001 to 3501007, and every key is distinct. So
     * "3501005" looks up the delete-url message, and lookups of "3501000" or "3500000" return
     * null.
     */
    public static Bundle toMessageBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(Integer.toString(INIT_FAILED_CODE), INIT_FAILED_MSG);
        bundle.putString(Integer.toString(REMOVE_AIDS_FAILED_CODE), REMOVE_AIDS_FAILED_MSG);
        bundle.putString(Integer.toString(NOT_SUPPORTED_CODE), NOT_SUPPORTED_MSG);
        bundle.putString(Integer.toString(NOT_INIT_CODE), NOT_INIT_MSG);
        bundle.putString(Integer.toString(DELETE_URL_FAILED_CODE), DELETE_URL_FAILED_MSG);
        bundle.putString(Integer.toString(INVALID_PARAM_CODE), INVALID_PARAM_MSG);
        bundle.putString(Integer.toString(INITIALIZING_CODE), INITIALIZING_MSG);
        return bundle;
    }
}
