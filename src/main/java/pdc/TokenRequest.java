/*
 * A call that fetches an asset for a name, tag and token through the client's executeFetchAsset.
 * TokenResult adds a value string, a validity flag and a list of records to the common result
 * fields.
 */
package pdc;

import java.util.ArrayList;

public class TokenRequest implements SyncCall {

    public final SyncClient client;
    public final String name;
    public final String tag;
    public final String token;

    public TokenRequest(SyncClient client, String name, String tag, String token) {
        // Only the client is checked; name, tag and token may all be null.
        if (client == null) {
            throw new IllegalArgumentException("null parameters");
        }
        this.client = client;
        this.name = name;
        this.tag = tag;
        this.token = token;
    }

    @Override
    public TokenResult execute() throws SyncException {
        return client.executeFetchAsset(this);
    }

    public String getToken() {
        return token;
    }

    public String getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }

    public SyncClient getClient() {
        return client;
    }

    /**
     * All fields are final, and the items list is stored as passed in, not copied.
     */
    public static class TokenResult extends SyncResult {

        public final String value;
        public final boolean valid;
        public final ArrayList<SyncRecord> items;

        public TokenResult(boolean success, String message,
                PdcConstants.ResultCode error, int statusCode, long receivedTime,
                String errorDescription, String value, boolean valid,
                ArrayList<SyncRecord> items) {
            super(success, message, error, statusCode, receivedTime, errorDescription);
            this.value = value;
            this.valid = valid;
            this.items = items;
        }

        public String getValue() {
            return value;
        }

        public SyncRecord getItem(int i) {
            return items.get(i);
        }

        public int getItemCount() {
            // Returns 0 for a null list, but getItem has no such guard and throws
            // NullPointerException in that case.
            return items == null ? 0 : items.size();
        }

        public boolean getValid() {
            return valid;
        }
    }
}
