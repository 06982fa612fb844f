/*
 * Implements SyncClient over HTTP. Each sync request becomes a map of string parameters,
 * PdcUrlBuilder supplies its URL, and ResponseParser sends it and turns the reply into the result
 * type through the matching parse method. Asset calls return an ApiResponse built from the raw
 * reply and report JSON or network failures as AssetException. The execute methods each send one
 * request, while the build*Json methods only produce {"path", "params"} objects with relative
 * paths and send nothing. createRecordJson and updateRecordJson are shared by both routes.
 */
package pdc.sync;

import asset.ApiResponse;
import asset.AssetEntity;
import asset.AssetException;

import android.util.Log;

import app.upload.model.CommitParameter;
import app.upload.model.RequestUploadParameter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pdc.BatchRequest;
import pdc.JsonQueryRequest;
import pdc.JsonRequest;
import pdc.ListRequest;
import pdc.SingleItemRequest;
import pdc.SyncClient;
import pdc.SyncException;
import pdc.SyncOperation;
import pdc.TimestampedRequest;
import pdc.TokenRequest;
import pdc.UpdateRequest;

import sync.net.ResponseParser;

public class Pdc4SyncServerAdapter implements SyncClient {
    /**
     * Holds the userId constructor argument; it fills the first path segment of every URL built
     * here.
     */
    public final String appId;
    /**
     * Holds the databaseId argument and fills the second path segment.
     */
    public final String spaceId;
    public static final String TAG = "Pdc4SyncServerAdapter";
    /**
     * Can be replaced through the three-argument constructor; the two-argument one uses a default
     * PdcUrlBuilder.
     */
    public PdcUrlBuilder urlBuilder;

    public Pdc4SyncServerAdapter(String userId, String databaseId) {
        this(userId, databaseId, new PdcUrlBuilder());
    }

    public Pdc4SyncServerAdapter(String userId, String databaseId,
                                 PdcUrlBuilder urlBuilder) {
        appId = userId;
        spaceId = databaseId;
        this.urlBuilder = urlBuilder;
    }

    @Override
    public String getDatabaseId() {
        return spaceId;
    }

    @Override
    public String getUserId() {
        return appId;
    }

    /**
     * prepare asset stream upload task.
     * @param id type of asset
     * @param asset upload parameter of asset
     * @return ApiResponse
     * @throws AssetException
     */
    @Override
    public ApiResponse prepareAssetStream(String id, RequestUploadParameter asset) throws AssetException {
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        // The asset kind is sent as "type"; the upload parameters are wrapped as {"storage": ...}
        // and sent as the string field "fullJson".
        params.put("type", id);
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("storage", asset.toJson());
            params.put("fullJson", jsonParams.toString());
            // Only this call and prepareAsset send this header, and only they use requestServer
            // with a separate header map.
            headers.put("X-SUPPORT-HTTPS", "true");
            Log.d(TAG, "requestUploadAsset:" + params);
        } catch (JSONException ex) {
            throw new AssetException("JSONException in requestUploadAsset", ex);
        }
        String url = urlBuilder.getUploadAssetPath(appId, spaceId);
        ResponseParser.ServerResponse response = null;
        try {
            // The first argument is false for write calls such as this one and true for every read
            // call in this class.
            response = ResponseParser.requestServer(false, url, headers, params);
        } catch (SyncException ex) {
            Log.e(TAG, "requestUploadAsset SyncException", ex);
            throw new AssetException("SyncException in requestUploadAsset", ex);
        }
        // The ApiResponse is built from the reply fields without checking success, so the caller
        // must inspect it.
        return new ApiResponse(response.success, response.description, response.retryStatus,
                response.code, response.retryDelayMillis,
                response.reason, response.code, response.data);
    }

    /**
     * commit asset stream upload task.
     * @param type type of asset
     * @param asset commit parameter of asset
     * @return ApiResponse
     * @throws AssetException
     */
    @Override
    public ApiResponse uploadAssetFile(String type, CommitParameter asset) throws AssetException {
        Map<String, String> params = new HashMap<>();
        // Unlike prepareAssetStream, no X-SUPPORT-HTTPS header is added; the map holds only type
        // and fullJson.
        params.put("type", type);
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("storage", asset.toJson());
            params.put("fullJson", jsonParams.toString());
            Log.d(TAG, "commitAsset:" + params);
        } catch (JSONException ex) {
            throw new AssetException("JSONException in commitAsset", ex);
        }
        String url = urlBuilder.getCommitAssetPath(appId, spaceId);
        ResponseParser.ServerResponse response = null;
        try {
            response = ResponseParser.requestServerWithHeaders(false, url, params);
        } catch (SyncException ex) {
            Log.e(TAG, "commitAsset SyncException", ex);
            throw new AssetException("SyncException in commitAsset", ex);
        }
        return new ApiResponse(response.success, response.description, response.retryStatus,
                response.code, response.retryDelayMillis,
                response.reason, response.code, response.data);
    }

    /**
     * get asset present  playUrl.
     * @param id id of asset
     * @param asset asset entity
     * @return ApiResponse
     * @throws AssetException
     */
    @Override
    public ApiResponse uploadAsset(String id, AssetEntity asset) throws AssetException {
        Map<String, String> params = new HashMap<>();
        // Type comes from the entity and id from the argument, while the URL uses asset.assetId,
        // which is not checked against id.
        params.put("type", asset.type);
        params.put("id", id);
        Log.d(TAG, "getAssetUrl:" + params);
        String url = urlBuilder.getPlayUrlPath(appId, spaceId, asset);
        ResponseParser.ServerResponse response = null;
        try {
            // A read call (true) against the playurl path.
            response = ResponseParser.requestServerWithHeaders(true, url, params);
        } catch (SyncException ex) {
            Log.e(TAG, "getAssetUrl SyncException", ex);
            throw new AssetException("SyncException in getAssetUrl", ex);
        }
        return new ApiResponse(response.success, response.description, response.retryStatus,
                response.code, response.retryDelayMillis,
                response.reason, response.code, response.data);
    }

    /**
     * request asset stream download task.
     * @param id id of asset
     * @param asset asset entity
     * @return ApiResponse
     * @throws AssetException
     */
    @Override
    public ApiResponse prepareAsset(String id, AssetEntity asset) throws AssetException {
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        params.put("type", asset.type);
        params.put("id", id);
        headers.put("X-SUPPORT-HTTPS", "true");
        Log.d(TAG, "requestDownload:" + params);
        String url = urlBuilder.getAssetPath(appId, spaceId, asset);
        ResponseParser.ServerResponse response = null;
        try {
            response = ResponseParser.requestServer(true, url, headers, params);
        } catch (SyncException ex) {
            Log.e(TAG, "requestDownload SyncException", ex);
            throw new AssetException("SyncException in requestDownload", ex);
        }
        return new ApiResponse(response.success, response.description, response.retryStatus,
                response.code, response.retryDelayMillis,
                response.reason, response.code, response.data);
    }


    @Override
    public ListRequest.ListResult executeFetchChanges(ListRequest request) throws SyncException {
        Map<String, String> params = new HashMap<String, String>();
        if (request.getName() != null) {
            // A null name leaves syncToken out entirely rather than sending an empty value.
            params.put("syncToken", request.getName());
        }
        // Page size is fixed at 200 for each paged read in this class: changes, children and index
        // queries.
        params.put("limit", String.valueOf(200));
        return ResponseParser.parseDownloadResult(ResponseParser.requestServerWithHeaders(true, urlBuilder.getRecordsUrl(appId, spaceId), params));
    }

    @Override
    public SingleItemRequest.SingleItemResult executeFetchMetadata(SingleItemRequest request) throws SyncException {
        Map<String, String> headers = new HashMap<>();
        // An empty map is sent; the record is addressed only by the URL built from
        // request.getName().
        return ResponseParser.parseFetchRecordResult(ResponseParser.requestServerWithHeaders(true, urlBuilder.getRecordPath(appId, spaceId, request), headers));
    }

    @Override
    public TokenRequest.TokenResult executeFetchAsset(TokenRequest request) throws SyncException {
        Map<String, String> params = new HashMap<String, String>();
        // Type comes from getName while the parent in the URL comes from getTag; a null token
        // leaves cursor out.
        params.put("type", request.getName());
        if (request.getToken() != null) {
            params.put("cursor", request.getToken());
        }
        params.put("limit", String.valueOf(200));
        return ResponseParser.parseFetchChildrenResult(ResponseParser.requestServerWithHeaders(true, urlBuilder.getChildrenPath(appId, spaceId, request), params));
    }

    @Override
    public JsonQueryRequest.JsonQueryResult executeSubmitBulk(JsonQueryRequest request) throws SyncException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("indexName", request.getName());
        // Query and options are sent in their toString forms as the begin and end keys; getVerbose
        // becomes "true" or "false" for isReverse.
        params.put("beginKey", request.getQuery().toString());
        params.put("endKey", request.getOptions().toString());
        params.put("isReverse", Boolean.toString(request.getVerbose()));
        params.put("limit", String.valueOf(200));
        return ResponseParser.parseFetchPageResult(ResponseParser.requestServerWithHeaders(true, urlBuilder.getIndexPath(appId, spaceId), params));
    }

    @Override
    public SyncOperation.SyncOperationResult executeCreate(JsonRequest request) throws SyncException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("record", createRecordJson(request).toString());
        return ResponseParser.parseUploadResult(ResponseParser.requestServerWithHeaders(false, urlBuilder.getFullRecordsPath(appId, spaceId), params));
    }

    @Override
    public SyncOperation.SyncOperationResult executeUpdate(UpdateRequest request) throws SyncException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("record", updateRecordJson(request).toString());
        // The revision is sent as a decimal string, e.g. 42 becomes "42"; buildUpdateJson puts the
        // same value in as a JSON number instead.
        params.put("eTag", Long.toString(request.getRevision()));
        return ResponseParser.parseUploadResult(ResponseParser.requestServerWithHeaders(false, urlBuilder.getFullUpdateUrl(appId, spaceId, request), params));
    }

    @Override
    public SyncOperation.SyncOperationResult executeDelete(TimestampedRequest request) throws SyncException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", request.getName());
        // The token serves as the record id both here and in the delete URL, and the timestamp is
        // sent as eTag.
        params.put("id", request.getToken());
        params.put("eTag", Long.toString(request.getTimestamp()));
        return ResponseParser.parseUploadResult(ResponseParser.requestServerWithHeaders(false, urlBuilder.getFullDeletePath(appId, spaceId, request), params));
    }

    @Override
    public BatchRequest.BatchResult executeBatch(BatchRequest batchRequest) throws SyncException {
        Map<String, String> params = new HashMap<String, String>();
        JSONArray batchs = new JSONArray();
        // Operations are added in iterator order, so the array keeps the batch order; an empty
        // batch sends "[]".
        Iterator<SyncOperation> ops = batchRequest.iterator();
        while (ops.hasNext()) {
            batchs.put(ops.next().getJson());
        }
        params.put("batchContent", batchs.toString());
        return ResponseParser.parseBatchResult(ResponseParser.requestServerWithHeaders(false,
                urlBuilder.getBatchPath(appId, spaceId), params));
    }

    @Override
    public JSONObject buildCreateJson(JsonRequest request) throws SyncException {
        JSONObject json = null;
        try {
            JSONObject params = new JSONObject();
            params.put("record", createRecordJson(request));
            json = new JSONObject();
            // A relative path without the base URL, unlike executeCreate, which posts to the full
            // records URL.
            json.put("path", urlBuilder.getRecordsPath(appId, spaceId));
            json.put("params", params);
        } catch (JSONException ex) {
            Log.e(TAG, "getCreateJson error", ex);
            throw new SyncException("getCreateJson error");
        }
        return json;
    }

    @Override
    public JSONObject buildUpdateJson(UpdateRequest request) throws SyncException {
        JSONObject json = null;
        try {
            JSONObject params = new JSONObject();
            params.put("record", updateRecordJson(request));
            params.put("eTag", request.getRevision());
            json = new JSONObject();
            json.put("path", urlBuilder.getUpdatePath(appId, spaceId, request));
            json.put("params", params);
        } catch (JSONException ex) {
            Log.e(TAG, "getUpdateJson error", ex);
            throw new SyncException("getUpdateJson error");
        }
        return json;
    }

    @Override
    public JSONObject buildDeleteJson(TimestampedRequest request) throws SyncException {
        JSONObject json = null;
        try {
            JSONObject params = new JSONObject();
            params.put("type", request.getName());
            params.put("id", request.getToken());
            // A numeric eTag, where executeDelete sends it as a string.
            params.put("eTag", request.getTimestamp());
            json = new JSONObject();
            json.put("path", urlBuilder.getDeletePath(appId, spaceId, request));
            json.put("params", params);
        } catch (JSONException ex) {
            Log.e(TAG, "getDeleteJson error", ex);
            throw new SyncException("getDeleteJson error");
        }
        return json;
    }

    public final JSONObject createRecordJson(JsonRequest request) throws SyncException {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("type", request.getName());
            // putOpt skips a null value, so a missing id, unique key or parent leaves that key out
            // instead of writing null.
            json.putOpt("id", request.getTag());
            json.putOpt("uniqueKey", request.getToken());
            json.putOpt("parentId", request.getSecret());
            // In Android's org.json, put with a null value removes the key, so null params also
            // leave contentJson out.
            json.put("contentJson", request.getParams());
            // assetList is written only for a non-null, non-empty value; an empty one is left out.
            if (request.getExtras() != null && request.getExtras().length() != 0) {
                json.put("assetList", request.getExtras());
            }
            // Both record builders mark every record "normal".
            json.put("status", "normal");
        } catch (JSONException ex) {
            Log.e(TAG, "getCreateRecordJson error", ex);
            // Only the message reaches the caller; the JSONException itself appears only in the
            // log.
            throw new SyncException("getCreateRecordJson error");
        }
        return json;
    }

    public final JSONObject updateRecordJson(UpdateRequest request) throws SyncException {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // Same shape as createRecordJson, but read from the update request's own getters.
            json.put("type", request.getType());
            json.put("id", request.getId());
            json.putOpt("uniqueKey", request.getUniqueKey());
            json.putOpt("parentId", request.getParentId());
            json.put("contentJson", request.getContent());
            if (request.getAssets() != null && request.getAssets().length() != 0) {
                json.put("assetList", request.getAssets());
            }
            json.put("status", "normal");
        } catch (JSONException ex) {
            Log.e(TAG, "getUpdateRecordJson error", ex);
            throw new SyncException("getUpdateRecordJson error");
        }
        return json;
    }
}
