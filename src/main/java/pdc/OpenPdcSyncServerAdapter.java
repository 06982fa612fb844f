/*
 * Implements the sync client against a REST record service. Each operation becomes one HTTP call
 * through PdcRequest.request, and the response is handed to OpenPdcResultParser. Every request
 * carries clientId and token as query parameters, and its URL is getBaseUrl plus a path under the
 * app and space ids given at construction, with ids URL-encoded. Record writes build their JSON
 * bodies here. The batch JSON builders are unsupported, and executeBatch instead runs operations
 * one at a time. Asset calls return unparsed ApiResponse objects and convert SyncException and
 * JSONException into AssetException.
 */
package pdc;

import android.util.Log;

import asset.ApiResponse;
import asset.AssetEntity;
import asset.AssetException;

import app.upload.model.CommitParameter;
import app.upload.model.RequestUploadParameter;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenPdcSyncServerAdapter implements SyncClient {
    public static final String LOG_TAG = "OpenPdcSyncServerAdapter";
    /**
     * Read by getBaseUrl for the host and passed unchanged to every PdcRequest.request call; when
     * it is null, getBaseUrl falls back to a fixed default host.
     */
    public final SyncServerConfig config;
    public final String spaceId;
    public final String token;
    public final String clientId;
    public final String appId;

    public interface SyncServerConfig {
        String getAccessToken();

        String getHost();

        String getUserAgent();

        void setHost(String host);
    }

    public OpenPdcSyncServerAdapter(SyncServerConfig config, String clientId, String token, String appId, String spaceId) {
        this.config = config;
        this.clientId = clientId;
        this.token = token;
        this.appId = appId;
        this.spaceId = spaceId;
    }

    /**
     * The SyncClient user id and database id map to this adapter's app id and space id
     * respectively.
     */
    @Override // pdc.SyncClient
    public String getUserId() {
        return this.appId;
    }

    @Override // pdc.SyncClient
    public String getDatabaseId() {
        return this.spaceId;
    }

    @Override // pdc.SyncClient
    public ListRequest.ListResult executeFetchChanges(ListRequest operation) throws SyncException {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", this.clientId);
        params.put("token", this.token);
        if (operation.getName() != null) {
            params.put("syncToken", operation.getName());
        }
        params.put("limit", String.valueOf(200));
        String path = String.format(getBaseUrl() + "/mic/open/pdc/apps/%s/spaces/%s/records", URLEncoder.encode(this.appId), URLEncoder.encode(this.spaceId));
        PdcRequest.PdcResponse resp = PdcRequest.request(this.config, path, "GET", params, null, null);
        return OpenPdcResultParser.parseDownloadResult(resp);
    }

    @Override // pdc.SyncClient
    public SyncOperation.SyncOperationResult executeCreate(JsonRequest operation) throws SyncException {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", this.clientId);
        params.put("token", this.token);
        String path = getBaseUrl() + getRecordsPath();
        PdcRequest.PdcResponse resp = PdcRequest.request(this.config, path, "POST", params, null, buildCreateRecordJson(operation).toString());
        return OpenPdcResultParser.parseUploadResult(resp);
    }

    @Override // pdc.SyncClient
    public SyncOperation.SyncOperationResult executeUpdate(UpdateRequest operation) throws SyncException {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", this.clientId);
        params.put("token", this.token);
        String path = getBaseUrl() + getUpdateRecordPath(operation);
        PdcRequest.PdcResponse resp = PdcRequest.request(this.config, path, "PUT", params, null, buildUpdateBodyJson(operation).toString());
        return OpenPdcResultParser.parseUploadResult(resp);
    }

    @Override // pdc.SyncClient
    public SyncOperation.SyncOperationResult executeDelete(TimestampedRequest operation) throws SyncException {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", this.clientId);
        params.put("token", this.token);
        params.put("eTag", Long.toString(operation.getTimestamp()));
        params.put("type", operation.getName());
        String path = getBaseUrl() + getRecordPath(operation);
        PdcRequest.PdcResponse resp = PdcRequest.request(this.config, path, "DELETE", params, null, null);
        return OpenPdcResultParser.parseUploadResult(resp);
    }

    @Override // pdc.SyncClient
    public SingleItemRequest.SingleItemResult executeFetchMetadata(SingleItemRequest operation) throws SyncException {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", this.clientId);
        params.put("token", this.token);
        String encodedSpaceId = URLEncoder.encode(this.spaceId);
        // URLEncoder applies form encoding, which turns a space into '+'. Replacing '+' with '%20'
        // makes a space in the id read as a space in the path segment. A literal '+' in the id is
        // already encoded as %2B, so the replacement leaves it intact.
        String encodedRecordId = URLEncoder.encode(operation.getName()).replace("+", "%20");
        String path = String.format(getBaseUrl() + "/mic/open/pdc/apps/%s/spaces/%s/records/%s", URLEncoder.encode(this.appId), encodedSpaceId, encodedRecordId);
        PdcRequest.PdcResponse resp = PdcRequest.request(this.config, path, "GET", params, null, null);
        return OpenPdcResultParser.parseGetRecordResult(resp);
    }

    @Override // pdc.SyncClient
    public TokenRequest.TokenResult executeFetchAsset(TokenRequest operation) throws SyncException {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", this.clientId);
        params.put("token", this.token);
        params.put("type", operation.getName());
        if (operation.getToken() != null) {
            params.put("cursor", operation.getToken());
        }
        params.put("limit", String.valueOf(200));
        String encodedSpaceId = URLEncoder.encode(this.spaceId);
        String encodedRecordId = URLEncoder.encode(operation.getTag());
        String path = String.format(getBaseUrl() + "/mic/open/pdc/apps/%s/spaces/%s/records/%s/children", URLEncoder.encode(this.appId), encodedSpaceId, encodedRecordId);
        PdcRequest.PdcResponse resp = PdcRequest.request(this.config, path, "GET", params, null, null);
        return OpenPdcResultParser.parseChildrenResult(resp);
    }

    @Override // pdc.SyncClient
    public JsonQueryRequest.JsonQueryResult executeSubmitBulk(JsonQueryRequest operation) throws SyncException {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", this.clientId);
        params.put("token", this.token);
        params.put("indexName", operation.getName());
        params.put("beginKey", operation.getQuery().toString());
        params.put("endKey", operation.getOptions().toString());
        params.put("isReverse", Boolean.toString(operation.getVerbose()));
        params.put("limit", String.valueOf(200));
        String encodedSpaceId = URLEncoder.encode(this.spaceId);
        String path = String.format(getBaseUrl() + "/mic/open/pdc/apps/%s/spaces/%s/records/index", URLEncoder.encode(this.appId), encodedSpaceId);
        PdcRequest.PdcResponse resp = PdcRequest.request(this.config, path, "GET", params, null, null);
        return OpenPdcResultParser.parseQueryIndexResult(resp);
    }

    @Override // pdc.SyncClient
    public BatchRequest.BatchResult executeBatch(BatchRequest batch) throws SyncException {
        // No server-side batching: run each operation on its own
        ArrayList<SyncOperation.SyncOperationResult> results = new ArrayList<>(batch.size());
        for (int i = 0; i < batch.size(); i++) {
            SyncOperation single = batch.get(i);
            // Each execute call makes its own request, and the cast expects every operation to
            // yield a SyncOperationResult. A SyncException from any operation propagates and
            // discards the results gathered so far.
            results.add((SyncOperation.SyncOperationResult) single.execute());
        }
        // The batch itself is always reported as OK with error code 0; per-operation failures show
        // only in the individual results.
        return new BatchRequest.BatchResult(true, null, PdcConstants.ResultCode.OK, 0, 0L, null, results);
    }

    @Override // pdc.SyncClient
    public ApiResponse prepareAsset(String type, AssetEntity assetInfo) throws AssetException {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", this.clientId);
        params.put("token", this.token);
        params.put("type", assetInfo.type);
        params.put("id", type);
        String encodedSpaceId = URLEncoder.encode(this.spaceId);
        String encodedRecordId = URLEncoder.encode(assetInfo.assetId);
        String path = String.format(getBaseUrl() + "/mic/open/pdc/apps/%s/spaces/%s/records/assets/%s", URLEncoder.encode(this.appId), encodedSpaceId, encodedRecordId);
        try {
            PdcRequest.PdcResponse resp = PdcRequest.request(this.config, path, "GET", params, null, null);
            int errorCode = resp.errorCode;
            return new ApiResponse(resp.succeeded, resp.description, resp.resultType, errorCode, resp.retryDelayMillis, resp.reason, errorCode, resp.data);
        } catch (SyncException ex) {
            Log.e(LOG_TAG, "requestDownload SyncException", ex);
            throw new AssetException("SyncException in requestDownload", ex);
        }
    }

    @Override // pdc.SyncClient
    public ApiResponse uploadAssetFile(String type, CommitParameter param) throws AssetException {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", this.clientId);
        params.put("token", this.token);
        String encodedSpaceId = URLEncoder.encode(this.spaceId);
        String path = encodedSpaceId;
        String path2 = String.format(getBaseUrl() + "/mic/open/pdc/apps/%s/spaces/%s/records/assets/commit", URLEncoder.encode(this.appId), path);
        try {
            JSONObject data = new JSONObject();
            data.put("storage", param.toJson());
            data.put("type", type);
            PdcRequest.PdcResponse resp = PdcRequest.request(this.config, path2, "POST", params, null, data.toString());
            int errorCode = resp.errorCode;
            return new ApiResponse(resp.succeeded, resp.description, resp.resultType, errorCode, resp.retryDelayMillis, resp.reason, errorCode, resp.data);
        } catch (SyncException ex) {
            Log.e(LOG_TAG, "commitAsset SyncException", ex);
            throw new AssetException("SyncException in commitAsset", ex);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSONException in requestUploadAsset", e);
            throw new AssetException("JSONException in getAssetRequsetUploadBodyJson", e);
        }
    }

    @Override // pdc.SyncClient
    public ApiResponse prepareAssetStream(String fileId, RequestUploadParameter fileInfo) throws AssetException {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", this.clientId);
        params.put("token", this.token);
        String encodedSpaceId = URLEncoder.encode(this.spaceId);
        String path = encodedSpaceId;
        String path2 = String.format(getBaseUrl() + "/mic/open/pdc/apps/%s/spaces/%s/records/assets/upload", URLEncoder.encode(this.appId), path);
        try {
            JSONObject data = new JSONObject();
            data.put("storage", fileInfo.toJson());
            data.put("type", fileId);
            PdcRequest.PdcResponse resp = PdcRequest.request(this.config, path2, "POST", params, null, data.toString());
            int errorCode = resp.errorCode;
            return new ApiResponse(resp.succeeded, resp.description, resp.resultType, errorCode, resp.retryDelayMillis, resp.reason, errorCode, resp.data);
        } catch (SyncException ex) {
            Log.e(LOG_TAG, "requestUploadAsset SyncException", ex);
            throw new AssetException("SyncException in requestUploadAsset", ex);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSONException in requestUploadAsset", e);
            throw new AssetException("JSONException in getAssetRequsetUploadBodyJson", e);
        }
    }

    @Override // pdc.SyncClient
    public ApiResponse uploadAsset(String fileId, AssetEntity fileInfo) throws AssetException {
        throw new AssetException("方法未实现", PdcConstants.ResultCode.UNRETRIABLE_ERROR, -1, false, 0L);
    }

    @Override // pdc.SyncClient
    public JSONObject buildCreateJson(JsonRequest operation) throws SyncException {
        throw new NoSuchMethodError("OpenPDC doesn't support batch operations");
    }

    @Override // pdc.SyncClient
    public JSONObject buildUpdateJson(UpdateRequest operation) throws SyncException {
        throw new NoSuchMethodError("OpenPDC doesn't support batch operations");
    }

    @Override // pdc.SyncClient
    public JSONObject buildDeleteJson(TimestampedRequest operation) throws SyncException {
        throw new NoSuchMethodError("OpenPDC doesn't support batch operations");
    }

    /**
     * Maps the generic operation accessors to record fields. Name is the type, tag the id, token
     * the uniqueKey, secret the parentId, params the content and extras the asset list. putOpt
     * drops a null id, uniqueKey or parentId, and a null or empty asset array is left out. The
     * record is always written with status "normal" and wrapped as {"record": ...}.
     */
    public final JSONObject buildCreateRecordJson(JsonRequest operation) throws SyncException {
        try {
            JSONObject recordJson = new JSONObject();
            recordJson.put("type", operation.getName());
            recordJson.putOpt("id", operation.getTag());
            recordJson.putOpt("uniqueKey", operation.getToken());
            recordJson.putOpt("parentId", operation.getSecret());
            recordJson.put("contentJson", operation.getParams());
            if (operation.getExtras() != null && operation.getExtras().length() != 0) {
                recordJson.put("assetList", operation.getExtras());
            }
            recordJson.put("status", "normal");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("record", recordJson);
            return bodyJson;
        } catch (JSONException ex) {
            Log.e(LOG_TAG, "getCreateRecordJson error", ex);
            // The JSONException is logged, but it is not attached to the thrown SyncException.
            throw new SyncException("getCreateRecordJson error");
        }
    }

    public final String getRecordsPath() {
        String encodedSpaceId = URLEncoder.encode(this.spaceId);
        String path = String.format("/mic/open/pdc/apps/%s/spaces/%s/records", URLEncoder.encode(this.appId), encodedSpaceId);
        return path;
    }

    /**
     * Takes the record id from the request's token.
     */
    public final String getRecordPath(TimestampedRequest updateRecord) {
        String encodedSpaceId = URLEncoder.encode(this.spaceId);
        String encodedRecordId = URLEncoder.encode(updateRecord.getToken()).replace("+", "%20");
        String path = String.format("/mic/open/pdc/apps/%s/spaces/%s/records/%s", URLEncoder.encode(this.appId), encodedSpaceId, encodedRecordId);
        return path;
    }

    public final String getBaseUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append("https://");
        SyncServerConfig syncServerConfig = this.config;
        return sb.append(syncServerConfig == null ? "sync-api.example" : syncServerConfig.getHost()).toString();
    }

    /**
     * Same record shape as buildCreateRecordJson, built from the update request's named accessors.
     * The operation's revision is added as a top-level "eTag" next to "record".
     */
    public final JSONObject buildUpdateBodyJson(UpdateRequest operation) throws SyncException {
        try {
            JSONObject recordJson = new JSONObject();
            recordJson.put("type", operation.getType());
            recordJson.putOpt("id", operation.getId());
            recordJson.putOpt("uniqueKey", operation.getUniqueKey());
            recordJson.putOpt("parentId", operation.getParentId());
            recordJson.put("contentJson", operation.getContent());
            if (operation.getAssets() != null && operation.getAssets().length() != 0) {
                recordJson.put("assetList", operation.getAssets());
            }
            recordJson.put("status", "normal");
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("eTag", operation.getRevision());
            bodyJson.put("record", recordJson);
            return bodyJson;
        } catch (JSONException ex) {
            Log.e(LOG_TAG, "getUpdateBodyJson error", ex);
            throw new SyncException("getUpdateBodyJson error");
        }
    }

    /**
     * Encodes the id from getId into the path; unlike getRecordPath, it applies no '+' to '%20'
     * replacement, so a space in the id stays as '+'.
     */
    public final String getUpdateRecordPath(UpdateRequest updateRecord) {
        String path = String.format("/mic/open/pdc/apps/%s/spaces/%s/records/%s", URLEncoder.encode(this.appId), URLEncoder.encode(this.spaceId), URLEncoder.encode(updateRecord.getId()));
        return path;
    }
}
