package pdc;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single update request; fields are fixed at construction, while the request JSON is built
 * lazily and cached.
 */
public final class UpdateRequest implements SyncOperation {
    /** The syncClient instance. */
    public final SyncClient client;
    /** reserved for the object itself to format itself into a requesting json */
    public JSONObject cachedJson = null;
    /** category of the object. */
    public final String type;
    /** the id of the object. */
    public final String id;
    /** the uniqueKey of the object. */
    public final String uniqueKey;
    /** the parentId of the object. */
    public final String parentId;
    /** revision of the object. */
    public final long revision;
    /** extra assets required to be uploaded */
    public final JSONArray assets;
    /** the content of the object. */
    public final JSONObject content;

    /**
     * the most basic constructor for regular updates.
     *
     * @param client syncClient instance
     * @param type category of the object
     * @param id the id of the object
     * @param uniqueKey unique key of the object
     * @param parentId id of the parent object
     * @param content the content of the object
     * @param revision revision of the object
     * @throws IllegalArgumentException if any of {client, type, id, content} is null, or revision is -1
     * @see SyncClient#buildUpdateJson(UpdateRequest)
     * @see SyncClient#executeUpdate(UpdateRequest)
     */
    public UpdateRequest(SyncClient client, String type, String id, String uniqueKey, String parentId, JSONObject content,
            long revision) {
        this(client, type, id, uniqueKey, parentId, content, revision, null);
    }

    public UpdateRequest(SyncClient client, String type, String id, String uniqueKey, String parentId, JSONObject content,
            long revision, JSONArray assets) {
        // Only -1 is rejected as a revision; 0 and other negative values pass.
        if (client != null && type != null && id != null && content != null && revision != -1L) {
            this.client = client;
            this.type = type;
            this.id = id;
            this.uniqueKey = uniqueKey;
            this.parentId = parentId;
            this.content = content;
            this.revision = revision;
            this.assets = assets;
        } else {
            throw new IllegalArgumentException("null parameters");
        }
    }

    /** the json is built once and cached. */
    @Override
    public JSONObject getJson() throws SyncException {
        // Built once; fields are final but cachedJson is public and can be reset to null to force
        // a rebuild.
        if (cachedJson == null) {
            cachedJson = this.client.buildUpdateJson(this);
        }
        return cachedJson;
    }

    public long getRevision() {
        return revision;
    }

    public JSONObject getContent() {
        return this.content;
    }

    public JSONArray getAssets() {
        return assets;
    }

    @Override
    public SyncOperation.SyncOperationResult execute() throws SyncException {
        return this.client.executeUpdate(this);
    }

    public SyncClient getClient() {
        return client;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public String getParentId() {
        return parentId;
    }
}
