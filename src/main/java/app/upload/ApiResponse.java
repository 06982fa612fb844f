/*
 * Turns a JSON reply from the cloud service into a plain holder with a numeric code, three text
 * fields and a data object. It also collects the key names, service identifiers and result codes
 * used around such replies. fromJson reads each field with a default, and reads the data object
 * only on success.
 */
package app.upload;

import org.json.JSONException;
import org.json.JSONObject;
import app.proxy.Logger;

public class ApiResponse {
    public int code;
    public String result;
    public String description;
    public String reason;
    public JSONObject data;

    /**
     * Builds a response from the reply object after logging the whole object. A missing code
     * becomes -1 and missing text fields become empty strings, so these fields are never null.
     * Data stays null unless code equals CODE_OK; in that case a missing or non-object data entry
     * throws JSONException.
     */
    public static ApiResponse fromJson(JSONObject json) throws JSONException {
        Logger.log("The response json string is:" + json);
        ApiResponse response = new ApiResponse();
        response.code = json.optInt(KEY_CODE, -1);
        response.result = json.optString(KEY_RESULT, "");
        response.description = json.optString(KEY_DESCRIPTION, "");
        response.reason = json.optString(KEY_REASON, "");
        if (response.code == CODE_OK) {
            response.data = json.getJSONObject(KEY_DATA);
        }
        return response;
    }

    /**
     * 服务标识
     */
    public interface ServiceKeys {
        public static final String SERVICE_KSS = "kss";
        public static final String SERVICE_MFS = "mfs";
    }

    public static final String KEY_CODE = "code";
    public static final String KEY_RESULT = "result";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_REASON = "reason";
    public static final String KEY_DATA = "data";

    /**
     * 返回的 file 的 id.
     */
    public static final String KEY_FILE_ID = "fileId";
    public static final String KEY_TMP_ID = "tmpid";
    public static final String KEY_HOSTING_SERVER = "_hostingserver";
    public static final String KEY_TMP_URL = "tmpUrl";
    public static final String KEY_DOWNLOAD_URL = "downloadurl";
    public static final String KEY_CKEY = "ckey";
    /**
     * 文件的sha1
     */
    public static final String KEY_FILE_SHA1 = "fileSha1";
    public static final String KEY_SHARE_ID = "shareId";
    /**
     * 分享失效时间
     */
    public static final String KEY_EXPIRE_AT = "expireAt";

    public static final int CODE_OK = 0;
    public static final int CODE_ERROR_10008 = 10008;
    public static final int CODE_ERROR_80001 = 80001;
    public static final int CODE_ERROR_80002 = 80002;
    public static final int CODE_ERROR_80003 = 80003;
    public static final int CODE_ERROR_80004 = 80004;
    public static final int CODE_ERROR_80005 = 80005;

}
