/*
 * Turns a parsed upload response map into immutable fields and classifies the outcome from
 * kss_state and stat. Missing numbers default to 0. The predicates match stat case-insensitively
 * against fixed sets of error codes.
 */
package app.upload2;

import java.util.HashSet;
import java.util.Map;

import app.util3.JsonUtil;
import transfer.UploadResult;

public class FileInfo implements UploadResult {
    /**
     * Stat codes meaning the request's metadata or upload id was rejected.
     */
    private final static HashSet<String> invalidRequestErrors = new HashSet<>();
    static {
        invalidRequestErrors.add("ERR_INVALID_FILE_META");
        invalidRequestErrors.add("ERR_INVALID_BLOCK_META");
        invalidRequestErrors.add("ERR_INVALID_UPLOAD_ID");
    }

    /**
     * Stat codes treated as failures on the server or storage side.
     */
    private final static HashSet<String> serverErrorCodes = new HashSet<>();
    static {
        serverErrorCodes.add("ERR_SERVER_EXCEPTION");
        serverErrorCodes.add("ERR_STORAGE_REQUEST_ERROR");
        serverErrorCodes.add("ERR_STORAGE_REQUEST_FAILED");
    }

    public final String commitMeta;
    public final String kssState;
    public final String meta;
    public final String sha1;
    public final long size;
    public final String stat;
    public final int clusterId;
    public final int resolution;

    public FileInfo(Map<String, Object> jsonObject) {
        this.sha1 = JsonUtil.getString(jsonObject, "sha1");
        // A missing or non-numeric size yields the default 0, so 0 cannot tell an empty file from
        // an absent field.
        this.size = JsonUtil.getNumber(jsonObject.get("size"), 0).longValue();
        this.meta = JsonUtil.getString(jsonObject, "meta");
        this.commitMeta = JsonUtil.getString(jsonObject, "commit_meta");
        this.kssState = JsonUtil.getString(jsonObject, "kss_state");
        clusterId = JsonUtil.getNumber(jsonObject.get("clusterId"), 0).intValue();
        resolution = JsonUtil.getNumber(jsonObject.get("resolution"), 0).intValue();
        this.stat = JsonUtil.getString(jsonObject, "stat");
    }

    /**
     * A null stat looks up null, which is false because the set holds no null;
     * "err_storage_request_error" is upper-cased and matches.
     */
    public boolean isServerError() {
        return serverErrorCodes.contains(stat == null ? null : stat.toUpperCase());
    }

    /**
     * Both parts must hold: kss_state "ok" together with any stat value, even an unknown one, is
     * not success.
     */
    public boolean isSuccess() {
        return ("OK".equalsIgnoreCase(kssState) && stat == null);
    }

    public boolean isInvalidRequest() {
        return invalidRequestErrors.contains(stat == null ? null : stat.toUpperCase());
    }

    public boolean isBlockCorrupted() {
        return "ERR_BLOCK_CORRUPTED".equalsIgnoreCase(stat);
    }
}
