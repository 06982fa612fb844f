/*
 * Builds sync requests bound to one SyncClient, and can also run them. The new methods only
 * construct a request for later use, such as adding it to a batch. The send, fetch and submitBulk
 * methods construct and execute at once, and pass any SyncException on to the caller. Assets are
 * turned into a JSON array of id and size objects before they reach create and update requests.
 */
package pdc;

import android.util.Log;

import asset.AssetEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Factory for sync requests bound to a SyncClient.
 */
public class SyncRequestFactory {
    /** The syncClient instance. */
    public final SyncClient client;
    /** standard android logtag */
    public static final String TAG = "SyncFactory";

    // Constructors.

    /** a constructor. */
    public SyncRequestFactory(SyncClient client) {
        // Each request made by this factory receives this client.
        this.client = client;
    }

    /** creates a request without executing it. */
    public JsonRequest newCreate(String type, String id, String uniqueKey, String parentId, JSONObject content) {
        return new JsonRequest(client, type, id, uniqueKey, parentId, content);
    }

    public JsonRequest newCreateWithAssets(String type, String id, String uniqueKey, String parentId, JSONObject content,
            AssetEntity... assets) {
        // Called with no assets, varargs gives an empty array and so an empty JSON array. An
        // explicit null array gives null assets.
        return new JsonRequest(client, type, id, uniqueKey, parentId, content, getAssetJsonArray2(assets));
    }

    public TimestampedRequest newDelete(String type, String id, long etag) {
        return new TimestampedRequest(client, type, id, etag);
    }

    public UpdateRequest newUpdate(String type, String id, String uniqueKey, String parentId, JSONObject content, long etag) {
        // The UpdateRequest constructor throws IllegalArgumentException when client, type, id or
        // content is null or etag is -1. Bad input therefore fails here, before any execute.
        return new UpdateRequest(client, type, id, uniqueKey, parentId, content, etag);
    }

    public UpdateRequest newUpdateWithAssets(String type, String id, String uniqueKey, String parentId, JSONObject content,
            long etag, AssetEntity... assets) {
        // The same checks as newUpdate apply, with the assets converted by getAssetJsonArray2
        // first.
        return new UpdateRequest(client, type, id, uniqueKey, parentId, content, etag, getAssetJsonArray2(assets));
    }

    public SingleItemRequest.SingleItemResult fetchMetadata(String id) throws SyncException {
        return new SingleItemRequest(this.client, id).execute();
    }

    public ListRequest.ListResult fetchChanges(String nextToken) throws SyncException {
        return new ListRequest(this.client, nextToken).execute();
    }

    public TokenRequest.TokenResult fetchAsset(String targetType, String id, String nextToken) throws SyncException {
        return new TokenRequest(this.client, targetType, id, nextToken).execute();
    }

    public JsonQueryRequest.JsonQueryResult submitBulk(String JsonQueryRequestJson, JSONObject methodStatus, JSONObject apiStatuses,
            boolean cacheWeChat) throws SyncException {
        return new JsonQueryRequest(this.client, JsonQueryRequestJson, methodStatus, apiStatuses, cacheWeChat).execute();
    }

    /** a simple method on creating request. executes inline. */
    public SyncOperation.SyncOperationResult sendCreate(String type, String id, String uniqueKey, String parentId, JSONObject content)
            throws SyncException {
        // Unlike newCreate, the request is executed right away and the caller gets back the
        // operation result.
        return new JsonRequest(client, type, id, uniqueKey, parentId, content).execute();
    }

    public SyncOperation.SyncOperationResult sendCreateWithAssets(String type, String id, String uniqueKey, String parentId,
            JSONObject content, AssetEntity... assets) throws SyncException {
        return new JsonRequest(client, type, id, uniqueKey, parentId, content, getAssetJsonArray2(assets)).execute();
    }

    public SyncOperation.SyncOperationResult sendDelete(String type, String id, long etag) throws SyncException {
        return new TimestampedRequest(client, type, id, etag).execute();
    }

    public SyncOperation.SyncOperationResult sendUpdate(String type, String id, String uniqueKey, String parentId,
            JSONObject content, long etag) throws SyncException {
        return new UpdateRequest(client, type, id, uniqueKey, parentId, content, etag).execute();
    }

    /** a method constructing a json */
    public final JSONArray getAssetJsonArray2(AssetEntity... assets) {
        // A null array is logged and gives null. Otherwise each asset becomes an object with
        // assetId and size keys, so two assets give a two-element array in the same order.
        JSONArray array = null;
        if (assets == null) {
            Log.w(TAG, "getAssetJsonArray() with null argument, handled.");
        } else {
            array = new JSONArray();
            for (AssetEntity asset : assets) {
                JSONObject assetJson = new JSONObject();
                try {
                    assetJson.put("assetId", asset.assetId);
                    assetJson.put("size", asset.size);
                    array.put(assetJson);
                } catch (JSONException e) {
                    // this exception should not occur.
                    Log.e(TAG, "JSONException in getAssetJsonArray()", e);
                    array = null;
                }
            }
        }
        return array;
    }

    /** a method creating a batch object */
    public BatchRequest newBatch() {
        // Returns an empty batch tied to this client, the same kind PdcSyncer.PendingBatch builds
        // for uploads.
        return new BatchRequest(client);
    }

    public SyncOperation.SyncOperationResult sendUpdateWithAssets(String type, String id, String uniqueKey, String parentId,
            JSONObject content, long etag, AssetEntity... assets) throws SyncException {
        return new UpdateRequest(client, type, id, uniqueKey, parentId, content, etag, getAssetJsonArray2(assets)).execute();
    }
}
