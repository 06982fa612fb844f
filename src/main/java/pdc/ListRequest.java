/*
 * A call that fetches changes for a name through the client's executeFetchChanges. The nested
 * ListResult adds a version, a cursor, a hasMore flag and the returned records to the common
 * result fields.
 */
package pdc;

import java.util.ArrayList;

public class ListRequest implements SyncCall {

    public final SyncClient client;
    public final String name;

    public ListRequest(SyncClient client, String name) {
        // Only the client is checked; a null name is stored and passed on unchanged.
        if (client == null) {
            throw new IllegalArgumentException("null parameters");
        }
        this.client = client;
        this.name = name;
    }

    @Override
    public ListResult execute() throws SyncException {
        return client.executeFetchChanges(this);
    }

    public SyncClient getClient() {
        return client;
    }

    public String getName() {
        return name;
    }

    public static class ListResult extends SyncResult {
        /**
         * Unlike the fields of JsonQueryResult, these are not final, so any code that holds the
         * result can overwrite them after construction.
         */
        public long version;
        public String cursor;
        public boolean hasMore;
        public ArrayList<SyncRecord> items;

        public ListResult(boolean success, String message, PdcConstants.ResultCode error, int statusCode,
                long receivedTime, String errorDescription, long version, String cursor,
                boolean hasMore, ArrayList<SyncRecord> items) {
            super(success, message, error, statusCode, receivedTime, errorDescription);
            this.version = version;
            this.cursor = cursor;
            this.hasMore = hasMore;
            this.items = items;
        }

        public SyncRecord getItem(int index) {
            return items.get(index);
        }

        public int getItemCount() {
            // A null items list counts as zero items, but getItem on a null list throws
            // NullPointerException.
            return items == null ? 0 : items.size();
        }

        public String getCursor() {
            return cursor;
        }

        public long getVersion() {
            return version;
        }

        public boolean getHasMore() {
            return hasMore;
        }
    }
}
