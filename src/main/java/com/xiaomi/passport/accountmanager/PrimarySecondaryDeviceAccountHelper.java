/*
 * Moves secondary-device login data between Android Bundles and JSON strings.
 * requestSecondaryDeviceLoginData checks that the service's current account matches the requested
 * name and reads its pass token. It then fetches account info through AccountRequests and
 * serializes it with accountInfoToJson, turning every failure into a LoginDataException.
 * putLoginData and putFailInfo fill a Bundle under the p_s_ keys, and getLoginDataFromBundle reads
 * the login string back or rethrows the stored failure. accountInfoFromJson and
 * parseLoginDataFailInfo reverse the two JSON encodings.
 */
package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.AccountInfo;

import java.io.IOException;

import account.service.AccountRequests;
import account.service.AppContextHolder;

import exceptions.AccountException;
import exceptions.AuthException;

import runtime.ServiceInitializer;

import params.BleListener;
import params.LoginParams;

import errors.AsyncResultCallback;
import errors.LoginDataException;

import org.json.JSONException;
import org.json.JSONObject;

import util.common.AppLog;

public class PrimarySecondaryDeviceAccountHelper {
    public static final String TAG = "PrimarySecondaryDeviceAccountHelper";
    /**
     * KEY_CODE and KEY_ERR_MSG serve both the Bundle failure form and the JSON failure form.
     * KEY_SERVER_CODE appears only in JSON, since putFailInfo never writes it.
     */
    public static final String KEY_LOGIN_DATA = "p_s_login_data";
    public static final String KEY_CODE = "p_s_code";
    public static final String KEY_SERVER_CODE = "p_s_server_code";
    public static final String KEY_ERR_MSG = "p_s_err_msg";
    public static final String KEY_INTENT = "p_s_intent";

    /**
     * A JSONException is logged and yields an empty string rather than null.
     */
    public static String buildFailInfoJson(int loginDataFailInfoCode, int serverCode, String errMsg) {

        JSONObject obj = new JSONObject();
        try {
            obj.put(KEY_CODE, loginDataFailInfoCode);
            obj.put(KEY_SERVER_CODE, serverCode);
            obj.put(KEY_ERR_MSG, errMsg);
            return obj.toString();
        } catch (JSONException e) {
            AppLog.logException(TAG, "createGetSecondaryDeviceLoginDataFailInfo>>>", e);
            return "";
        }
    }

    /**
     * Null input returns null. A put failure is logged, and the partly filled object is still
     * returned. The four field names must match those read by accountInfoFromJson.
     */
    public static String accountInfoToJson(AccountInfo accountInfo) {
        if (accountInfo == null) {
            return null;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", accountInfo.userId);
            obj.put("psecurity", accountInfo.psecurity);
            obj.put("encryptedUserId", accountInfo.encryptedUserId);
            obj.put("passToken", accountInfo.passToken);
        } catch (JSONException e) {
            AppLog.logException(TAG, "toJsonStr error", e);
        }
        return obj.toString();
    }

    /**
     * A non-empty login string wins. Otherwise the Bundle is read as a failure record from
     * putFailInfo. getInt gives 0 when KEY_CODE is absent, so a Bundle with neither entry throws
     * with code 0 and a null message.
     */
    public static String getLoginDataFromBundle(Bundle loginData) throws LoginDataException {
        if (loginData == null) {
            throw new LoginDataException("parse bundle is empty");
        }

        String loginDataJsonStr = loginData.getString(KEY_LOGIN_DATA);
        if (TextUtils.isEmpty(loginDataJsonStr)) {
            int code = loginData.getInt(KEY_CODE);
            String errMsg = loginData.getString(KEY_ERR_MSG);
            Intent intent = loginData.getParcelable(KEY_INTENT);
            throw new LoginDataException(errMsg, LoginDataException.ErrorCode.fromCode(code), intent);
        }

        return loginDataJsonStr;
    }

    /**
     * optString turns missing fields into empty strings instead of failing, so only malformed JSON
     * returns null, after logging.
     */
    public static AccountInfo accountInfoFromJson(String accountJson) {
        if (TextUtils.isEmpty(accountJson)) {
            return null;
        }

        try {
            JSONObject obj = new JSONObject(accountJson);
            AccountInfo.Builder builder = new AccountInfo.Builder();
            builder.setUserId(obj.optString("userId"));
            builder.setPsecurity(obj.optString("psecurity"));
            builder.setEncryptedUserId(obj.optString("encryptedUserId"));
            builder.setPassToken(obj.optString("passToken"));
            return builder.build();
        } catch (JSONException e) {
            AppLog.logException(TAG, "toJsonStr error", e);
        }
        return null;
    }

    /**
     * Returns null unless both code and message are present; a missing server code becomes -1. For
     * example, {"p_s_code":3,"p_s_err_msg":"x"} yields message "x", fromCode(3) and server code
     * -1. Malformed text is logged and also returns null.
     */
    public static LoginDataException parseLoginDataFailInfo(String failInfoText) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(failInfoText);
            if(obj.has(KEY_CODE)&&obj.has(KEY_ERR_MSG)){
                return new LoginDataException(obj.getString(KEY_ERR_MSG),
                        LoginDataException.ErrorCode.fromCode(obj.getInt(KEY_CODE)),
                        obj.optInt(KEY_SERVER_CODE, -1));
            }
        } catch (JSONException e) {
            AppLog.logException(TAG, "parsePrimarySecondaryDeviceLoginDataFailInfo>>>", e);
        }
        return null;
    }

    /**
     * If the same Bundle also holds a non-empty login string, getLoginDataFromBundle ignores this
     * failure record.
     */
    public static void putFailInfo(Bundle data, int code, String errMsg, Intent intent) {
        data.putInt(KEY_CODE, code);
        data.putString(KEY_ERR_MSG, errMsg);
        data.putParcelable(KEY_INTENT, intent);
    }

    public static void putLoginData(Bundle data, String value) {
        data.putString(KEY_LOGIN_DATA, value);
    }

    // Requests login data for a secondary device using the current account's pass token.
    public static String requestSecondaryDeviceLoginData(LoginParams loginParams) throws LoginDataException {
        // Initialization and parameter validation both run before any account lookup.
        ServiceInitializer.ensureInitialized();
        loginParams.validate();
        ChunkUploadRequest service = ChunkUploadRequest.getInstance(AppContextHolder.get());
        Account account = service.getAccount();
        // Only the account the service currently holds may request data, so a missing account or a
        // different name stops here.
        if (account == null || !TextUtils.equals(account.name, loginParams.accountName)) {
            AppLog.logMessage(TAG, "requestSecondaryDeviceLoginData>>>request account is not same as current account");
            throw new LoginDataException("request account is not same as current account");
        }

        String passToken = service.getPassToken(account);
        // An empty token is rejected before any request is sent.
        if (TextUtils.isEmpty(passToken)) {
            AppLog.logMessage(TAG, "requestSecondaryDeviceLoginData>>>passToken is null");
            throw new LoginDataException("passToken is null");
        }
        try {
            // The account name and pass token go into a BleListener alongside loginParams. A null
            // AccountInfo from the request makes this method return null.
            return accountInfoToJson(AccountRequests.requestLoginData(
                    new BleListener.Builder().setAccountName(account.name)
                            .setPassToken(passToken)
                            .build(),
                    loginParams));
        } catch (IOException | AccountException | AuthException e) {
            // IO, account and auth errors are wrapped unchanged.
            AppLog.logException(TAG, "requestSecondaryDeviceLoginData>>>request login data err1:", e);
            throw new LoginDataException(e);
        } catch (AsyncResultCallback e) {
            AppLog.logException(TAG, "requestSecondaryDeviceLoginData>>>request login data err2:", e);
            // This failure is always reported as INVALID_PASS_TOKEN. It carries the caught code
            // and the value of getServerToken(null, null).
            throw new LoginDataException(e.getMessage(), LoginDataException.ErrorCode.INVALID_PASS_TOKEN,
                    ChunkUploadRequest.getInstance(AppContextHolder.get())
                            .getServerToken(null, null),
                    e.code,
                    null
            );
        }
    }
}
