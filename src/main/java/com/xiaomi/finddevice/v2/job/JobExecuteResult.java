/*
 * Carries the outcome of one job or one reason: a SUCCESS, FAILED or CANCELED state, the reason it
 * ran for, an optional restart delay, and string extras held in the map itself. It round-trips
 * through JSON so it can sit inside a stored JobExecuteConfig. executeJob copies a previous
 * result's extras into skipped, failed and canceled results.
 */
package com.xiaomi.finddevice.v2.job;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JobExecuteResult extends HashMap<String, String> {

    public enum Result {
        SUCCESS,
        FAILED,
        CANCELED
    }

    public final Result result;
    public final JobExecuteReason reason;

    /**
     * Null means no delay was asked for; syncExecuteAllJobs reports the smallest non-null value
     * across all jobs.
     */
    public final Long nullableExpectRestartAfterMs;

    public JobExecuteResult(Result result, JobExecuteReason reason) {
        this(result, reason, null);
    }

    public JobExecuteResult(Result result, JobExecuteReason reason, Long expectRestartAfterMs) {
        this.result = result;
        this.reason = reason;
        nullableExpectRestartAfterMs = expectRestartAfterMs;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_RESULT, result.toString());
            jsonObject.put(KEY_REASON, reason.toString());
            // The delay is written only when it is set, and create reads its absence back as null.
            if (nullableExpectRestartAfterMs != null) {
                jsonObject.put(KEY_EXPECT_RESTART_AFTER_MS, nullableExpectRestartAfterMs);
            }
            // Extras are nested under their own object, so their keys cannot clash with the fixed
            // fields.
            JSONObject extrasJSONObject = new JSONObject();
            for (String key : keySet()) {
                extrasJSONObject.put(key, get(key));
            }
            jsonObject.put(KEY_EXTRAS, extrasJSONObject);
            return jsonObject.toString();
        } catch (JSONException e) {
            throw new IllegalStateException("should never happen", e);
        }
    }

    public static JobExecuteResult create(String repr) {
        try {
            JSONObject jsonObject = new JSONObject(repr);
            // Unknown result or reason names make valueOf throw IllegalArgumentException, which is
            // not caught here.
            JobExecuteResult result =  new JobExecuteResult(
                    Result.valueOf(jsonObject.getString(KEY_RESULT)),
                    JobExecuteReason.valueOf(jsonObject.getString(KEY_REASON)),
                    jsonObject.has(KEY_EXPECT_RESTART_AFTER_MS) ? jsonObject.getLong(KEY_EXPECT_RESTART_AFTER_MS) : null
            );
            JSONObject extrasJSONObject = jsonObject.getJSONObject(KEY_EXTRAS);
            Iterator<String> keys = extrasJSONObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, extrasJSONObject.getString(key));
            }
            return result;
        } catch (JSONException e) {
            throw new IllegalStateException("should never happen", e);
        }
    }

    private static final String KEY_RESULT = "result";
    private static final String KEY_REASON = "reason";
    private static final String KEY_EXTRAS = "extras";
    private static final String KEY_EXPECT_RESTART_AFTER_MS = "expectRestartAfterMs";
}
