/*
 * An operation sent through the client's executeCreate with a name, parameters, a tag, a token, a
 * secret and optional extras. getJson builds the request body through the client's buildCreateJson
 * once and then caches it. Because it implements SyncOperation, a JsonRequest can also be added to
 * a BatchRequest.
 */
package pdc;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonRequest implements SyncOperation {

    public final SyncClient client;
    public final String name;
    public final String tag;
    public final String token;
    public final String secret;
    public final JSONObject params;
    public final JSONArray extras;
    /**
     * Filled on the first getJson call and returned unchanged on every later call.
     */
    public JSONObject cachedJson = null;

    public JsonRequest(SyncClient client, String name, String tag, String token, String secret,
            JSONObject params) {
        // Shorter form that leaves extras null.
        this(client, name, tag, token, secret, params, null);
    }

    public JsonRequest(SyncClient client, String name, String tag, String token, String secret,
            JSONObject params, JSONArray extras) {
        // client, name and params are required, while tag, token, secret and extras may be null.
        if (client == null || name == null || params == null) {
            throw new IllegalArgumentException("null parameters");
        }
        this.client = client;
        this.name = name;
        this.tag = tag;
        this.token = token;
        this.secret = secret;
        this.params = params;
        this.extras = extras;
    }

    @Override
    public JSONObject getJson() throws SyncException {
        // There is no locking here, so two threads making the first call at once may each build
        // the body, and the last assignment wins.
        if (cachedJson == null) {
            cachedJson = client.buildCreateJson(this);
        }
        return cachedJson;
    }

    @Override
    public SyncOperationResult execute() throws SyncException {
        return client.executeCreate(this);
    }

    public JSONArray getExtras() {
        return extras;
    }

    public JSONObject getParams() {
        return params;
    }

    public String getTag() {
        return tag;
    }

    public String getSecret() {
        return secret;
    }

    public SyncClient getClient() {
        return client;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

}
