/*
 * Defines the contract for sending one request of a given API type and getting back its JSON body,
 * together with the failure types such a call can throw. The exception classes split failures into
 * groups: bad responses, request errors, failed operations carrying a server code, and preparation
 * problems, plus several marker types with no fields. BadResponseException, RequestException and
 * OperationFailedException keep the response they came from and append it to toString().
 * RequestInfo holds the ids and response date and headers that AbsRequestManager's getters read.
 */
package com.xiaomi.finddevice.v2.net;

import com.xiaomi.finddevice.common.MTService;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import miui.cloud.net.XHttpClient;

import org.json.JSONObject;

public interface IRequestManager {

    /**
     * The JSON response is optional: the one-argument constructor leaves it null, and toString()
     * then adds nothing after the base text.
     */
    class BadResponseException extends Exception {
        public JSONObject response;

        public BadResponseException(String message) {
            super(message);
        }

        public BadResponseException(String msg, JSONObject response) {
            super(msg);
            this.response = response;
        }

        @Override
        public String toString() {
            String baseStr = super.toString();
            return response != null ? baseStr + ": " + response.toString() : baseStr;
        }
    }

    class RequestException extends Exception {
        public XHttpClient.HttpResponse response;

        public RequestException(String message) {
            super(message);
        }

        public RequestException(Exception e) {
            super(e);
        }

        /**
         * This constructor passes no message, so super.toString() yields only the class name, and
         * toString() returns the class name, ": ", and the response text.
         */
        public RequestException(XHttpClient.HttpResponse response) {
            this.response = response;
        }

        @Override
        public String toString() {
            String baseStr = super.toString();
            return response != null ? baseStr + ": " + response.toString()
                    : baseStr;
        }
    }

    class MaxRelocationCountExceededException extends Exception {
    }

    class ServiceUnavailableException extends Exception {
    }

    class UnexpectedRelocationException extends Exception {
        public UnexpectedRelocationException(String message) {
            super(message);
        }
    }

    class RequestPrepareException extends Exception {
        public RequestPrepareException(Throwable cause) {
            super(cause);
        }

        public RequestPrepareException(String message) {
            super(message);
        }
    }

    /**
     * Carries the HTTP response and a retryAfter value; getCode() reads a numeric "code" from the
     * response's JSON body so callers can pick out specific server errors.
     */
    class OperationFailedException extends Exception {
        final int PASSWORD_RECENTLY_CHANGED_CODE = 86016;
        final int CUSTOM_SERVER_ERROR_MSG_CODE = 86000;
        public XHttpClient.HttpResponse response;
        public int retryAfter;

        public OperationFailedException(String message, XHttpClient.HttpResponse response) {
            // With no retryAfter given, it is stored as -1.
            this(message, response, -1);
        }

        public OperationFailedException(String message, XHttpClient.HttpResponse response,
                int retryAfter) {
            super(message);
            this.response = response;
            this.retryAfter = retryAfter;
        }

        public OperationFailedException(XHttpClient.HttpResponse response, int retryAfter) {
            this("", response, retryAfter);
        }

        public boolean isPasswordRecentlyChangedError() {
            return getCode() == PASSWORD_RECENTLY_CHANGED_CODE;
        }

        public boolean isCustomServerError() {
            return getCode() == CUSTOM_SERVER_ERROR_MSG_CODE;
        }

        /**
         * Returns -1 when there is no response, when its content is not a JSONObject, or when the
         * "code" key is missing; for content {"code":86016}, it returns 86016 and
         * isPasswordRecentlyChangedError() is true.
         */
        public int getCode() {
            int errCode = -1;
            if (response != null && response.content instanceof JSONObject) {
                errCode = ((JSONObject) response.content).optInt("code", -1);
            }
            return errCode;
        }

        /**
         * Takes the server's "reason" text only when getCode() is 86000; e.g.
         * {"code":86000,"reason":"r"} gives "r", while the same code with no "reason", or any
         * other code, falls back to toString().
         */
        public String toErrorString() {
            String codeReason = null;
            if (response != null && response.content instanceof JSONObject && isCustomServerError()) {
                codeReason = ((JSONObject) response.content).optString("reason", null);
            }

            return codeReason == null ? toString() : codeReason;
        }

        @Override
        public String toString() {
            String baseStr = super.toString();
            return response != null ? baseStr + ": " + response.toString() : baseStr;
        }
    }

    enum HttpMethod {
        GET,
        POST
    }

    enum API {
        REGISTER("register the device"),
        KEY("get the provision key from the server"),
        STATUS("query find device status and credentials"),
        MESSAGE("query lock message"),
        BIND("open find device"),
        UNBIND("close find device"),
        UNLOCK("unlock the device"),
        FT("FT"),
        UPLOAD_PHONE("upload the phone tickets of the device"),
        UPLOAD_REGID("upload the push RegId"),
        RECEIPT("reply to server commands"),
        RECEIPT_BATCH("reply to server commands, batch version. "),
        HDU_BIND("bind (hardward id, device id, user id)"),
        TIME("query server time"),
        LOGIN("report account login"),
        LOGOUT("report account logout"),
        REPORT("report device state"),
        FETCH("fetch command"),
        WITHDRAW("revoke privacy policy"),
        GET_CHANNEL("get device channel"),
        UPLOAD_FCM_TOKEN("report device fcm token"),
        PULL_DEVICE_FCSN_INFO("pull device fcsn info"),
        BIND_OFFLINE_FIND("open offline find device"),
        UNBIND_OFFLINE_FIND("close offline find device"),
        REPORT_LOCATION("helper report location "),
        GET_CONFIG("get find offline config"),
        FETCH_OFFLINE_LOCATIONS("fetch offline locations");

        API(String description) {
        }
    }

    /**
     * Per-manager request state: the user and device ids sent with requests, and the date and
     * headers taken from a response.
     */
    class RequestInfo {
        public String requestDeviceId;
        public String requestUserId;
        public Date responseDate;
        public Map<String, List<String>> responseHeaders;
    }

    String getRequestUserId();

    String getRequestDeviceId();

    /**
     * Returns the parsed JSON result for the given API; AbsRequestManager provides the path and
     * HTTP method for each constant. Callers must handle every listed checked exception, including
     * InterruptedException and IOException.
     */
    JSONObject request(API api, Map<String, String> params,
                       Map<String, List<String>> moreHeaders,
                       int count) throws RequestPrepareException,
            RequestException, BadResponseException, OperationFailedException,
            InterruptedException, SecurityManager.AccountException,
            SecurityManager.NullDeviceCredentialException, IOException,
            MTService.MTServiceNotAvailableException;

    void release();

    /**
     * Source of the values returned by getRequestUserId(), getRequestDeviceId() and
     * getResposeDate() in AbsRequestManager.
     */
    RequestInfo getRequestInfo();

    Date getResposeDate();
}
