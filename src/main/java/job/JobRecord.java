/*
 * Immutable snapshot of one job's last request time, last success time and last result, saved as a
 * flat JSON object keyed by the KEY_ constants. toString writes the JSON that fromJson reads back,
 * with the result nested inside as its own string.
 */
package job;

import org.json.JSONException;
import org.json.JSONObject;

import com.xiaomi.finddevice.v2.job.JobResult;

/**
 * 工作执行记录
 */
public class JobRecord {
    /**
     * The value -1 for the timestamp fields; nothing in this class assigns it on its own.
     */
    public static final long UNSET = -1;

    public static final String KEY_JOB_KEY = "jobKey";
    public static final String KEY_LAST_REQUEST_EXECUTE_ETMS = "lastRequestExecuteEtms";
    public static final String KEY_LAST_EXECUTE_SUCCESS_ETMS = "lastExecuteSuccessEtms";
    public static final String KEY_LAST_EXECUTE_RESULT = "lastExecuteResult";

    public final String jobKey;
    /**
     * Both timestamps are plain long values written to and read from JSON unchanged.
     */
    public final long lastRequestExecuteEtms;
    public final long lastExecuteSuccessEtms;
    public final JobResult lastExecuteResult;

    public JobRecord(String jobKey, long lastRequestExecuteEtms, long lastExecuteSuccessEtms, JobResult lastExecuteResult) {
        this.jobKey = jobKey;
        this.lastRequestExecuteEtms = lastRequestExecuteEtms;
        this.lastExecuteSuccessEtms = lastExecuteSuccessEtms;
        this.lastExecuteResult = lastExecuteResult;
    }

    /**
     * All four keys are required. A missing key or malformed text raises JSONException, which is
     * rethrown as IllegalStateException, so pass only strings made by toString. The result string
     * is decoded by JobResult.fromJson.
     */
    public static JobRecord fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            return new JobRecord(object.getString(KEY_JOB_KEY), object.getLong(KEY_LAST_REQUEST_EXECUTE_ETMS),
                    object.getLong(KEY_LAST_EXECUTE_SUCCESS_ETMS), JobResult.fromJson(object.getString(KEY_LAST_EXECUTE_RESULT)));
        } catch (JSONException e) {
            // from json
            throw new IllegalStateException("should never happen", e);
        }
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_JOB_KEY, jobKey);
            object.put(KEY_LAST_REQUEST_EXECUTE_ETMS, lastRequestExecuteEtms);
            object.put(KEY_LAST_EXECUTE_SUCCESS_ETMS, lastExecuteSuccessEtms);
            // lastExecuteResult must be non-null here; a NullPointerException is not caught by the
            // JSONException handler.
            object.put(KEY_LAST_EXECUTE_RESULT, lastExecuteResult.toString());
        } catch (JSONException e) {
            // to json
            throw new IllegalStateException("should never happen", e);
        }

        // For key "sync", request 100, success -1, this yields
        // {"jobKey":"sync","lastRequestExecuteEtms":100,"lastExecuteSuccessEtms":-1,"lastExecuteResult":"..."}
        // with the result's own JSON text as the last value.
        return object.toString();
    }

}
