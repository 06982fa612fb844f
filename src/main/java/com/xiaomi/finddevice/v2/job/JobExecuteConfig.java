/*
 * Holds what is kept about one job between batch runs: its key, when it was last requested, when
 * it last succeeded, and its last result. toString turns it into a JSON string stored in a string
 * set, and create parses that string back, with the result nested as its own JSON string.
 */
package com.xiaomi.finddevice.v2.job;

import org.json.JSONException;
import org.json.JSONObject;

public class JobExecuteConfig {

    public JobExecuteConfig(String jobKey, long requestExecuteEtms, long executeSuccessEtms, JobExecuteResult lastExecuteResult) {
        this.jobKey = jobKey;
        this.lastRequestExecuteEtms = requestExecuteEtms;
        this.lastExecuteSuccessEtms = executeSuccessEtms;
        this.lastExecuteResult = lastExecuteResult;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_JOB_KEY, jobKey);
            jsonObject.put(KEY_LAST_REQUEST_EXECUTE_ETMS, lastRequestExecuteEtms);
            jsonObject.put(KEY_LAST_EXECUTE_SUCCESS_ETMS, lastExecuteSuccessEtms);
            jsonObject.put(KEY_LAST_EXECUTE_RESULT, lastExecuteResult.toString());
        } catch (JSONException e) {
            throw new IllegalStateException("should never happen", e);
        }
        return jsonObject.toString();
    }

    /**
     * Any missing field or malformed JSON raises IllegalStateException, which escapes
     * syncExecuteAllJobs while it loads the stored set.
     */
    public static JobExecuteConfig create(String repr) {
        try {
            JSONObject jsonObject = new JSONObject(repr);
            return new JobExecuteConfig(
                    jsonObject.getString(KEY_JOB_KEY),
                    jsonObject.getLong(KEY_LAST_REQUEST_EXECUTE_ETMS),
                    jsonObject.getLong(KEY_LAST_EXECUTE_SUCCESS_ETMS),
                    JobExecuteResult.create(jsonObject.getString(KEY_LAST_EXECUTE_RESULT)));
        } catch (JSONException e) {
            throw new IllegalStateException("should never happen", e);
        }
    }

    public final String jobKey;
    public final long lastRequestExecuteEtms;
    /**
     * Set from SystemClock.elapsedRealtime on success; -1 when a run failed and the job had no
     * earlier config.
     */
    public final long lastExecuteSuccessEtms;
    public final JobExecuteResult lastExecuteResult;

    private static final String KEY_JOB_KEY = "jobKey";
    private static final String KEY_LAST_REQUEST_EXECUTE_ETMS = "lastRequestExecuteEtms";
    private static final String KEY_LAST_EXECUTE_SUCCESS_ETMS = "lastExecuteSuccessEtms";
    private static final String KEY_LAST_EXECUTE_RESULT = "lastExecuteResult";
}
