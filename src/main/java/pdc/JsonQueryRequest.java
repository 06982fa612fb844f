/*
 * A query call that carries a name, a JSON query, JSON options and a verbose flag, and runs
 * through the client's executeSubmitBulk. The nested JsonQueryResult adds a response payload, a
 * completeness flag and a list of records to the common SyncResult fields.
 */
package pdc;

import java.util.ArrayList;

import org.json.JSONObject;

public class JsonQueryRequest implements SyncCall {
    public final SyncClient client;
    public final JSONObject query;
    public final JSONObject options;
    public final String name;
    public final boolean verbose;

    public JsonQueryRequest(SyncClient client, String name, JSONObject query, JSONObject options,
            boolean verbose) {
        // Only the client is checked; name, query and options may be null and are stored as given.
        if (client == null) {
            throw new IllegalArgumentException("null parameters");
        }
        this.client = client;
        this.query = query;
        this.options = options;
        this.name = name;
        this.verbose = verbose;
    }

    @Override
    public JsonQueryResult execute() throws SyncException {
        return client.executeSubmitBulk(this);
    }

    public JSONObject getQuery() {
        return query;
    }

    public JSONObject getOptions() {
        return options;
    }

    public String getName() {
        return name;
    }

    public SyncClient getClient() {
        return client;
    }

    public boolean getVerbose() {
        return verbose;
    }

    /**
     * All fields are final and set only by the constructor. The items list is stored as passed in,
     * not copied, so it can still be changed through its reference.
     */
    public static class JsonQueryResult extends SyncResult {
        public final JSONObject payload;
        public final boolean complete;
        public final ArrayList<SyncRecord> items;

        public JsonQueryResult(boolean success, String message, PdcConstants.ResultCode error, int statusCode,
                long receivedTime, String errorDescription, JSONObject payload, boolean complete,
                ArrayList<SyncRecord> items) {
            super(success, message, error, statusCode, receivedTime, errorDescription);
            this.payload = payload;
            this.complete = complete;
            this.items = items;
        }

        public JSONObject getPayload() {
            return payload;
        }

        public SyncRecord getItem(int i) {
            return items.get(i);
        }

        public int getItemCount() {
            // A null items list reports zero, but getItem throws in that case, so callers should
            // only index below getItemCount.
            return items == null ? 0 : items.size();
        }

        public boolean getComplete() {
            return complete;
        }
    }
}
