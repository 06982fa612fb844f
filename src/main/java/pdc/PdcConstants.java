/*
 * Shared constants for the sync layer: three unset markers, all -1, and enums for record state,
 * match type and result code.
 */
package pdc;

public class PdcConstants {

    public static final int UNSET_INT_A = -1;
    public static final int UNSET_INT_B = -1;
    public static final int UNSET_INT_C = -1;

    public enum RecordState {
        NORMAL, DELETED;
    }

    public enum MatchType {
        NONE, ETAG, ID, UNIQUE_KEY;
    }

    public enum ResultCode {
        OK, AUTH_FAILED, NEED_RESYNC, RETRIABLE_ERROR, UNRETRIABLE_ERROR;
    }
}
