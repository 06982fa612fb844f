package account.service;

import com.xiaomi.accountsdk.account.data.InvitedMemberResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import account.error.ApiException;
import brivator.account.InviteType;
import http.HttpClient;

/**
 * Requests to the account server (hosts of AccountConstants). Each answer is JSON with "code"
 * (0 for success), "description" and "data".
 */
public class AccountRequests {
    public static final int TIMEOUT_MS = 30 * 1000;
    public static final String UPLOAD_ACCOUNT_LOGIN_URL = AccountConstants.API_BASE_URL + "/user/accountLogin/upload";
    public static final String VERIFY_TWO_FACTOR_AUTH_URL = AccountConstants.API_BASE_URL + "/user/twoFactorAuth/verify";
    public static final String CLOSE_TWO_FACTOR_AUTH_URL = AccountConstants.API_BASE_URL + "/user/twoFactorAuth/close";

    /**
     * Asks the invitation api at url for an invitation of the given type; gives the answer's data
     * as text (the page the invitation is shown on). A refusal of the server throws ApiException
     * with its invite error code.
     */
    public static String request(String url, InviteType type, int flags) throws IOException, ApiException {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type.getCode()));
        params.put("flags", String.valueOf(flags));
        JSONObject answer = get(url, params, null);
        int code = answer.optInt("code", -1);
        if (code != 0) {
            InvitedMemberResult.InviteErrorCode errorCode = InvitedMemberResult.InviteErrorCode.NOT_SUPPORT;
            for (InvitedMemberResult.InviteErrorCode c : InvitedMemberResult.InviteErrorCode.values()) {
                if (c.codeVale == code) {
                    errorCode = c;
                }
            }
            throw new ApiException(errorCode, answer.optString("description", errorCode.defErrorMsg));
        }
        Object data = answer.opt("data");
        return data == null ? "" : data.toString();
    }

    /**
     * Tells the server that userId signed in to sid on this device (deviceId, spaceId). The service
     * token of the account authenticates the call. True when the server took it.
     */
    public static boolean uploadAccountLogin(String userId, String serviceToken, String deviceId, String spaceId,
                                             String sid, boolean notify) throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("deviceId", deviceId);
        params.put("spaceId", spaceId);
        params.put("sid", sid);
        params.put("notify", String.valueOf(notify));
        Map<String, String> cookies = new HashMap<>();
        cookies.put("userId", userId);
        cookies.put("serviceToken", serviceToken);
        return get(UPLOAD_ACCOUNT_LOGIN_URL, params, cookies).optInt("code", -1) == 0;
    }

    /**
     * Turns two-factor authentication off with the token of the verification; true when the server
     * did so.
     */
    public static Boolean closeTwoFactorAuth(String token) throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        return get(CLOSE_TWO_FACTOR_AUTH_URL, params, null).optInt("code", -1) == 0;
    }

    /**
     * Checks the two-factor verification input (a code or token) of the given method; true when
     * the server accepted it.
     */
    public static Boolean verifyTwoFactorAuth(String input, int method) throws IOException {
        Map<String, String> params = new HashMap<>();
        params.put("input", input);
        params.put("method", String.valueOf(method));
        return get(VERIFY_TWO_FACTOR_AUTH_URL, params, null).optInt("code", -1) == 0;
    }

    private static JSONObject get(String url, Map<String, String> params, Map<String, String> cookies) throws IOException {
        HttpClient.Response response = HttpClient.request(url, params, null, cookies, true, TIMEOUT_MS);
        if (response == null || response.text == null) {
            throw new IOException("no answer from " + url);
        }
        try {
            return new JSONObject(response.text);
        } catch (JSONException e) {
            throw new IOException("bad answer from " + url, e);
        }
    }
}
