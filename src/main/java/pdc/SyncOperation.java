package pdc;

import org.json.JSONObject;

public interface SyncOperation extends SyncCall {
    /** Creates a JSON object that represents this request. */
    JSONObject getJson() throws SyncException;

    /**
     * The result of a sync operation, with the resulting record and conflict information.
     */
    static class SyncOperationResult extends SyncCall.SyncResult {
        /** Record after operation. */
        public final SyncRecord record;
        /** the type of match */
        public final PdcConstants.MatchType conflictType;
        /** the server original record */
        public final SyncRecord conflictRecord;

        public SyncOperationResult(boolean callSuccess, String callMsg, PdcConstants.ResultCode errType, int httpCode,
                long watermark, String reason, PdcConstants.MatchType conflictType, SyncRecord record, SyncRecord conflictRecord) {
            super(callSuccess, callMsg, errType, httpCode, watermark, reason);
            this.conflictType = conflictType;
            this.record = record;
            this.conflictRecord = conflictRecord;
        }

        /**
         * If a conflict happens when creating or updating a record, a conflict record is returned as a reference to
         * caller.
         */
        public SyncRecord getConflictRecord() {
            return conflictRecord;
        }

        /** either led to a conflict, or didn't. conflict type is indicated here */
        public PdcConstants.MatchType getConflictType() {
            return conflictType;
        }

        /** Gets the SyncRecord if successful. */
        public SyncRecord getRecord() {
            return this.record;
        }
    }
}
