/*
 * Turns raw server responses into typed result objects for the record sync calls: record listing,
 * single-record lookup, index queries, child listing and record upload. Each parse method first
 * checks resp.succeeded. On failure it copies the status fields (description, result type, error
 * code, retry delay, reason) into a result with empty payload values. On success it reads the
 * payload from resp.data. Every record in a payload goes through parseRecord, so one record with
 * an unrecognised status aborts the whole response with a SyncException. JSON shape errors are
 * logged and rethrown as SyncException, so callers see a single checked exception type.
 */
package pdc;

import android.text.TextUtils;
import android.util.Log;

import asset.AssetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenPdcResultParser {
    public static final String LOG_TAG = "OpenPdcUtils";

    /**
     * On failure the result carries a watermark of -1, a null sync token, hasMore false and a null
     * record list.
     */
    public static ListRequest.ListResult parseDownloadResult(PdcRequest.PdcResponse resp) throws SyncException {
        long watermark;
        String syncToken;
        boolean hasMore;
        if (!resp.succeeded) {
            return new ListRequest.ListResult(resp.succeeded, resp.description, resp.resultType, resp.errorCode, resp.retryDelayMillis, resp.reason, -1, null, false, null);
        }
        try {
            // optLong yields 0 when the watermark is absent. The sync token, hasMore flag and
            // records array are required: getString, getBoolean and getJSONArray throw
            // JSONException when the key is missing, and that becomes a SyncException below.
            watermark = resp.data.optLong("watermark");
            syncToken = resp.data.getString("syncToken");
            hasMore = resp.data.getBoolean("hasMore");
            JSONArray recordArrayJson = resp.data.getJSONArray("records");
            // Presized to the array length, and records keep the server's order.
            ArrayList<SyncRecord> records = new ArrayList<>(recordArrayJson.length());
            for (int i = 0; i < recordArrayJson.length(); i++) {
                JSONObject recordJSON = recordArrayJson.getJSONObject(i);
                records.add(parseRecord(recordJSON));
            }
            return new ListRequest.ListResult(resp.succeeded, resp.description, resp.resultType, resp.errorCode, resp.retryDelayMillis, resp.reason, watermark, syncToken, hasMore, records);
        } catch (JSONException ex) {
            Log.e(LOG_TAG, "parseDownloadResult error ", ex);
            throw new SyncException("parseDownloadResult error " + ex);
        }
    }

    /**
     * An absent or non-object "record" is not treated as an error, so a success result can still
     * hold a null record; ProfileClient reports that case as a missing record.
     */
    public static SingleItemRequest.SingleItemResult parseGetRecordResult(PdcRequest.PdcResponse resp) throws SyncException {
        if (resp.succeeded) {
            JSONObject recordObject = resp.data.optJSONObject("record");
            SyncRecord record = null;
            if (recordObject != null) {
                record = parseRecord(recordObject);
            }
            return new SingleItemRequest.SingleItemResult(resp.succeeded, resp.description, resp.resultType, resp.errorCode, resp.retryDelayMillis, resp.reason, record);
        }
        return new SingleItemRequest.SingleItemResult(resp.succeeded, resp.description, resp.resultType, resp.errorCode, resp.retryDelayMillis, resp.reason, null);
    }

    public static JsonQueryRequest.JsonQueryResult parseQueryIndexResult(PdcRequest.PdcResponse resp) throws SyncException {
        boolean hasMore;
        // Both a failed response and a success without data fall through to the empty result at
        // the end.
        if (resp.succeeded && resp.data != null) {
            try {
                // beginKey arrives as a JSON-encoded string, not as an object; a missing or empty
                // value gives a null key instead of being parsed.
                String beginKeyStr = resp.data.optString("beginKey", "");
                JSONObject beginKey = TextUtils.isEmpty(beginKeyStr) ? null : new JSONObject(beginKeyStr);
                hasMore = resp.data.getBoolean("hasMore");
                JSONArray recordArrayJson = resp.data.getJSONArray("records");
                ArrayList<SyncRecord> records = new ArrayList<>(recordArrayJson.length());
                for (int i = 0; i < recordArrayJson.length(); i++) {
                    JSONObject recordJSON = recordArrayJson.getJSONObject(i);
                    records.add(parseRecord(recordJSON));
                }
                // The flag passed on is the negation of hasMore: a server hasMore of false is
                // passed here as true.
                return new JsonQueryRequest.JsonQueryResult(resp.succeeded, resp.description, resp.resultType, resp.errorCode, resp.retryDelayMillis, resp.reason, beginKey, !hasMore, records);
            } catch (JSONException ex) {
                Log.e(LOG_TAG, "FetchChildrenOperation error ", ex);
                throw new SyncException("FetchChildrenOperation error " + ex);
            }
        }
        // Fallback result with a null key, a false flag and null records.
        return new JsonQueryRequest.JsonQueryResult(resp.succeeded, resp.description, resp.resultType, resp.errorCode, resp.retryDelayMillis, resp.reason, null, false, null);
    }

    public static TokenRequest.TokenResult parseChildrenResult(PdcRequest.PdcResponse resp) throws SyncException {
        if (resp.succeeded && resp.data != null) {
            try {
                // The cursor is optional and stays null when absent, unlike hasMore and records,
                // which are required.
                String cursor = resp.data.optString("cursor", null);
                boolean hasMore = resp.data.getBoolean("hasMore");
                JSONArray recordArrayJson = resp.data.getJSONArray("records");
                ArrayList<SyncRecord> records = new ArrayList<>(recordArrayJson.length());
                for (int i = 0; i < recordArrayJson.length(); i++) {
                    JSONObject recordJSON = recordArrayJson.getJSONObject(i);
                    records.add(parseRecord(recordJSON));
                }
                return new TokenRequest.TokenResult(resp.succeeded, resp.description, resp.resultType, resp.errorCode, resp.retryDelayMillis, resp.reason, cursor, hasMore, records);
            } catch (JSONException ex) {
                Log.e(LOG_TAG, "FetchChildrenOperation error ", ex);
                throw new SyncException("FetchChildrenOperation error " + ex);
            }
        }
        return new TokenRequest.TokenResult(resp.succeeded, resp.description, resp.resultType, resp.errorCode, resp.retryDelayMillis, resp.reason, null, false, null);
    }

    /**
     * Missing numeric fields default to -1 and missing string fields to null, so an absent
     * timestamp or eTag shows up only as -1. Status is the one field that is validated: only
     * "normal" and "deleted" are accepted. Anything else, including a missing status, throws
     * SyncException naming the record id.
     */
    public static SyncRecord parseRecord(JSONObject recordObject) throws SyncException {
        long creationTime = recordObject.optLong("creationTime", -1);
        long updateTime = recordObject.optLong("modificationTime", -1);
        long eTag = recordObject.optLong("eTag", -1);
        String id = recordObject.optString("id", null);
        String uniqueKey = recordObject.optString("uniqueKey", null);
        String parentId = recordObject.optString("parentId", null);
        String type = recordObject.optString("type", null);
        String status = recordObject.optString("status", null);
        PdcConstants.RecordState resultStatus;
        if ("normal".equals(status)) {
            resultStatus = PdcConstants.RecordState.NORMAL;
        } else if ("deleted".equals(status)) {
            resultStatus = PdcConstants.RecordState.DELETED;
        } else {
            throw new SyncException("Unknown status " + status + " for " + id);
        }
        JSONObject content = recordObject.optJSONObject("contentJson");
        // Assets are decoded with the record type passed along; without an assetList the record
        // gets null assets, not an empty list.
        JSONArray assets = recordObject.optJSONArray("assetList");
        if (assets != null) {
            return new SyncRecord(creationTime, updateTime, eTag, id, uniqueKey, parentId, type, content, AssetUtils.parseAssetEntities(assets, type), resultStatus);
        }
        return new SyncRecord(creationTime, updateTime, eTag, id, uniqueKey, parentId, type, content, null, resultStatus);
    }

    /**
     * A failed response reports MatchType.NONE with neither record set, so the match type alone
     * does not show that the upload succeeded.
     */
    public static SyncOperation.SyncOperationResult parseUploadResult(PdcRequest.PdcResponse resp) throws SyncException {
        if (!resp.succeeded) {
            return new SyncOperation.SyncOperationResult(resp.succeeded, resp.description, resp.resultType, resp.errorCode, resp.retryDelayMillis, resp.reason, PdcConstants.MatchType.NONE, null, null);
        }
        try {
            // optString yields an empty string when conflictType is missing, which lands in the
            // unknown branch and throws. That SyncException is not caught by the JSONException
            // handler, so it propagates without being logged.
            String matchTypeName = resp.data.optString("conflictType");
            PdcConstants.MatchType matchType = null;
            if ("none".equals(matchTypeName)) {
                matchType = PdcConstants.MatchType.NONE;
            } else if ("eTag".equals(matchTypeName)) {
                matchType = PdcConstants.MatchType.ETAG;
            } else if ("id".equals(matchTypeName)) {
                matchType = PdcConstants.MatchType.ID;
            } else if ("uniqueKey".equals(matchTypeName)) {
                matchType = PdcConstants.MatchType.UNIQUE_KEY;
            } else {
                throw new SyncException("Unknown conflict type " + matchTypeName);
            }
            SyncRecord record = null;
            SyncRecord conflictRecord = null;
            // Exactly one of the two records is filled. NONE reads the resulting record from
            // "record". Each conflict type reads "conflictRecord" instead and leaves record null.
            if (matchType == PdcConstants.MatchType.NONE) {
                JSONObject recordJSON = resp.data.getJSONObject("record");
                record = parseRecord(recordJSON);
            } else {
                JSONObject conflictRecordJSON = resp.data.getJSONObject("conflictRecord");
                conflictRecord = parseRecord(conflictRecordJSON);
            }
            return new SyncOperation.SyncOperationResult(resp.succeeded, resp.description, resp.resultType, resp.errorCode, resp.retryDelayMillis, resp.reason, matchType, record, conflictRecord);
        } catch (JSONException ex) {
            Log.e(LOG_TAG, "parseUploadResult error ", ex);
            throw new SyncException("parseUploadResult error " + ex);
        }
    }
}
