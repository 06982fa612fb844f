/*
 * Holds a job outcome as a status, the event that triggered it and an optional restart delay, with
 * extra string key-value pairs stored in the map itself. toString writes a JSON object with
 * result, reason, the delay only when non-null, and an extras object holding the map entries;
 * fromJson reads that shape back. Equality and hashing come from HashMap, so they compare only the
 * extras and not the three fields.
 */
package com.xiaomi.finddevice.v2.job;

import androidx.annotation.NonNull;

import job.JobEvent;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JobResult extends HashMap<String/* result key */, String/* result value*/> {
    public static final String KEY_RESULT = "result";
    public static final String KEY_REASON = "reason";
    public static final String KEY_EXPECT_RESTART_AFTER_MS = "expectRestartAfterMs";
    public static final String KEY_EXTRAS = "extras";

    final public JobEvent reason;
    final public Long nullableExpectRestartAfterMs;
    final public ResultStatus result;

    public enum ResultStatus {
        SUCCESS,
        FAILED,
        CANCELED
    }

    public JobResult(ResultStatus result, JobEvent reason) {
        this(result, reason, null);
    }

    public JobResult(ResultStatus result, JobEvent reason, Long nullableExpectRestartAfterMs) {
        super();
        this.result = result;
        this.reason = reason;
        this.nullableExpectRestartAfterMs = nullableExpectRestartAfterMs;
    }

    /**
     * The result and reason names must match enum constants, or valueOf throws; a missing key, a
     * missing extras object or malformed text raises JSONException, which is rethrown as
     * IllegalStateException.
     */
    public static JobResult fromJson(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            JobResult result = new JobResult(ResultStatus.valueOf(jsonObject.getString(KEY_RESULT)),
                JobEvent.valueOf(jsonObject.getString(KEY_REASON)),
                jsonObject.has(KEY_EXPECT_RESTART_AFTER_MS) ?
                jsonObject.getLong(KEY_EXPECT_RESTART_AFTER_MS) : null);
            JSONObject extras = jsonObject.getJSONObject(KEY_EXTRAS);
            for (Iterator<String> i = extras.keys(); i.hasNext(); ) {
                String key = i.next();
                String value = extras.getString(key);
                result.put(key, value);
            }
            return result;
        } catch (JSONException e) {
            throw new IllegalStateException("should never happen", e);
        }
    }

    @NonNull
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_RESULT, result.toString());
            jsonObject.put(KEY_REASON, reason.toString());
            if (nullableExpectRestartAfterMs != null) {
                jsonObject.put(KEY_EXPECT_RESTART_AFTER_MS, nullableExpectRestartAfterMs);
            }
            JSONObject extras = new JSONObject();
            for (Object key : keySet()) {
                extras.put((String) key, get(key));
            }
            jsonObject.put(KEY_EXTRAS, extras);
        } catch (JSONException e) {
            throw new IllegalStateException("should never happen", e);
        }
        return jsonObject.toString();
    }
}
