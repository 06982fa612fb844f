package pdc;

import android.text.TextUtils;

import pdc.PdcConstants.ResultCode;

/**
 * Interface of a sync call that can be executed.
 */
public interface SyncCall {

    /** status for the SyncCall. */
    public static class SyncResult {

        /** True if there is no error to process for the request. */
        public boolean success;
        /** Error type of the result. */
        public ResultCode errorType;
        /** HTTP status code. */
        public int code;
        /** Human-readable message for debugging. */
        public String message;
        /** Server reason specified in description. */
        public String reason;
        /** Server current watermark. */
        public long watermark;

        /**
         * @param callSuccess boolean
         * @param callMsg String
         * @param errType error type
         * @param httpCode code
         * @param watermark server watermark
         * @param reason server reason
         */
        public SyncResult(boolean callSuccess, String callMsg, ResultCode errType, int httpCode, long watermark,
                String reason) {
            this.success = callSuccess;
            this.message = callMsg;
            this.errorType = errType;
            this.code = httpCode;
            this.watermark = watermark;
            this.reason = reason;
        }

        /**
         * @return String description. Server-defined reason is appended if returned.
         */
        public String getDescription() {
            // Example: message "bad", reason "quota" gives "bad [reason : quota]"; an empty or
            // null reason gives the message alone.
            return TextUtils.isEmpty(reason) ? message : message + " [reason : " + reason + "]";
        }

        /**
         * @return HTTP code returned. (valid only if server returns.)
         */
        public int getCode() {
            return code;
        }

        /**
         * @return the error type of this result.
         */
        public ResultCode getErrorType() {
            return errorType;
        }

        /**
         * @return A short code identifying the error reason returned by the server.
         */
        public String getReason() {
            return reason;
        }

        public long getWatermark() {
            return watermark;
        }

        /**
         * @return true if the client should consider this an error that should be retried later.
         */
        public boolean isRetriable() {
            // Only RETRIABLE_ERROR counts; UNRETRIABLE_ERROR and other codes do not.
            return errorType == ResultCode.RETRIABLE_ERROR;
        }

        /**
         * @return Operation result.
         */
        public boolean isSuccess() {
            return success;
        }
    }

    /** Executes the call. */
    SyncResult execute() throws SyncException;
}
