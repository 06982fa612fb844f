/*
 * Checked exception for a server response that could not be accepted, holding the server's code
 * and description, and optionally the HTTP response and a parsed identity record. IdentityInfo is
 * built by its create method from the response JSON, reading credentials from a nested object and
 * the verification fields from the top level, and it adds a device id looked up for the user. A
 * caller that gets this exception reads authInfo to continue a follow-up verification step, and
 * reads code and description for the error itself.
 */
package account.error;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import account.DeviceIds;
import account.service.AppContextHolder;
import request.HttpRequest;
import util.common.AppLog;
import util.common.UDevIdHelper;

public class InvalidResponseException extends Exception {

    private static final long serialVersionUID = 1L;

    public static class IdentityInfo implements Serializable {
        /**
         * Used only as the log tag in create.
         */
        public static final String TAG = "MasterKeyToTwoFactorAuth";

        public final String userId;

        public final String uDeviceId;

        public final String serviceToken;

        public final String cUserId;
        public final String security;

        public final int authType;

        public final String skipUrl;

        public final String loginToken;

        public final int verifyMode;

        public final int authTypeCanSkip;

        public final String requestType;

        /**
         * The parameter order differs from the field order: skipUrl and loginToken come before the
         * three ints, and requestType comes last, so callers must match this order.
         */
        public IdentityInfo(String userId, String uDeviceId, String serviceToken,
                               String cUserId, String security, String skipUrl, String loginToken,
                               int authType, int verifyMode, int authTypeCanSkip, String requestType
        ) {
            this.userId = userId;
            this.uDeviceId = uDeviceId;
            this.serviceToken = serviceToken;
            this.cUserId = cUserId;
            this.security = security;
            this.authType = authType;
            this.skipUrl = skipUrl;
            this.loginToken = loginToken;
            this.verifyMode = verifyMode;
            this.authTypeCanSkip = authTypeCanSkip;
            this.requestType = requestType;
        }

        // 서버 응답 json에서 인증 정보를 만든다. 필수 값이 없으면 null 반환
        public static IdentityInfo create(JSONObject identityInfoObj) {
            if (identityInfoObj == null) {
                AppLog.log(TAG, "create>>>empty identityInfoObj");
                return null;
            }

            // userId, serviceToken, cUserId and ssecurity come from this nested "brivator" object,
            // while the other values come from the top-level object.
            JSONObject brivaTorObj = identityInfoObj.optJSONObject("brivator");
            if (brivaTorObj == null) {
                AppLog.log(TAG, "create>>>empty brivaTorObj");
                return null;
            }
            // getString and getInt throw JSONException when a key is missing, and that is caught
            // below, so any missing required key makes create return null. verifyMode and
            // authTypeCanSkip default to 0 through optInt, and requestType defaults to "" through
            // optString.
            try {
                String userId = brivaTorObj.getString("userId");
                String serviceToken = brivaTorObj.getString("serviceToken");
                String cUserId = brivaTorObj.getString("cUserId");
                // The JSON key "ssecurity" fills the security field.
                String securityToken = brivaTorObj.getString("ssecurity");

                String skipUrl = identityInfoObj.getString("skipUrl");
                String loginToken = identityInfoObj.getString("loginToken");
                int auchType = identityInfoObj.getInt("authType");
                int vefyMode = identityInfoObj.optInt("verifyMode");
                int authTpCanSkip = identityInfoObj.optInt("authTypeCanSkip");
                String requestType = identityInfoObj.optString("requestType");

                // 기기 id를 얻지 못해도 null로 계속 진행
                String uDeviceId = null;
                // The userId read above is used for the lookup, and only UDevIdException is caught
                // here.
                try { uDeviceId = DeviceIds.getUDevId(AppContextHolder.getContext(), userId); }
                catch (UDevIdHelper.UDevIdException e) { AppLog.logException(TAG, "create>>>getUDevId failed", e); }
                return new IdentityInfo(userId, uDeviceId, serviceToken,
                        cUserId, securityToken,
                        skipUrl, loginToken,
                        auchType,
                        vefyMode, authTpCanSkip,
                        requestType);
            } catch (JSONException e) {
                AppLog.logException(TAG, "create>>>bad params", e);
            }
            return null;
        }
    }

    public final String code;

    public final String description;

    /**
     * Being transient, the response is skipped when the exception is serialized and is null
     * afterwards, while authInfo is kept because IdentityInfo is Serializable.
     */
    public final transient HttpRequest.Response response;

    public final IdentityInfo authInfo;

    /**
     * Each constructor leads to the four-argument one, which never passes a message to Exception,
     * so getMessage() returns null and the details live only in code and description.
     */
    public InvalidResponseException(String code, String description) {
        this(code, description, null, null);
    }

    public InvalidResponseException(String code, String description, HttpRequest.Response response) {
        this(code, description, response, null);
    }

    public InvalidResponseException(String code, String description, IdentityInfo authInfo) {
        this(code, description, null, authInfo);
    }

    public InvalidResponseException(String code, String description, HttpRequest.Response response, IdentityInfo authInfo) {
        this.code = code;
        this.description = description;
        this.response = response;
        this.authInfo = authInfo;
    }

    public HttpRequest.Response getResponse() { return this.response; }
    public IdentityInfo getAuthInfo() { return authInfo; }
    public String getDescription() { return this.description; }
    public String getCode() { return this.code; }
}
