/*
 * Turns the sync server's JSON replies into typed result objects. requestServer sends a GET or
 * POST through AccountManager2, wraps the body in a ServerResponse whose numeric code is mapped by
 * statusForCode, and turns several transport failures into ServerResponse values carrying a retry
 * status instead of throwing. Each parse method takes such a ServerResponse and reads data into a
 * batch, list, token, single-item, page or upload result only when success is true, using
 * parseRecord for every SyncRecord. On failure the same status fields are passed through with
 * empty payloads, and JSON errors inside a payload become SyncException.
 */
package sync.net;

import android.text.TextUtils;
import android.util.Log;

import app.exception.CloudAccessException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import accountutil.AccountManager2;
import asset.AssetUtils;
import error.RetryableException;
import pdc.BatchRequest;
import pdc.JsonQueryRequest;
import pdc.ListRequest;
import pdc.PdcConstants;
import pdc.SingleItemRequest;
import pdc.SyncCall;
import pdc.SyncException;
import pdc.SyncOperation;
import pdc.SyncRecord;
import pdc.TokenRequest;

public class ResponseParser {
    public static final String TAG = "Pdc4Utils";
    /**
     * Five minutes in milliseconds. It is the fixed retry delay used when the server sets
     * "retriable", when an IOException counts as retryable, and on HTTP 500.
     */
    public static final int RETRY_DELAY_MS = 300000;

    /**
     * Only code 0 gives OK. The listed retriable codes give RETRIABLE_ERROR, 52000 gives
     * NEED_RESYNC, and every other value, including codes not listed, falls through to
     * UNRETRIABLE_ERROR.
     */
    public static PdcConstants.ResultCode statusForCode(int code) throws SyncException {
        switch (code) {
            case 0:
                return PdcConstants.ResultCode.OK;

            case 10001: // error is retriable
            case 10011: // error is retriable
            case 50002: // error is retriable
            case 53000: // error is retriable
            case 10009: // error is retriable
                return PdcConstants.ResultCode.RETRIABLE_ERROR;

            // These codes map to the same UNRETRIABLE_ERROR that any unlisted code gets from the
            // default branch.
            case 40000:
            case 40001:
            case 40002:
            case 40003:
            case 40004:
            case 40005:
                return PdcConstants.ResultCode.UNRETRIABLE_ERROR;
            case 52000:
                return PdcConstants.ResultCode.NEED_RESYNC;

            case 10008:
            case 50003:
            case 50017:
                return PdcConstants.ResultCode.UNRETRIABLE_ERROR;
            case 40006:
                return PdcConstants.ResultCode.UNRETRIABLE_ERROR;
            default:
                return PdcConstants.ResultCode.UNRETRIABLE_ERROR;
        }
    }

    /**
     * Common envelope for every reply. Its fields are either read from JSON by the second
     * constructor or set directly by requestServer on transport failure. In the second case code
     * stays 0 and data stays null.
     */
    public static class ServerResponse {
        public boolean success;
        public PdcConstants.ResultCode retryStatus;
        public long retryDelayMillis;
        public String description;
        public int code;
        public String reason;
        public String detail;
        public JSONObject data;

        public ServerResponse() {
        }

        /**
         * "code" is required, so getInt throws JSONException when it is missing. reason and
         * description become empty strings when absent, because optString defaults to "".
         */
        public ServerResponse(JSONObject resp) throws JSONException, SyncException {
            reason = resp.optString("reason");
            description = resp.optString("description");
            code = resp.getInt("code");
            retryStatus = ResponseParser.statusForCode(code);
            // success depends only on code. The "retriable" flag below changes retryStatus and
            // retryDelayMillis but leaves success as computed here.
            success = (retryStatus == PdcConstants.ResultCode.OK);
            if (resp.optBoolean("retriable")) {
                retryStatus = PdcConstants.ResultCode.RETRIABLE_ERROR;
                retryDelayMillis = RETRY_DELAY_MS;
            }

            // optJSONObject yields null when "data" is missing or is not an object.
            data = resp.optJSONObject("data");
        }
    }

    /**
     * Each element of data.list is a full response envelope of its own. It is wrapped in a
     * ServerResponse and parsed as an upload result, so every sub-item carries its own code,
     * status and conflict information.
     */
    public static BatchRequest.BatchResult parseBatchResult(ServerResponse resp) throws SyncException {
        if (resp.success) {
            try {
                JSONArray list = resp.data.optJSONArray("list");
                if (list != null) {
                    ArrayList<SyncOperation.SyncOperationResult> resultList = new ArrayList<SyncOperation.SyncOperationResult>(list.length());
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject respJson = list.getJSONObject(i);
                        SyncOperation.SyncOperationResult result = ResponseParser.parseUploadResult(new ResponseParser.ServerResponse(respJson));
                        if (!result.isSuccess()) {
                            // The new Throwable only adds a stack trace to the log. The failed
                            // sub-item is still appended, so resultList indexes keep matching the
                            // positions in the server's list.
                            Log.w(TAG, "Sub item " + i + " got error: " + respJson, new Throwable());
                        }

                        resultList.add(result);
                    }

                    // The outer status fields come from the batch envelope, so the batch reports
                    // success even when some sub-items failed.
                    return new BatchRequest.BatchResult(resp.success, resp.description, resp.retryStatus, resp.code,
                            resp.retryDelayMillis, resp.reason, resultList);
                }
            } catch (JSONException e) {
                Log.e(TAG, "parseBatchUploadResult error ", e);
                throw new SyncException("parseBatchUploadResult error " + e);
            }
        }

        // Reached when the batch failed or data has no "list" array; the result list is then null.
        return new BatchRequest.BatchResult(resp.success, resp.description, resp.retryStatus, resp.code, resp.retryDelayMillis, resp.reason,
                null);
    }

    /**
     * syncToken, hasMore and records are required, and a missing one throws JSONException, which
     * becomes SyncException. watermark is optional and reads as 0 when absent, since optLong
     * defaults to 0.
     */
    public static ListRequest.ListResult parseDownloadResult(ServerResponse resp) throws SyncException {
        if (resp.success) {
            try {
                long waterMark = resp.data.optLong("watermark");
                String syncToken = resp.data.getString("syncToken");
                boolean hasMore = resp.data.getBoolean("hasMore");
                JSONArray jsonArray = resp.data.getJSONArray("records");
                ArrayList<SyncRecord> records = new ArrayList<>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    records.add(parseRecord(jsonArray.getJSONObject(i)));
                }

                return new ListRequest.ListResult(resp.success, resp.description, resp.retryStatus, resp.code, resp.retryDelayMillis, resp.reason,
                        waterMark, syncToken, hasMore, records);
            } catch (JSONException e) {
                Log.e(TAG, "parseDownloadResult error ", e);
                throw new SyncException("parseDownloadResult error " + e);
            }
        }

        // A failed download reports watermark -1, null token and records, and hasMore false.
        return new ListRequest.ListResult(resp.success, resp.description, resp.retryStatus, resp.code, resp.retryDelayMillis, resp.reason, -1L,
                null, false, null);
    }

    /**
     * Unlike the download parser, this also requires data to be non-null before reading it. The
     * paging cursor is optional and stays null when absent.
     */
    public static TokenRequest.TokenResult parseFetchChildrenResult(ServerResponse resp) throws SyncException {
        if (resp.success && resp.data != null) {
            try {
                // The explicit null fallback keeps "no cursor" distinct from an empty string.
                String token = resp.data.optString("cursor", null);
                boolean hasMore = resp.data.getBoolean("hasMore");
                JSONArray jsonArray = resp.data.getJSONArray("records");
                ArrayList<SyncRecord> records = new ArrayList<SyncRecord>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    records.add(parseRecord(jsonArray.getJSONObject(i)));
                }

                return new TokenRequest.TokenResult(resp.success, resp.description, resp.retryStatus, resp.code, resp.retryDelayMillis,
                        resp.reason, token, hasMore, records);
            } catch (JSONException e) {
                Log.e(TAG, "FetchChildrenOperation error ", e);
                throw new SyncException("FetchChildrenOperation error " + e);
            }
        }

        return new TokenRequest.TokenResult(resp.success, resp.description, resp.retryStatus, resp.code, resp.retryDelayMillis, resp.reason,
                null, false, null);
    }

    /**
     * A successful reply without a "record" object still yields a success result, with a null
     * record. No JSONException handler is needed here, because only opt accessors and parseRecord
     * are called.
     */
    public static SingleItemRequest.SingleItemResult parseFetchRecordResult(ServerResponse resp) throws SyncException {
        if (resp.success) {
            JSONObject obj = resp.data.optJSONObject("record");
            SyncRecord record = null;
            if (obj != null) {
                record = parseRecord(obj);
            }
            return new SingleItemRequest.SingleItemResult(resp.success, resp.description, resp.retryStatus, resp.code, resp.retryDelayMillis,
                    resp.reason, record);
        }
        return new SingleItemRequest.SingleItemResult(resp.success, resp.description, resp.retryStatus, resp.code, resp.retryDelayMillis,
                resp.reason, null);
    }

    /**
     * beginKey arrives as a string holding JSON text and is parsed into a JSONObject. A missing or
     * empty string gives a null key.
     */
    public static JsonQueryRequest.JsonQueryResult parseFetchPageResult(ServerResponse resp) throws SyncException {
        if (resp.success && resp.data != null) {
            try {
                String key = resp.data.optString("beginKey", "");
                // Text that is not a valid JSON object makes this constructor throw JSONException,
                // which the handler below turns into SyncException.
                JSONObject keyObj = TextUtils.isEmpty(key) ? null : new JSONObject(key);

                boolean hasMore = resp.data.getBoolean("hasMore");
                JSONArray jsonArray = resp.data.getJSONArray("records");
                ArrayList<SyncRecord> records = new ArrayList<>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    records.add(parseRecord(jsonArray.getJSONObject(i)));
                }

                // The inverse of hasMore is passed here, so a reply with hasMore false passes
                // true. The failure path below passes false.
                return new JsonQueryRequest.JsonQueryResult(resp.success, resp.description, resp.retryStatus, resp.code, resp.retryDelayMillis,
                        resp.reason, keyObj, !hasMore, records);
            } catch (JSONException e) {
                Log.e(TAG, "FetchChildrenOperation error ", e);
                throw new SyncException("FetchChildrenOperation error " + e);
            }
        }

        return new JsonQueryRequest.JsonQueryResult(resp.success, resp.description, resp.retryStatus, resp.code, resp.retryDelayMillis,
                resp.reason, null, false, null);
    }

    /**
     * conflictType selects what the payload holds. "none" means the server accepted the change and
     * returns the stored record under "record". eTag, id and uniqueKey mean a conflict, and the
     * existing server copy comes under "conflictRecord".
     */
    public static SyncOperation.SyncOperationResult parseUploadResult(ServerResponse resp) throws SyncException {
        if (resp.success) {
            try {
                String conflictType = resp.data.optString("conflictType");
                PdcConstants.MatchType matchType;
                if ("none".equals(conflictType)) {
                    matchType = PdcConstants.MatchType.NONE;
                } else if ("eTag".equals(conflictType)) {
                    matchType = PdcConstants.MatchType.ETAG;
                } else if ("id".equals(conflictType)) {
                    matchType = PdcConstants.MatchType.ID;
                } else if ("uniqueKey".equals(conflictType)) {
                    matchType = PdcConstants.MatchType.UNIQUE_KEY;
                } else {
                    // A missing conflictType reads as "" and lands here. This SyncException is not
                    // caught by the JSONException handler, so it reaches the caller unchanged.
                    throw new SyncException("Unknown conflict type " + conflictType);
                }

                SyncRecord modifiedRecord = null;
                SyncRecord conflitRecord = null;
                // Exactly one of modifiedRecord and conflitRecord is set; the key that matches the
                // type is required and throws JSONException when absent.
                if (matchType == PdcConstants.MatchType.NONE) {
                    modifiedRecord = parseRecord(resp.data.getJSONObject("record"));
                } else {
                    conflitRecord = parseRecord(resp.data.getJSONObject("conflictRecord"));
                }

                return new SyncOperation.SyncOperationResult(resp.success, resp.description, resp.retryStatus, resp.code, resp.retryDelayMillis,
                        resp.reason,
                        matchType, modifiedRecord, conflitRecord);
            } catch (JSONException e) {
                Log.e(TAG, "parseUploadResult error ", e);
                throw new SyncException("parseUploadResult error " + e);
            }
        }

        // A failed upload reports MatchType NONE with both records null, so callers must check
        // success before reading the match type.
        return new SyncOperation.SyncOperationResult(resp.success, resp.description, resp.retryStatus, resp.code, resp.retryDelayMillis, resp.reason,
                PdcConstants.MatchType.NONE, null, null);
    }

    /**
     * Numeric fields default to -1 and string fields to null when absent. status is the only
     * strictly checked field: any value other than "normal" or "deleted", including a missing one,
     * throws SyncException naming the record id.
     */
    public static SyncRecord parseRecord(JSONObject obj) throws SyncException {
        long creationTime = obj.optLong("creationTime", -1);
        long modificationTime = obj.optLong("modificationTime", -1);
        long eTag = obj.optLong("eTag", -1);
        String id = obj.optString("id", null);
        String uniqueKey = obj.optString("uniqueKey", null);
        String parentId = obj.optString("parentId", null);
        String type = obj.optString("type", null);
        String statusStr = obj.optString("status", null);
        PdcConstants.RecordState status;
        if ("normal".equals(statusStr)) {
            status = PdcConstants.RecordState.NORMAL;
        } else if ("deleted".equals(statusStr)) {
            status = PdcConstants.RecordState.DELETED;
        } else {
            throw new SyncException("Unknown status " + statusStr + " for " + id);
        }

        JSONObject contentJson = obj.optJSONObject("contentJson");

        // assetList is optional; when present its entries are parsed with the record's type passed
        // along, otherwise the record gets a null asset list.
        JSONArray assetJsonArray = obj.optJSONArray("assetList");
        if (assetJsonArray != null) {
            return new SyncRecord(creationTime, modificationTime, eTag, id, uniqueKey, parentId, type, contentJson,
                    AssetUtils.parseAssetEntities(assetJsonArray, type), status);
        }

        return new SyncRecord(creationTime, modificationTime, eTag, id, uniqueKey, parentId, type, contentJson, null, status);
    }

    /**
     * Same as requestServer with null params, for calls that send only headers.
     */
    public static ServerResponse requestServerWithHeaders(boolean isGet, String url, Map<String, String> headers) throws SyncException {
        return requestServer(isGet, url, null, headers);
    }

    /**
     * Sends the request and always returns a ServerResponse unless the failure cannot be retried.
     * Non-JSON bodies, encoding errors, cipher errors and non-retryable IOExceptions throw
     * SyncException. Retryable IOExceptions and every CloudAccessException come back as
     * unsuccessful responses whose retryStatus tells the caller what to do.
     */
    public static ServerResponse requestServer(boolean isGet, String url, Map<String, String> params, Map<String, String> headers)
            throws SyncException {
        try {
            Log.v(TAG, "requestServer started at " + url + "  isGet : " + isGet);

            String respStr;
            if (isGet) {
                respStr = AccountManager2.get(url, params, headers, null);
            } else {
                respStr = AccountManager2.post(url, params, headers, null);
            }

            // A body that is not a JSON object, or one without "code", throws JSONException here
            // and ends as SyncException.
            JSONObject respJson = new JSONObject(respStr);
            ServerResponse resp = new ServerResponse(respJson);
            if (!resp.success) {
                // Only failed replies are logged, with the whole body; successful ones are
                // returned silently.
                Log.w(TAG, "Got error: " + respStr);
            }

            return resp;
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "requestServer error", e);
            throw new SyncException("requestServer error:" + e);
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, "requestServer error", e);
            throw new SyncException("requestServer error:" + e);
        } catch (BadPaddingException e) {
            Log.e(TAG, "requestServer error", e);
            throw new SyncException("requestServer error:" + e);
        } catch (IOException e) {
            Log.e(TAG, "requestServer error", e);
            // A retryable I/O failure is reported as a response rather than thrown, so the caller
            // can schedule a retry after RETRY_DELAY_MS.
            if (RetryableException.isRetryable(e)) {
                // Built with the empty constructor, so code stays 0, description stays null and
                // data stays null.
                ServerResponse resp = new ServerResponse();
                resp.success = false;
                resp.retryStatus = PdcConstants.ResultCode.RETRIABLE_ERROR;
                resp.retryDelayMillis = RETRY_DELAY_MS;
                return resp;
            }

            throw new SyncException("requestServer error:" + e);
        } catch (CloudAccessException e) {
            Log.e(TAG, "requestServer error:" + e.getStatusCode(), e);
            ServerResponse resp = new ServerResponse();
            int code = e.getStatusCode();
            // For 503 the delay comes from the exception, so a retryTime of 60000 means a retry
            // after 60000 ms. 500 uses the fixed five minutes. 401 and 403 map to AUTH_FAILED with
            // delay 0, and any other status is unretriable and carries the exception message as
            // description.
            switch (code) {
                case 503:
                    resp.success = false;
                    resp.retryStatus = PdcConstants.ResultCode.RETRIABLE_ERROR;
                    resp.retryDelayMillis = e.retryTime;
                    break;
                case 500:
                    resp.success = false;
                    resp.retryStatus = PdcConstants.ResultCode.RETRIABLE_ERROR;
                    resp.retryDelayMillis = RETRY_DELAY_MS;
                    break;
                case 401:
                case 403:
                    resp.success = false;
                    resp.retryStatus = PdcConstants.ResultCode.AUTH_FAILED;
                    break;
                default:
                    resp.success = false;
                    resp.retryStatus = PdcConstants.ResultCode.UNRETRIABLE_ERROR;
                    resp.description = e.getMessage();
                    break;
            }
            return resp;
        } catch (JSONException e) {
            Log.e(TAG, "requestServer error", e);
            throw new SyncException("requestServer error:" + e);
        }
    }
}
