/*
 * Declares, for each request type in the API enum, its relative URL path and the HTTP method used
 * to call it, and gives subclasses lookups over both tables. The two static maps are filled once
 * during class initialization, so they are complete before any subclass instance exists. The three
 * public getters add nothing of their own: each reads one field of the RequestInfo returned by the
 * subclass's getRequestInfo(). A subclass therefore supplies request(), release() and
 * getRequestInfo(), and gets the path and method tables and the id and date getters from here.
 */
package com.xiaomi.finddevice.v2.net;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class AbsRequestManager implements IRequestManager {
    /**
     * Shared by every API that is sent as GET (KEY, STATUS, MESSAGE, TIME, FETCH, GET_CHANNEL,
     * PULL_DEVICE_FCSN_INFO and GET_CONFIG), so changing this one value switches all eight
     * together; the other APIs name their method directly.
     */
    protected static final IRequestManager.HttpMethod SIGN_NONCE_REQUEST_METHOD =
            IRequestManager.HttpMethod.GET;
    /**
     * Holds path-only strings starting with "/" with no scheme or host, keyed by API constant; the
     * version segment differs per endpoint (v3, v4, v4.6, v4.7, v4.11, v5.0), so each entry must
     * be kept exactly as the server expects.
     */
    protected static final Map<IRequestManager.API, String> API_PATH_MAP =
            new HashMap<IRequestManager.API, String>();
    /**
     * Parallel to API_PATH_MAP: same keys, giving the HTTP verb to use for the path stored under
     * that constant.
     */
    protected static final Map<IRequestManager.API, IRequestManager.HttpMethod> API_METHOD_MAP =
            new HashMap<IRequestManager.API, IRequestManager.HttpMethod>();

    static {
        // Each of the 27 API constants gets one entry here and one in API_METHOD_MAP below; a
        // constant added to the enum without both entries makes the lookups return null for it.
        API_PATH_MAP.put(IRequestManager.API.REGISTER, "/mic/find/v4/identified/device/register");
        API_PATH_MAP.put(IRequestManager.API.KEY, "/mic/find/v4/anonymous/device/key");
        API_PATH_MAP.put(IRequestManager.API.BIND, "/mic/find/v5.0/identified/device/bind");

        API_PATH_MAP.put(IRequestManager.API.STATUS, "/mic/find/v5.0/anonymous/device/status");
        API_PATH_MAP.put(IRequestManager.API.MESSAGE, "/mic/find/v4/anonymous/device/message/lock");
        API_PATH_MAP.put(IRequestManager.API.UNBIND, "/mic/find/v4.6/identified/device/unbind");
        API_PATH_MAP.put(IRequestManager.API.UNLOCK, "/mic/find/v4/identified/device/unlock");
        API_PATH_MAP.put(IRequestManager.API.FT, "/mic/find/v4.6/identified/device/fc");
        API_PATH_MAP.put(IRequestManager.API.UPLOAD_PHONE, "/mic/find/v4/anonymous/device/phone");
        API_PATH_MAP.put(IRequestManager.API.UPLOAD_REGID,
                "/mic/find/v4/anonymous/device/regId");
        API_PATH_MAP.put(IRequestManager.API.RECEIPT, "/mic/find/v4/anonymous/device/receipt");
        API_PATH_MAP.put(IRequestManager.API.RECEIPT_BATCH,
                "/mic/find/v4/anonymous/device/receipt/batch");
        API_PATH_MAP
                .put(IRequestManager.API.HDU_BIND, "/mic/binding/v1/identified/device/account");
        API_PATH_MAP.put(IRequestManager.API.TIME, "/mic/find/v3/anonymous/time");
        API_PATH_MAP.put(IRequestManager.API.LOGIN, "/mic/find/v4/identified/device/login");
        API_PATH_MAP.put(IRequestManager.API.LOGOUT, "/mic/find/v4/anonymous/device/logout");
        API_PATH_MAP.put(IRequestManager.API.REPORT, "/mic/find/v4.7/anonymous/device/report");
        API_PATH_MAP.put(IRequestManager.API.FETCH, "/mic/find/v4/anonymous/device/command");
        API_PATH_MAP.put(IRequestManager.API.WITHDRAW,
                "/mic/find/v4/identified/device/privacy/withdraw");
        API_PATH_MAP.put(IRequestManager.API.GET_CHANNEL,
                "/mic/find/v4.11/anonymous/device/push/config");
        API_PATH_MAP.put(IRequestManager.API.UPLOAD_FCM_TOKEN,
                "/mic/find/v4.11/anonymous/device/fcm_token");
        API_PATH_MAP.put(IRequestManager.API.PULL_DEVICE_FCSN_INFO,
                "/mic/find/v5.0/identified/fcsn/device/info");
        API_PATH_MAP.put(IRequestManager.API.BIND_OFFLINE_FIND,
                "/mic/find/v5.0/identified/fcsn/open");
        API_PATH_MAP.put(IRequestManager.API.UNBIND_OFFLINE_FIND,
                "/mic/find/v5.0/identified/fcsn/close");
        API_PATH_MAP.put(IRequestManager.API.REPORT_LOCATION,
                "/mic/find/v5.0/identified/fcsn/location/upload");
        API_PATH_MAP.put(IRequestManager.API.GET_CONFIG,
                "/mic/find/v5.0/identified/fcsn/policy");
        API_PATH_MAP.put(IRequestManager.API.FETCH_OFFLINE_LOCATIONS,
                "/mic/find/v5.0/identified/fcsn/location/pull");

        // Of the 27 entries, eight use SIGN_NONCE_REQUEST_METHOD (GET) and the other 19 are POST.
        API_METHOD_MAP.put(IRequestManager.API.REGISTER, IRequestManager.HttpMethod.POST);
        API_METHOD_MAP.put(IRequestManager.API.KEY, SIGN_NONCE_REQUEST_METHOD);
        API_METHOD_MAP.put(IRequestManager.API.BIND, IRequestManager.HttpMethod.POST);

        API_METHOD_MAP.put(IRequestManager.API.STATUS, SIGN_NONCE_REQUEST_METHOD);
        API_METHOD_MAP.put(IRequestManager.API.MESSAGE, SIGN_NONCE_REQUEST_METHOD);
        API_METHOD_MAP.put(IRequestManager.API.UNBIND, IRequestManager.HttpMethod.POST);
        API_METHOD_MAP.put(IRequestManager.API.UNLOCK, IRequestManager.HttpMethod.POST);
        API_METHOD_MAP.put(IRequestManager.API.FT, IRequestManager.HttpMethod.POST);
        API_METHOD_MAP.put(IRequestManager.API.UPLOAD_PHONE, IRequestManager.HttpMethod.POST);
        API_METHOD_MAP.put(IRequestManager.API.UPLOAD_REGID, IRequestManager.HttpMethod.POST);
        API_METHOD_MAP.put(IRequestManager.API.RECEIPT, IRequestManager.HttpMethod.POST);
        API_METHOD_MAP.put(IRequestManager.API.RECEIPT_BATCH, IRequestManager.HttpMethod.POST);
        API_METHOD_MAP.put(IRequestManager.API.HDU_BIND, IRequestManager.HttpMethod.POST);
        API_METHOD_MAP.put(IRequestManager.API.TIME, SIGN_NONCE_REQUEST_METHOD);
        API_METHOD_MAP.put(IRequestManager.API.LOGIN, IRequestManager.HttpMethod.POST);
        API_METHOD_MAP.put(IRequestManager.API.LOGOUT, IRequestManager.HttpMethod.POST);
        API_METHOD_MAP.put(IRequestManager.API.REPORT, IRequestManager.HttpMethod.POST);
        API_METHOD_MAP.put(IRequestManager.API.FETCH, SIGN_NONCE_REQUEST_METHOD);
        API_METHOD_MAP.put(IRequestManager.API.WITHDRAW, IRequestManager.HttpMethod.POST);
        API_METHOD_MAP.put(IRequestManager.API.GET_CHANNEL, SIGN_NONCE_REQUEST_METHOD);
        API_METHOD_MAP.put(IRequestManager.API.UPLOAD_FCM_TOKEN, IRequestManager.HttpMethod.POST);
        API_METHOD_MAP.put(IRequestManager.API.PULL_DEVICE_FCSN_INFO,
                SIGN_NONCE_REQUEST_METHOD);
        API_METHOD_MAP.put(IRequestManager.API.BIND_OFFLINE_FIND, IRequestManager.HttpMethod.POST);
        API_METHOD_MAP.put(IRequestManager.API.UNBIND_OFFLINE_FIND,
                IRequestManager.HttpMethod.POST);
        API_METHOD_MAP.put(IRequestManager.API.REPORT_LOCATION, IRequestManager.HttpMethod.POST);
        API_METHOD_MAP.put(IRequestManager.API.GET_CONFIG, SIGN_NONCE_REQUEST_METHOD);
        API_METHOD_MAP.put(IRequestManager.API.FETCH_OFFLINE_LOCATIONS,
                IRequestManager.HttpMethod.POST);
    }

    /**
     * Plain HashMap lookup, so a constant with no entry, or a null argument, yields null instead
     * of throwing.
     */
    protected String getAPIPath(IRequestManager.API api) {
        return API_PATH_MAP.get(api);
    }

    /**
     * Same lookup rules as getAPIPath: null when the constant has no method entry.
     */
    protected IRequestManager.HttpMethod getAPIMethod(IRequestManager.API api) {
        return API_METHOD_MAP.get(api);
    }

    @Override
    public String getRequestUserId() {
        // Like the two getters below, this calls getRequestInfo() and dereferences the result
        // directly, so it requires the subclass to return a non-null RequestInfo.
        return getRequestInfo().requestUserId;
    }

    @Override
    public String getRequestDeviceId() {
        return getRequestInfo().requestDeviceId;
    }

    @Override
    public Date getResposeDate() {
        return getRequestInfo().responseDate;
    }
}
