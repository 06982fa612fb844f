/*
 * Extends SyncResult with the parsed JSON body and a separate error code, which AssetManager reads
 * when a call fails.
 */
package asset;

import org.json.JSONObject;

import pdc.PdcConstants.ResultCode;
import pdc.SyncCall.SyncResult;

public class ApiResponse extends SyncResult {

    public int errorCode;
    public JSONObject json;

    public ApiResponse(boolean result, String description,
                         ResultCode errorType, int errorCode, long watermark, String sessionId, int argErrorCode, JSONObject json) {
        super(result, description, errorType, errorCode, watermark, sessionId);
        // Holds argErrorCode, not the errorCode given to super.
        this.errorCode = argErrorCode;
        this.json = json;
    }
}
