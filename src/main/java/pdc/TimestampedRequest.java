/*
 * An operation sent through the client's executeDelete for a name, token and timestamp. It builds
 * its JSON body once through buildDeleteJson and caches it.
 */
package pdc;

import org.json.JSONObject;

public final class TimestampedRequest implements SyncOperation {

    public final SyncClient client;
    public final String name;
    public final String token;
    public final long timestamp;
    public JSONObject cachedJson = null;

    public TimestampedRequest(SyncClient client, String name, String token, long timestamp) {
        // A timestamp of -1 counts as missing and is rejected with the same null-parameters
        // message as a null client, name or token. Any other value is accepted, including 0.
        if (client == null || name == null || token == null || timestamp == -1L) {
            throw new IllegalArgumentException("null parameters");
        }
        this.client = client;
        this.name = name;
        this.token = token;
        this.timestamp = timestamp;
    }

    @Override
    public JSONObject getJson() throws SyncException {
        if (cachedJson == null) {
            cachedJson = client.buildDeleteJson(this);
        }
        return cachedJson;
    }

    @Override
    public SyncOperationResult execute() throws SyncException {
        return client.executeDelete(this);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public SyncClient getClient() {
        return client;
    }

    public String getName() {
        return name;
    }

}
