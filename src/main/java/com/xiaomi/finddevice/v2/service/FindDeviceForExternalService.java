/*
 * Exposes an AIDL binder that other apps use to read account and feature state, exchange keys,
 * switch accessory finding on or off, and fetch an accessory's offline location. Each stub method
 * captures the caller's package on the binder thread and queues the work on a shared fixed thread
 * pool. There, dispatchMethod checks the caller's app signature before routing to one of the
 * *Inner handlers. Apart from the two plain status queries and the key exchange, requests carry a
 * businessRequest JSON whose payload is decrypted with a session key that exchangePubKey must
 * first have created for the same package and sessionId. Handlers answer through callback.onResult
 * with a Bundle whose "findResponse" string is a JSON object holding "code" and "message". The
 * open and close flows answer later, from the business layer's completion callback.
 */
package com.xiaomi.finddevice.v2.service;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.xiaomi.finddevice.Application;
import com.xiaomi.finddevice.coreserver.business.eid.EidManager;
import com.xiaomi.finddevice.coreserver.business.historylocation.AccessoryInfoOfflineLocationHelper;
import com.xiaomi.finddevice.coreserver.business.historylocation.OfflineLocationHelper;
import com.xiaomi.finddevice.coreserver.business.location.LocationBasis;
import com.xiaomi.finddevice.coreserver.business.location.LocationResult;
import com.xiaomi.finddevice.coreserver.business.offlinelocation.OfflineLocationInfo;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.BusinessCloseAccessory;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.BusinessOpenAccessory;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryCloseBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.bean.AccessoryOpenBean;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.CallbackResult;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.ChildWatchCallbackHelper;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.IotDeviceCallbackHelper;
import com.xiaomi.finddevice.coreserver.business.openOrClose.accessory.helper.WatchCallbackHelper;
import com.xiaomi.finddevice.externalservice.IFindForExternalService;
import com.xiaomi.finddevice.externalservice.IFindForExternalServiceCallback;
import com.xiaomi.finddevice.protocol.ComponentInfo;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.protocol.LocationInfo;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.data.FcsnLocation;

import androidx.annotation.Nullable;

import account.auth.CloudApi;

import app.proxy.Logger;

import devicepair.state.LyrDeviceStateManager;

import app.bluetooth.AppSignatureUtil;
import app.bluetooth.BinderSecurityManager;
import app.bluetooth.BinderSecurityManager.SessionException;
import app.bluetooth.FindFeatureHelper;
import app.bluetooth.AppKeyManager;
import app.bluetooth.OfflineFindSettings;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

import miui.accounts.ExtraAccountManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供给外部服务调用的查找设备(mi_watch、child_watch、iot_device)相关的服务
 */
public class FindDeviceForExternalService extends Service {

    /**
     * Method keys: each binder entry point passes one of these to dispatchMethod, whose switch
     * compares against the same constants. A stub and the switch must therefore use the same
     * constant, because a method string the switch does not know reaches the default branch and
     * gets no reply.
     */
    public static final String TAG = "FindDeviceForExternalService";
    public static final String EXCHANGE_PUB_KEY_METHOD = "exchangePubKey";
    public static final String VERIFY_ACCOUNT_METHOD = "verifyAccount";
    public static final String CHECK_LYRA_SUPPORT_METHOD = "checkLyraSupport";
    public static final String GET_FIND_STATUS_METHOD = "getFindStatus";
    public static final String GET_ACCESSORY_FIND_STATUS_METHOD = "getAccessoryFindStatus";
    public static final String OPEN_ACCESSORY_FIND_METHOD = "openAccessoryFind";
    public static final String OPEN_ACCESSORY_OFFLINE_FIND_METHOD = "openAccessoryOfflineFind";
    public static final String CLOSE_ACCESSORY_FIND_METHOD = "closeAccessoryFind";
    public static final String CLOSE_ACCESSORY_OFFLINE_FIND_METHOD = "closeAccessoryOfflineFind";
    public static final String QUERY_OFFLINE_LOCATION_METHOD = "queryOfflineLocation";

    /**
     * Worker count for the pool built in getExecutor. At most ten requests run at once.
     * Executors.newFixedThreadPool uses an unbounded queue, so further requests wait instead of
     * being rejected. Long-running handlers such as queryOfflineLocationInner occupy a worker for
     * their whole duration.
     */
    public static final int THREAD_POOL_SIZE = 10; // 线程池大小
    /**
     * Created lazily by getExecutor and shut down in onDestroy. getExecutor replaces it whenever
     * it is null, shut down or terminated, so a request arriving after onDestroy still gets a
     * fresh pool.
     */
    public ExecutorService executor;
    /**
     * A single stub instance is handed out by onBind. Each AIDL method returns to the caller at
     * once: it records the calling package and queues the matching invoke* method. That method
     * hands off to dispatchMethod and only logs a RemoteException, because there is no other
     * channel back to the caller.
     */
    public final IFindForExternalService.Stub binder = new IFindForExternalService.Stub() {
        /**
         * 获取是否支持迪仔
         * @param bundle 请求参数
         * @param callback 结果回调，回调参数包含了获取支持迪仔接口的结果
         */
        @Override
        public void checkLyraSupport(
                Bundle bundle, IFindForExternalServiceCallback callback) {
            // Binder.getCallingUid reports the remote caller only while the binder transaction is
            // handled on this thread; on a pool thread it would return this process's own uid. The
            // package must therefore be resolved here, before execute, and passed into the task.
            // Every stub method below follows the same order.
            String packageName = resolveCallingPackageName();
            getExecutor().execute(() -> invokeCheckLyraSupport(packageName, bundle, callback));
        }
        // Runs on a pool thread. dispatchMethod verifies the signature of packageName before
        // calling checkLyraSupportInner, which takes no payload, so bundle is not read on this
        // path.
        public final void invokeCheckLyraSupport(String packageName, Bundle bundle, IFindForExternalServiceCallback callback)  {
            try {
                dispatchMethod(CHECK_LYRA_SUPPORT_METHOD, packageName, bundle, callback);
            } catch (RemoteException e) {
                Logger.error(TAG, "verifyConditions failed: " + e);
            }
        }
        /**
         * 关闭伴生件寻找
         * @param bundle 封装了关闭伴生件业务参数
         *      "businessRequest":{  //业务请求报文
         *         "sessionId": 12345678, //SessionId
         *         "encryptedData": "...", //使用session密钥加密并经base64编码的数据
         *         "aes_iv": "..." //base64编码的iv
         *       }
         * @param callback 结果回调，回调参数包含了关闭伴生件业务的结果
         */
        @Override
        public void closeAccessoryFind(Bundle bundle, IFindForExternalServiceCallback callback) {
            String packageName = resolveCallingPackageName();
            getExecutor().execute(() -> invokeCloseAccessoryFind(packageName, bundle, callback));
        }

        // The task ends once closeAccessoryFindInner has handed the request to
        // BusinessCloseAccessory. The success reply is sent from the business layer's completion
        // callback, not by this task directly.
        public final void invokeCloseAccessoryFind(String packageName, Bundle bundle, IFindForExternalServiceCallback callback)  {
            try {
                dispatchMethod(CLOSE_ACCESSORY_FIND_METHOD, packageName, bundle, callback);
            } catch (RemoteException e) {
                Logger.error(TAG, "closeAccessoryFind failed: " + e);
            }
        }
        /**
         * 关闭伴生件离线寻找
         * @param bundle 封装了关闭离线寻找业务参数
         *      "businessRequest": { //业务请求报文
         *         "sessionId": 12345678, //sessionId
         *         "encryptedData": "...", //使用session密钥加密并经base64编码的数据
         *         "aes_iv": "..." //base64编码的iv
         *       }
         * @param callback 结果回调，回调参数包含了关闭离线寻找业务的结果
         */
        @Override
        public void closeAccessoryOfflineFind(
                Bundle bundle, IFindForExternalServiceCallback callback) {
            String packageName = resolveCallingPackageName();
            getExecutor().execute(() -> invokeCloseAccessoryOfflineFind(packageName, bundle, callback));
        }
        public final void invokeCloseAccessoryOfflineFind(String packageName, Bundle bundle, IFindForExternalServiceCallback callback)  {
            try {
                dispatchMethod(CLOSE_ACCESSORY_OFFLINE_FIND_METHOD, packageName, bundle, callback);
            } catch (RemoteException e) {
                Logger.error(TAG, "closeAccessoryOfflineFind failed: " + e);
            }
        }
        /**
         * 交换两端pki公钥，并且创建通信session
         * @param bundle 封装了对方公钥信息
         *      "businessRequest":{  //业务请求报文
         *         "businessPubKey":"...", //base64编码的公钥
         *     }
         * @param callback 结果回调，回调参数包含了业务通信所需要的session信息
         */
        @Override
        public void exchangePubKey(Bundle bundle, IFindForExternalServiceCallback callback) {
            String packageName = resolveCallingPackageName();
            getExecutor().execute(() -> invokeExchangePubKey(packageName, bundle, callback));
        }
        // exchangePubKey is the one accessory-related entry point that works without a session: it
        // creates the session whose id and key the encrypted calls from this package later rely
        // on. It must therefore come first in a client's sequence of calls.
        public final void invokeExchangePubKey(String packageName, Bundle bundle, IFindForExternalServiceCallback callback)  {
            try {
                dispatchMethod(EXCHANGE_PUB_KEY_METHOD, packageName, bundle, callback);
            } catch (RemoteException e) {
                Logger.error(TAG, "exchangePubKey failed: " + e);
            }
        }
        /**
         * 获取伴生件寻找状态
         * @param param 封装了查询设备是否已开启伴生件寻找所需的业务参数
         *      "businessRequest":{  //业务请求报文
         *         "sessionId": 12345678, //SessionId
         *         "encryptedData": "...", //使用session密钥加密并经base64编码的数据
         *         "aes_iv": "..." //base64编码的iv
         *       }
         * @param callback 结果回调，回调参数包含了查询设备是否已开启伴生件寻找的结果
         */
        @Override
        public void getAccessoryFindStatus(Bundle param, IFindForExternalServiceCallback callback) {
            String packageName = resolveCallingPackageName();
            getExecutor().execute(() -> invokeGetAccessoryFindStatus(packageName, param, callback));
        }
        // Like the other encrypted calls, this fails with the SessionException's code if the
        // sessionId in param was not created for this package by exchangePubKey.
        public final void invokeGetAccessoryFindStatus(String packageName, Bundle param, IFindForExternalServiceCallback callback)  {
            try {
                dispatchMethod(GET_ACCESSORY_FIND_STATUS_METHOD, packageName, param, callback);
            } catch (RemoteException e) {
                Logger.error(TAG, "getAccessoryFindStatus failed: " + e);
            }
        }
        /**
         * 获取是否需要获取大密钥，以及查找设备和离线查找的支持与开启状态
         * @param bundle 请求参数
         * @param callback 结果回调，回调参数包含了查询迪设备状态接口的结果
         */
        @Override
        public void getFindStatus(Bundle bundle, IFindForExternalServiceCallback callback) {
            String packageName = resolveCallingPackageName();
            getExecutor().execute(() -> invokeGetFindStatus(packageName, bundle, callback));
        }
        public final void invokeGetFindStatus(String packageName, Bundle bundle, IFindForExternalServiceCallback callback)  {
            try {
                dispatchMethod(GET_FIND_STATUS_METHOD, packageName, bundle, callback);
            } catch (RemoteException e) {
                Logger.error(TAG, "getFindStatus failed: " + e);
            }
        }
        /**
         * 开启伴生件寻找
         * @param param 封装了配件参数信息
         *      "businessRequest":{  //业务请求报文
         *         "sessionId": 12345678, //SessionId
         *         "encryptedData": "...", //使用session密钥加密并经base64编码的数据
         *         "aes_iv": "..." //base64编码的iv
         *       }
         * @param callback 结果回调，回调参数包含了开启伴生件寻找的结果
         */
        @Override
        public void openAccessoryFind(Bundle param, IFindForExternalServiceCallback callback) {
            String packageName = resolveCallingPackageName();
            getExecutor().execute(() -> invokeOpenAccessoryFind(packageName, param, callback));
        }
        public final void invokeOpenAccessoryFind(String packageName, Bundle param, IFindForExternalServiceCallback callback)  {
            try {
                dispatchMethod(OPEN_ACCESSORY_FIND_METHOD, packageName, param, callback);
            } catch (RemoteException e) {
                Logger.error(TAG, "openAccessoryFind failed: " + e);
            }
        }
        /**
         * 开启伴生件离线寻找
         * @param param 封装了执行伴生件离线寻找所需要的参数信息
         *      "businessRequest": { //业务请求报文
         *         "sessionId": 12345678, //sessionId
         *         "encryptedData": "...", //使用session密钥加密并经base64编码的数据
         *         "aes_iv": "..." //base64编码的iv
         *       }
         * @param callback 结果回调，回调参数包含了执行伴生件离线寻找业务的结果
         */
        @Override
        public void openAccessoryOfflineFind(Bundle param, IFindForExternalServiceCallback callback) {
            String packageName = resolveCallingPackageName();
            getExecutor().execute(() -> invokeOpenAccessoryOfflineFind(packageName, param, callback));
        }
        public final void invokeOpenAccessoryOfflineFind(String packageName, Bundle param, IFindForExternalServiceCallback callback)  {
            try {
                dispatchMethod(OPEN_ACCESSORY_OFFLINE_FIND_METHOD, packageName, param, callback);
            } catch (RemoteException e) {
                Logger.error(TAG, "openAccessoryOfflineFind failed: " + e);
            }
        }
        /**
         * 查询设备的离线位置
         * @param param 封装了查询离线定位所需的业务参数
         *      "businessRequest":{
         *         "sessionId": 12345678, //SessionId
         *         "encryptedData": "...", //使用session密钥加密并经base64编码的数据
         *         "aes_iv": "..." //base64编码的iv
         *       }
         * @param callback 结果回调，回调参数包含了查询离线定位的结果
         */
        @Override
        public void queryOfflineLocation(Bundle param, IFindForExternalServiceCallback callback) {
            String packageName = resolveCallingPackageName();
            getExecutor().execute(() -> invokeQueryOfflineLocation(packageName, param, callback));
        }
        // This is the only entry point whose successful reply carries an encrypted payload, built
        // with the same session that decrypted the request.
        public final void invokeQueryOfflineLocation(String packageName, Bundle param, IFindForExternalServiceCallback callback)  {
            try {
                dispatchMethod(QUERY_OFFLINE_LOCATION_METHOD, packageName, param, callback);
            } catch (RemoteException e) {
                Logger.error(TAG, "queryOfflineLocation failed: " + e);
            }
        }
        /**
         * 检查当前账号是不是系统账号
         * @param bundle 封装了检查当前账号是不是系统账号所需的业务参数
         *      "businessRequest":{
         *         "sessionId": 12345678, //SessionId
         *         "encryptedData": "...", //使用session密钥加密并经base64编码的数据
         *         "aes_iv": "..." //base64编码的iv
         *       }
         * @param callback 结果回调，回调参数包含了检查当前账号是不是系统账号的结果
         */
        @Override
        public void verifyAccount(Bundle bundle, IFindForExternalServiceCallback callback) {
            String packageName = resolveCallingPackageName();
            getExecutor().execute(() -> invokeVerifyAccount(packageName, bundle, callback));
        }
        public final void invokeVerifyAccount(String packageName, Bundle bundle, IFindForExternalServiceCallback callback)  {
            try {
                dispatchMethod(VERIFY_ACCOUNT_METHOD, packageName, bundle, callback);
            } catch (RemoteException e) {
                Logger.error(TAG, "isLoginSystemAccount failed: " + e);
            }
        }
    };

    /**
     * Every bind returns the same stub, so all clients share one executor and one set of handlers.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * shutdownNow interrupts running tasks and discards queued ones, so callers whose requests
     * were still queued receive no reply. The field stays non-null, and getExecutor rebuilds the
     * pool if the service is used again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.executor != null) {
            this.executor.shutdownNow();
        }
    }

    /**
     * Compares the loginAccount sent by the caller with the name of the account
     * ExtraAccountManager reports for this device. Returns false for a null argument or when no
     * such account is signed in. Callers pass optString results, which give an empty string rather
     * than null for a missing key, so a missing loginAccount reaches the equals comparison like
     * any other value.
     */
    public final boolean isSystemAccountMatch(String systemAccount) {
        if (systemAccount == null) {
            Logger.error(TAG, "businessAccount is null");
            return false;
        }
        // 获取系统登录的小米账号
        Account sysAccount = ExtraAccountManager.getXiaomiAccount(this);
        if (sysAccount == null) {
            Logger.error(TAG, "system account is null");
            return false;
        }
        Logger.info(TAG, "check account {"
                + " businessAccount : " + systemAccount
                + ", accountName: " + sysAccount.name + " }");
        // An exact, case-sensitive String.equals match; no trimming or normalisation is applied to
        // either side.
        return systemAccount.equals(sysAccount.name);
    }

    /**
     * 关闭伴生件寻找
     */
    public final void closeAccessoryFindInner(String packageName, Bundle bundle, IFindForExternalServiceCallback callback)
            throws RemoteException {
        // Decrypts the request, checks the account, builds an AccessoryCloseBean and asks
        // BusinessCloseAccessory to close finding. Early failures reply at once through
        // sendErrorResult: 209 for a missing or unparseable request, the SessionException's own
        // code for session or decryption errors, 102 for an account mismatch, and 300 when no bean
        // could be built. The success reply comes from the callback below.
        JSONObject json;
        try {
            json = decryptBusinessRequest(packageName, bundle);
        } catch (JSONException exception) {
            Logger.error(TAG, "closeAccessoryFindInner JSONException: " + exception.getMessage());
            // A JSONException here means the businessRequest string, one of its fields or the
            // decrypted text did not parse. It is reported with the same code and message as a
            // null result.
            sendErrorResult(callback, 209, "decryptData failed, json is null");
            return;
        } catch (SessionException exception) {
            Logger.error(TAG, "closeAccessoryFindInner BinderSecurityManagerException: " + exception.errorMessage);
            sendErrorResult(callback, exception.errorCode, exception.errorMessage);
            return;
        }
        if (json == null) {
            sendErrorResult(callback, 209, "decryptData failed, json is null");
            return;
        }
        // 校验当前登录账号是否为系统账号
        if (!isSystemAccountMatch(json.optString("loginAccount"))) {
            sendErrorResult(callback, 102, "account not match system account");
            return;
        }
        Bundle resultBundle = new Bundle();
        JSONObject json1 = new JSONObject();
        // Null covers an unknown or missing accessoryType, a missing edrAddress, and a watch or
        // band whose lyraDid could not be resolved; see buildCloseAccessoryBean.
        AccessoryCloseBean closeBean = buildCloseAccessoryBean(json);
        if (closeBean == null) {
            sendErrorResult(callback, 300, "build close accessory find bean failed");
            return;
        }
        // resultBundle and json1 are created before the call and captured by the anonymous
        // callback, which fills them once the business layer reports successCode and errorCode.
        // The callback catches anything thrown by onResult, so a failed delivery to the client is
        // only logged.
        BusinessCloseAccessory.getInstance().closeAccessoryFind(closeBean,
                new BusinessCloseAccessory.CloseAccessoryFindCallback() {
            @Override
            public void onResultFinish(int successCode, int errorCode) {
                JSONObject json2 = new JSONObject();
                String response;
                try {
                    CallbackResult result = null;
                    // The helper that turns the two codes into a CallbackResult depends on the
                    // bean's type, which buildCloseAccessoryBean set from the request's
                    // accessoryType. Watch and band share one helper, while child watch and IoT
                    // device each have their own. The reply data carries only executeResult.
                    switch (closeBean.getAccessoryType()) {
                        case MI_LYR_WATCH:
                        case MI_LYR_BAND:
                            result = WatchCallbackHelper.closeFindParse(successCode, errorCode);
                            break;
                        case CHILD_WATCH:
                            result = ChildWatchCallbackHelper.closeFindParse(successCode, errorCode);
                            break;
                        case IOT_DEVICE:
                            result = IotDeviceCallbackHelper.closeFindParse(successCode, errorCode);
                            break;
                        default:
                            throw new IllegalStateException("Unexpected value: "
                                    + closeBean.getAccessoryType());
                    }
                    json2.put("executeResult", result.executeResult);
                    json1.put("code", 0);
                    json1.put("message", "success");
                    json1.put("data", json2);
                    response = json1.toString();
                } catch (JSONException exception) {
                    Logger.error(TAG, "closeAccessoryFindInner - closeAccessoryFindInner JSONException :" + exception.getMessage());
                    // Hand-built fallback with code 302 and the exception message, used when
                    // building the JSON reply fails.
                    response = "{\"code\":302,\"message\":\""
                            + exception.getMessage() + "\"}";
                }
                Logger.info(TAG, "closeAccessoryFindInner - closeAccessoryFindInner response: " + response);
                resultBundle.putString("findResponse", response);
                try {
                    callback.onResult(resultBundle);
                } catch (Exception e) {
                    Logger.error(TAG, "closeAccessoryFindInner - closeAccessoryFindInner callback failed : " + e);
                }
            }
        });
    }

    /**
     * 关闭外设离线寻找
     */
    public final void closeAccessoryOfflineFindInner(String packageName, Bundle bundle, IFindForExternalServiceCallback callback)
            throws RemoteException {
        // Follows the same sequence and error codes as closeAccessoryFindInner. The differences
        // are that the business call is closeAccessoryOfflineFind with its own callback interface,
        // and that the codes are mapped with the offline variants of the helpers.
        JSONObject json;
        try {
            json = decryptBusinessRequest(packageName, bundle);
        } catch (JSONException exception) {
            Logger.error(TAG, "closeAccessoryOfflineFindInner JSONException: " + exception.getMessage());
            sendErrorResult(callback, 209, "decryptData failed, json is null");
            return;
        } catch (SessionException exception) {
            Logger.error(TAG, "closeAccessoryOfflineFindInner BinderSecurityManagerException: " + exception.errorMessage);
            sendErrorResult(callback, exception.errorCode, exception.errorMessage);
            return;
        }
        if (json == null) {
            sendErrorResult(callback, 209, "decryptData failed, json is null");
            return;
        }
        // 校验当前登录账号是否为系统账号
        if (!isSystemAccountMatch(json.optString("loginAccount"))) {
            sendErrorResult(callback, 102, "account not match system account");
            return;
        }
        Bundle resultBundle = new Bundle();
        JSONObject json1 = new JSONObject();
        AccessoryCloseBean closeBean = buildCloseAccessoryBean(json);
        if (closeBean == null) {
            sendErrorResult(callback, 300, "build close accessory offline find bean failed");
            return;
        }
        BusinessCloseAccessory.getInstance().closeAccessoryOfflineFind(closeBean,
                new BusinessCloseAccessory.CloseAccessoryOfflineFindCallback() {
            @Override
            public void onResultFinish(int successCode, int errorCode) {
                JSONObject json2 = new JSONObject();
                String response;
                try {
                    CallbackResult result = null;
                    // Only watch, band and IoT device types have a mapping here; child watch has
                    // no case and falls to the default branch.
                    switch (closeBean.getAccessoryType()) {
                        case MI_LYR_WATCH:
                        case MI_LYR_BAND:
                            result = WatchCallbackHelper.closeOfflineFindParse(successCode, errorCode);
                            break;
                        case IOT_DEVICE:
                            result = IotDeviceCallbackHelper.closeOfflineParse(successCode, errorCode);
                            break;
                        default:
                            throw new IllegalStateException("Unexpected value: "
                                    + closeBean.getAccessoryType());
                    }
                    json2.put("executeResult", result.executeResult);
                    json1.put("code", 0);
                    json1.put("message", "success");
                    json1.put("data", json2);
                    response = json1.toString();
                } catch (JSONException exception) {
                    Logger.error(TAG, "closeAccessoryOfflineFindInner - closeAccessoryOfflineFindInner JSONException: " + exception);
                    response = "{\"code\":302,\"message\":\""
                            + exception.getMessage() + "\"}";
                }
                Logger.info(TAG, "closeAccessoryOfflineFindInner - closeAccessoryOfflineFindInner response: " + response);
                resultBundle.putString("findResponse", response);
                try {
                    callback.onResult(resultBundle);
                } catch (Exception e) {
                    Logger.error(TAG, "closeAccessoryOfflineFindInner - closeAccessoryOfflineFindInner callback failed : " + e);
                }
            }
        });
    }

    /**
     * 获取是否支持迪仔
     */
    public final void checkLyraSupportInner(IFindForExternalServiceCallback callback) throws RemoteException {
        // Needs neither a session nor a payload. It reads isLyraSupport from LyrDeviceStateManager
        // and wraps it as data.isLyraSupport in a code 0 reply, so the data object is, for
        // example, {"isLyraSupport":true}.
        Bundle resultBundle = new Bundle();
        JSONObject json = new JSONObject();
        JSONObject json1 = new JSONObject();
        boolean isLyraSupport = LyrDeviceStateManager.getInstance().isLyraSupport();
        String response;
        try {
            json1.put("isLyraSupport", isLyraSupport);
            json.put("code", 0);
            json.put("message", "success");
            json.put("data", json1);
            response = json.toString();
        } catch (JSONException exception) {
            Logger.error(TAG, "checkLyraSupportInner failed: " + exception);
            response = "{\"code\":302,\"message\":\""
                    + exception.getMessage() + "\"}";
        }
        Logger.info(TAG, "checkLyraSupportInner response: " + response);
        resultBundle.putString("findResponse", response);
        try {
            callback.onResult(resultBundle);
        } catch (Exception e) {
            Logger.error(TAG, "checkLyraSupportInner callback failed: " + e);
        }
    }

    /**
     * 检查当前账号是不是系统账号
     */
    public final void verifyAccountInner(String packageName, Bundle bundle, IFindForExternalServiceCallback callback)
            throws RemoteException {
        // Reports two flags in data. isLoginSystemAccount comes from isSystemAccountMatch.
        // isAccountSupportFind is looked up through FindFeatureHelper.queryEnable, with the
        // account and the optional accessoryType, only when the account matches; otherwise it is
        // false. Unlike the other handlers, a non-matching account is sent back as a code 0 reply
        // with the flag false rather than as error 102.
        Logger.info(TAG, "verifyAccountInner" + " for " + packageName);
        Bundle resultBundle = new Bundle();
        JSONObject json = new JSONObject();
        JSONObject json1 = new JSONObject();
        String response;
        try {
            JSONObject json2 = decryptBusinessRequest(packageName, bundle);
            if (json2 == null) {
                sendErrorResult(callback, 209, "decryptData failed, json is null");
                return;
            }
            // 校验当前登录账号是否为系统账号
            String businessAccount = json2.getString("loginAccount");
            // getString rather than optString: a missing loginAccount throws JSONException and
            // ends in the generic code 302 reply instead of a false match.
            boolean isSystemAccount = isSystemAccountMatch(businessAccount);
            json1.put("isLoginSystemAccount", isSystemAccount);
            if (isSystemAccount) {
                Boolean queryEnable = FindFeatureHelper.queryEnable(getApplication(), businessAccount,
                        json2.optString("accessoryType"));
                // A null answer from queryEnable is treated as supported, so only an explicit
                // false turns isAccountSupportFind off.
                if (queryEnable == null) {
                    json1.put("isAccountSupportFind", true);
                } else {
                    json1.put("isAccountSupportFind", queryEnable.booleanValue());
                }
            } else {
                json1.put("isAccountSupportFind", false);
            }
            json.put("code", 0);
            json.put("message", "success");
            json.put("data", json1);
            response = json.toString();
        } catch (JSONException exception) {
            Logger.error(TAG, "isLoginSystemAccountInner failed: " + exception);
            response = "{\"code\":302,\"message\":\""
                    + exception.getMessage() + "\"}";
        } catch (SessionException exception) {
            Logger.error(TAG, "verifyAccountInner decrypt data failed: " + exception.errorMessage);
            sendErrorResult(callback, exception.errorCode, exception.errorMessage);
            return;
        }
        Logger.info(TAG, "verifyAccountInner response: " + response);
        resultBundle.putString("findResponse", response);
        try {
            callback.onResult(resultBundle);
        } catch (Exception e) {
            Logger.error(TAG, "verifyAccountInner callback failed: " + e);
        }
    }

    /**
     * 判断配件是否支持寻找
     */
    public final boolean isAccessorySupported(String accessoryType) {
        // Only the three listed strings count as supported; any other value, including
        // "iot_device" or null, gives false. The result is reported as a flag and does not stop
        // getAccessoryFindStatusInner from answering.
        Logger.info(TAG, "accessorySupported - accessoryType = " + accessoryType);
        return "mi_watch".equals(accessoryType) || "mi_band".equals(accessoryType)
                || "child_watch".equals(accessoryType);
    }

    /**
     * 获取 伴生件 - 配件是否处于"开启"状态、SNA是否开启
     */
    public final void getAccessoryFindStatusInner(String packageName, Bundle param,
            IFindForExternalServiceCallback callback)
            throws RemoteException {
        // Looks up the paired device by the request's edrAddress and reports its stage as two
        // status strings, plus whether the type is supported. Error replies: 209 for a missing
        // request, 102 for an account mismatch, 301 when no device matches the address, 302 when
        // edrAddress or accessoryType is missing, and the SessionException's code for session
        // problems.
        Bundle resultBundle = new Bundle();
        JSONObject json = new JSONObject();
        String response;
        try {
            JSONObject json1 = decryptBusinessRequest(packageName, param);
            if (json1 == null) {
                sendErrorResult(callback, 209, "decryptData failed, json is null");
                return;
            }
            // 校验当前登录账号是否为系统账号
            if (!isSystemAccountMatch(json1.optString("loginAccount"))) {
                sendErrorResult(callback, 102, "account not match system account");
                return;
            }
            String edrAddress = json1.getString("edrAddress");
            // Lookup by edrAddress among the current user's devices; the worker waits for the
            // result before continuing.
            FDevice device = DeviceDataManager.INSTANCE.findDeviceByMacForCurrentUserSync(edrAddress);
            if (device == null) {
                sendErrorResult(callback, 301, "no accessory find");
                return;
            }
            JSONObject json2 = new JSONObject();
            int currentStage = device.getAccessoryDeviceInfo().getStage();
            String accessoryStatus = "off";
            String accessoryFcsnStatus = "disable";
            // Stage mapping: 1 gives accessoryStatus "on" with accessoryFcsnStatus "disable", and
            // 2 gives "on" with "enable". Any other stage, including 0, leaves "off" and
            // "disable".
            if (currentStage == 1) {
                accessoryStatus = "on";
            } else if (currentStage == 2) {
                accessoryStatus = "on";
                accessoryFcsnStatus = "enable";
            }
            String accessoryType = json1.getString("accessoryType");
            json2.put("accessorySupported", isAccessorySupported(accessoryType));
            json2.put("accessoryStatus", accessoryStatus);
            json2.put("accessoryFcsnStatus", accessoryFcsnStatus);
            Logger.info(TAG, "accessoryStatus = " + accessoryStatus + ", accessoryFcsnStatus = " + accessoryFcsnStatus);
            json.put("code", 0);
            json.put("message", "success");
            json.put("data", json2);
            response = json.toString();
        } catch (JSONException exception) {
            Logger.error(TAG, "getAccessoryFindStatusInner failed: " + exception);
            response = "{\"code\":302,\"message\":\""
                    + exception.getMessage() + "\"}";
        } catch (SessionException exception) {
            Logger.error(TAG, "getAccessoryFindStatusInner decrypt data failed: " + exception.errorMessage);
            sendErrorResult(callback, exception.errorCode, exception.errorMessage);
            return;
        }
        Logger.info(TAG, "getAccessoryFindStatusInner response: " + response);
        resultBundle.putString("findResponse", response);
        try {
            callback.onResult(resultBundle);
        } catch (Exception e) {
            Logger.error(TAG, "getAccessoryFindStatusInner callback failed: " + e);
        }
    }

    /**
     * 构建关闭伴生件寻找业务参数
     */
    public final AccessoryCloseBean buildCloseAccessoryBean(JSONObject json) {
        // Requires accessoryType and edrAddress; if either is missing, the JSONException is logged
        // and null is returned. The builder is seeded with this service and the address, then
        // finished according to the type string. Failures return null rather than throwing, and
        // callers map null to error 300.
        try {
            String accessoryType = json.getString("accessoryType");
            String edrAddress = json.getString("edrAddress");
            Logger.info(TAG, "buildCloseAccessoryBean - accessoryType = " + accessoryType);
            AccessoryCloseBean.Builder builder = new AccessoryCloseBean.Builder(this,
                    edrAddress);
            switch (accessoryType) {
                case "mi_watch":
                case "mi_band": {
                    AccessoryCloseBean closeBean = buildMiLyrCloseAccessory(builder, json,
                            accessoryType);
                    if (closeBean == null) {
                        Logger.error(TAG, "buildCloseAccessoryBean - buildMiLyrCloseAccessory failed");
                    }
                    return closeBean;
                }
                // Child watches carry the optional uniDid as external id, which may be null; no
                // lyraDid lookup is made for them.
                case "child_watch":
                    // json.getString：缺省参数需要抛出异常，optString：没有这个参数也不抛异常
                    return builder.setExternalDid(json.optString("uniDid", null))
                            .buildChildWatch();
                // IoT devices are built from the address alone; no optional field is read for
                // closing.
                case "iot_device":
                    return builder.buildIotDevice();
                default:
                    Logger.error(TAG, "buildCloseAccessoryBean - unknown accessoryType: "
                            + accessoryType);
            }
        } catch (JSONException exception) {
            Logger.error(TAG, "buildCloseAccessoryBean failed: " + exception);
        }
        return null;
    }

    /**
     * 构建开启伴生件寻找业务参数
     */
    public final AccessoryOpenBean buildOpenAccessoryBean(JSONObject json) {
        // Works like buildCloseAccessoryBean, but modelName is also mandatory and the optional
        // fields copied depend on the type. Watch and band go through buildMiLyrOpenAccessory,
        // child watch takes skuId and uniDid, and IoT device takes deviceName and skuId. Any
        // missing mandatory field or unknown type returns null.
        try {
            String accessoryType = json.getString("accessoryType");
            String edrAddress = json.getString("edrAddress");
            String modelName = json.getString("modelName");
            Logger.info(TAG, "buildOpenAccessoryBean - accessoryType = " + accessoryType);
            AccessoryOpenBean.Builder builder = new AccessoryOpenBean.Builder(this,
                    edrAddress, modelName);
            switch (accessoryType) {
                case "mi_watch":
                case "mi_band": {
                    AccessoryOpenBean openBean = buildMiLyrOpenAccessory(builder, json,
                            accessoryType);
                    if (openBean == null) {
                        Logger.error(TAG, "buildOpenAccessoryBean - buildMiLyrAccessory failed");
                    }
                    return openBean;
                }
                case "child_watch": {
                    String externalDid = json.optString("uniDid", null);
                    return builder.setSkuId(json.optString("skuId", null))
                            .setExternalDid(externalDid)
                            .buildChildWatch();
                }
                case "iot_device": {
                    String deviceName = json.optString("deviceName", null);
                    return builder.setDeviceName(deviceName)
                            .setSkuId(json.optString("skuId", null))
                            .buildIotDevice();
                }
                default:
                    Logger.error(TAG, "buildOpenAccessoryBean - unknown accessoryType: "
                            + accessoryType);
            }
        } catch (JSONException exception) {
            Logger.error(TAG, "buildOpenAccessoryBean failed: " + exception);
        }
        return null;
    }

    /**
     * 构建mi watch、mi band关闭伴生件寻找业务参数
     */
    @Nullable
    public final AccessoryCloseBean buildMiLyrCloseAccessory(AccessoryCloseBean.Builder builder, JSONObject json,
            String accessoryType) {
        // Resolves the lyraDid from the caller's uniDid through LyrDeviceStateManager. A null
        // result aborts with null, which surfaces as error 300. Both ids are set on the builder
        // before the watch or band variant is chosen by accessoryType; any other type also returns
        // null.
        String externalDid = json.optString("uniDid", null);
        String lyraDid = LyrDeviceStateManager.getInstance().getLyraDidByUniDidBlocking(externalDid);
        Logger.info(TAG, "buildMiLyrCloseAccessory - lyraDid = " + lyraDid);
        if (lyraDid == null) {
            Logger.error(TAG, "buildMiLyrCloseAccessory - lyraDid param is missing");
            return null;
        }
        builder.setExternalDid(externalDid).setLyraDid(lyraDid);
        if ("mi_watch".equals(accessoryType)) {
            return builder.buildMiLyrWatch();
        } else if ("mi_band".equals(accessoryType)) {
            return builder.buildMiLyrBand();
        } else {
            Logger.error(TAG, "buildMiLyrCloseAccessory - invalid accessoryType: " + accessoryType);
            return null;
        }
    }

    /**
     * 构建mi watch、mi band开启伴生件寻找业务参数,包含lyraDid信息
     */
    @Nullable
    public final AccessoryOpenBean buildMiLyrOpenAccessory(AccessoryOpenBean.Builder builder, JSONObject json,
            String accessoryType) {
        // Uses the same lyraDid resolution as the close variant. The open bean receives the
        // lyraDid and skuId but not the uniDid itself, and setIsSupportNewFind(true) is always
        // applied.
        String uniDid = json.optString("uniDid", null);
        String lyraDid = LyrDeviceStateManager.getInstance().getLyraDidByUniDidBlocking(uniDid);
        String skuId = json.optString("skuId", null);
        Logger.info(TAG, "buildMiLyrAccessory - lyraDid = " + lyraDid + ",skuId = " + skuId);
        if (lyraDid == null) {
            Logger.error(TAG, "buildMiLyrAccessory - lyraDid param is missing");
            return null;
        }
        // The lyraDid must be non-null here; the early return above guarantees it before the
        // builder is touched.
        builder.setLryDid(lyraDid)
                .setSkuId(skuId)
                .setIsSupportNewFind(true);
        if ("mi_watch".equals(accessoryType)) {
            return builder.buildMiLyrWatch();
        } else if ("mi_band".equals(accessoryType)) {
            return builder.buildMiLyrBand();
        } else {
            Logger.error(TAG, "buildMiLyrAccessory - invalid accessoryType: " + accessoryType);
            return null;
        }
    }

    /**
     * 条件检查失败时返回失败原因
     */
    public static Bundle buildFailureBundle(int reason) throws JSONException {
        // Builds a reply with code 0 whose data holds executeResult false plus a reason value.
        // checkOpenAccessoryCondition uses it so IoT callers can tell which preconditions failed;
        // for example, reason 3 yields data with executeResult false and reason 3. Declares
        // JSONException because JSONObject.put is checked.
        JSONObject data = new JSONObject();
        data.put("executeResult", false);
        data.put("reason", reason);
        JSONObject root = new JSONObject();
        root.put("code", 0);
        root.put("message", "success");
        root.put("data", data);
        Bundle bundle = new Bundle();
        bundle.putString("findResponse", root.toString());
        return bundle;
    }

    /**
     * 开启外设伴生件寻找
     * 参数示例：
     * 1.1:mi_watch / mi_band
     * ｛
     * "accessoryType":"mi_watch"
     * "edrAddress":"xx:xx:xx:xx:xx:xx"
     * "skuId":"888280051"
     * "modelName":"xiaomi watch"
     * "uniDid":"xx-xx-xx-xx-xx-xx-xx-xx"
     * ｝
     * 1.2:child_watch
     * ｛
     * "accessoryType":"child_watch"
     * "edrAddress":"xx:xx:xx:xx:xx:xx"
     * "skuId":"888280051"
     * "modelName":"xiaomi watch"
     * "uniDid":"xiaairecf6"
     * ｝
     * 1.3:iot_device
     * ｛
     * "accessoryType":"iot_device"
     * "edrAddress":"xx:xx:xx:xx:xx:xx"
     * "deviceName":"xx:xx:xx:xx:xx:xx"
     * "skuId":"888280051"
     * "modelName":"xiaomi iot device"
     * ｝
     */
    public final void openAccessoryFindInner(String packageName, Bundle param,
            IFindForExternalServiceCallback callback) throws RemoteException {
        // Decrypts the request, runs the per-type preconditions of checkOpenAccessoryCondition,
        // builds an AccessoryOpenBean and hands it to BusinessOpenAccessory. Decryption failures
        // are reported as in the close flows. Precondition failures have already been answered
        // inside checkOpenAccessoryCondition, so this method only returns.
        JSONObject json;
        try {
            json = decryptBusinessRequest(packageName, param);
        } catch (JSONException exception) {
            Logger.error(TAG, "openAccessoryFindInner JSONException: " + exception.getMessage());
            sendErrorResult(callback, 209, "decryptData failed, json is null");
            return;
        } catch (SessionException exception) {
            Logger.error(TAG, "openAccessoryFindInner BinderSecurityManagerException: "
                    + exception.errorMessage);
            sendErrorResult(callback, exception.errorCode, exception.errorMessage);
            return;
        }
        if (json == null) {
            sendErrorResult(callback, 209, "decryptData failed, json is null");
            return;
        }
        // Unlike the offline variant, the account check here lives in checkOpenAccessoryCondition,
        // which for IoT devices also requires offline finding to be enabled.
        if (!checkOpenAccessoryCondition(json, callback)) {
            Logger.error(TAG, "openAccessoryFindInner checkOpenAccessoryFindCondition failed");
            return;
        }
        Bundle resultBundle = new Bundle();
        JSONObject json1 = new JSONObject();
        AccessoryOpenBean openBean = buildOpenAccessoryBean(json);
        if (openBean == null) {
            sendErrorResult(callback, 300, "build open bean failed");
            return;
        }
        BusinessOpenAccessory.getInstance().openAccessoryFind(openBean,
                new BusinessOpenAccessory.OpenAccessoryFindCallback() {
            @Override
            public void onResultFinish(int successCode, int errorCode, AccessoryOpenBean params) {
                JSONObject json2 = new JSONObject();
                String response;
                try {
                    CallbackResult result = null;
                    switch (openBean.getAccessoryType()) {
                        case MI_LYR_WATCH:
                        case MI_LYR_BAND:
                            result = WatchCallbackHelper.openFindParse(successCode, errorCode);
                            break;
                        case CHILD_WATCH:
                            result = ChildWatchCallbackHelper.openFindParse(successCode, errorCode);
                            // For child watches, the reply also includes findFid when the bean
                            // passed back to the callback carries a cloud response; params is that
                            // returned bean.
                            if (params.getOpenCloudResponse() != null) {
                                json2.put("findFid", params.getOpenCloudResponse().fid);
                            }
                            break;
                        case IOT_DEVICE:
                            result = IotDeviceCallbackHelper.openFindParse(successCode, errorCode);
                            break;
                        default:
                            throw new IllegalStateException("Unexpected value: "
                                    + openBean.getAccessoryType());
                    }
                    json2.put("executeResult", result.executeResult);
                    // Only this open flow returns executeCode; the offline open and both close
                    // flows send executeResult alone.
                    json2.put("executeCode", result.resultCode);
                    json1.put("code", 0);
                    json1.put("message", "success");
                    json1.put("data", json2);
                    response = json1.toString();
                } catch (JSONException exception) {
                    Logger.error(TAG, "openAccessoryFindInner - openAccessoryFind JSONException: " + exception);
                    response = "{\"code\":302,\"message\":\""
                            + exception.getMessage() + "\"}";
                }
                Logger.info(TAG, "openAccessoryFindInner - openAccessoryFind response: " + response);
                resultBundle.putString("findResponse", response);
                try {
                    callback.onResult(resultBundle);
                } catch (Exception e) {
                    Logger.error(TAG, "openAccessoryFindInner - openAccessoryFind callback failed : " + e);
                }
            }
        });
    }

    /**
     * Returns true only when the request may proceed; when it returns false, it has already sent
     * the reply. Watch, band and child watch need only a matching account and fail with 102. IoT
     * devices are checked for both account and offline finding and fail with a code 0 failure
     * bundle carrying the reasons. Any other type, including a missing one, fails with 300.
     */
    public final boolean checkOpenAccessoryCondition(JSONObject json, IFindForExternalServiceCallback callback)
            throws RemoteException {
        String accessoryType = json.optString("accessoryType");
        switch (accessoryType) {
            case "mi_band":
            case "mi_watch":
            case "child_watch": {
                String businessAccount = json.optString("loginAccount");
                if (!isSystemAccountMatch(businessAccount)) {
                    sendErrorResult(callback, 102, "account not match system account");
                    return false;
                }
                break;
            }
            case "iot_device": {
                // 失败原因按位累加：账号不匹配为1，离线寻找未开启为2
                try {
                    // Example: an unmatched account with offline finding disabled gives reason 1 +
                    // 2 = 3, while a matching account with offline finding disabled gives 2.
                    int reason = 0;
                    String businessAccount = json.optString("loginAccount");
                    if (!isSystemAccountMatch(businessAccount)) {
                        reason += 1;
                    }
                    if (!OfflineFindSettings.isOfflineFindEnabled(this)) {
                        reason += 2;
                    }
                    Logger.info(TAG, "checkOpenAccessoryFindCondition - reason = " + reason);
                    if (reason != 0) {
                        // Sent directly rather than through sendErrorResult, so a RemoteException
                        // here propagates out to the invoke* wrapper, which logs it.
                        callback.onResult(buildFailureBundle(reason));
                        return false;
                    }
                } catch (JSONException exception) {
                    sendErrorResult(callback, 302, "checkOpenAccessoryFindCondition JSONException :" + exception.getMessage());
                    return false;
                }
                break;
            }
            default:
                Logger.error(TAG, "checkOpenAccessoryFindCondition - unknown accessoryType: "
                        + accessoryType);
                sendErrorResult(callback, 300, "unknown accessoryType");
                return false;
        }
        return true;
    }

    /**
     * 开启外设离线寻找
     * 参数示例：
     * ｛
     * "accessoryType":"iot_device"
     * "edrAddress":"xx:xx:xx:xx:xx:xx"
     * "skuId":"888280051"
     * "modelName":"xiaomi iot device"
     * ｝
     */
    public final void openAccessoryOfflineFindInner(String packageName, Bundle param,
            IFindForExternalServiceCallback callback) throws RemoteException {
        // Checks only the account, for every type, without the offline-enabled test that
        // checkOpenAccessoryCondition applies to IoT devices. It then builds the same
        // AccessoryOpenBean as openAccessoryFindInner and calls openAccessoryOfflineFind, whose
        // callback maps codes only for watch, band and IoT device types.
        JSONObject json;
        try {
            json = decryptBusinessRequest(packageName, param);
        } catch (JSONException exception) {
            Logger.error(TAG, "openAccessoryOfflineFindInner JSONException: " + exception.getMessage());
            sendErrorResult(callback, 209, "decryptData failed, json is null");
            return;
        } catch (SessionException exception) {
            Logger.error(TAG, "openAccessoryOfflineFindInner BinderSecurityManagerException: " +
                    exception.errorMessage);
            sendErrorResult(callback, exception.errorCode, exception.errorMessage);
            return;
        }
        if (json == null) {
            sendErrorResult(callback, 209, "decryptData failed, json is null");
            return;
        }
        // 校验当前登录账号是否为系统账号
        if (!isSystemAccountMatch(json.optString("loginAccount"))) {
            sendErrorResult(callback, 102, "account not match system account");
            return;
        }
        Bundle resultBundle = new Bundle();
        JSONObject json1 = new JSONObject();
        AccessoryOpenBean openBean = buildOpenAccessoryBean(json);
        if (openBean == null) {
            sendErrorResult(callback, 300, "build open bean failed");
            return;
        }
        BusinessOpenAccessory.getInstance().openAccessoryOfflineFind(openBean,
                new BusinessOpenAccessory.OpenAccessoryOfflineFindCallback() {
            @Override
            public void onResultFinish(int successCode, int errorCode, AccessoryOpenBean params) {
                JSONObject json2 = new JSONObject();
                String response;
                try {
                    CallbackResult result = null;
                    switch (openBean.getAccessoryType()) {
                        case MI_LYR_WATCH:
                        case MI_LYR_BAND:
                            result = WatchCallbackHelper.openOfflineFindParse(successCode,
                                    errorCode);
                            break;
                        case IOT_DEVICE:
                            result = IotDeviceCallbackHelper.openOfflineFindParse(successCode,
                                    errorCode);
                            break;
                        default:
                            throw new IllegalStateException("Unexpected value: "
                                    + openBean.getAccessoryType());
                    }
                    json2.put("executeResult", result.executeResult);
                    json1.put("code", 0);
                    json1.put("message", "success");
                    json1.put("data", json2);
                    response = json1.toString();
                } catch (JSONException exception) {
                    Logger.error(TAG, "openAccessoryOfflineFindInner - openAccessoryOfflineFind - JSONException: " + exception);
                    response = "{\"code\":302,\"message\":\""
                            + exception.getMessage() + "\"}";
                }
                Logger.info(TAG, "openAccessoryOfflineFindInner - openAccessoryOfflineFind response: " + response);
                resultBundle.putString("findResponse", response);
                try {
                    callback.onResult(resultBundle);
                } catch (Exception e) {
                    Logger.error(TAG, "openAccessoryOfflineFindInner - openAccessoryOfflineFind callback failed : " + e);
                }
            }
        });
    }

    /**
     * 交换两端pki公钥，并且创建通信session
     */
    public final void exchangePubKeyInner(String packageName, Bundle param,
            IFindForExternalServiceCallback callback) throws RemoteException {
        // Reads the caller's base64 public key from businessRequest.businessPubKey, asks
        // BinderSecurityManager to create a session for this package with it, and replies with the
        // sessionId and this side's public key in base64. Session failures are reported in the
        // same reply with the SessionException's code. A missing businessRequest gives 300;
        // unparseable JSON or a missing businessPubKey gives 302.
        Logger.info(TAG, "exchangePubKeyInner" + " for " + packageName);
        Bundle resultBundle = new Bundle();
        JSONObject json = new JSONObject();
        String response;
        try {
            String requestString = param.getString("businessRequest");
            if (requestString == null) {
                sendErrorResult(callback, 300, "businessRequest is null");
                return;
            }
            // 解析得到对方公钥数据
            JSONObject json1 = new JSONObject(requestString);
            byte[] pubKeyBuf = Base64.decode(json1.getString("businessPubKey"), Base64.NO_WRAP);
            if (pubKeyBuf == null) {
                sendErrorResult(callback, 300, "businessPubKey is null");
                return;
            }
            // 创建session信息
            try {
                // The session is created for packageName, and decryptBusinessRequest later fetches
                // its key with that same package and sessionId. Encrypted calls must therefore
                // come from the package that exchanged keys and present the sessionId returned
                // here.
                BinderSecurityManager.Session2 sessionInfo = BinderSecurityManager.getInstance()
                        .createSession(packageName, pubKeyBuf);
                JSONObject json2 = new JSONObject();
                json2.put("sessionId", sessionInfo.sessionId);
                json2.put("findPubKey",
                        Base64.encodeToString(
                                sessionInfo.selfKeyPair.getPublic().getEncoded(),
                                Base64.NO_WRAP));
                json.put("code", 0);
                json.put("message", "success");
                // data is stored as the string form of json2, not as a nested object. Clients
                // receive data as a JSON string they must parse again, unlike the other replies.
                json.put("data", json2.toString());
            } catch (SessionException exception) {
                Logger.error(TAG, "createSessionInfo failed: " + exception);
                json.put("code", exception.errorCode);
                json.put("message", exception.errorMessage);
            }
            response = json.toString();
        } catch (JSONException exception) {
            Logger.error(TAG, "exchangePubKeyInner failed: " + exception);
            response = "{\"code\":302,\"message\":\""
                    + exception.getMessage() + "\"}";
        }
        Logger.info(TAG, "exchangePubKeyInner response: " + response);
        resultBundle.putString("findResponse", response);
        try {
            callback.onResult(resultBundle);
        } catch (Exception e) {
            Logger.error(TAG, "exchangePubKeyInner callback failed: " + e);
        }
    }

    /**
     * 解析业务请求
     */
    public final JSONObject decryptBusinessRequest(String packageName, Bundle bundle) throws JSONException, SessionException {
        // 解析得到session信息
        String requestString = bundle.getString("businessRequest");
        // Returns null when the bundle has no businessRequest, and every caller maps null to error
        // 209. Otherwise the request must contain sessionId, aes_iv and encryptedData; a missing
        // or mistyped field throws JSONException.
        if (requestString == null) {
            Logger.error(TAG, "business request is null");
            return null;
        }

        JSONObject json = new JSONObject(requestString);
        // The sessionId selects the session key together with packageName. Session lookup and
        // decryption failures arrive as SessionException, which callers forward with its own
        // errorCode and errorMessage.
        long sessionId = json.getLong("sessionId");

        byte[] aesIv = Base64.decode(json.getString("aes_iv"), Base64.NO_WRAP);
        if (aesIv == null) {
            Logger.error(TAG, "business aes iv is null");
            return null;
        }
        // 解析内容
        String jsonStr = new String(BinderSecurityManager.getInstance().decryptData(
                Base64.decode(json.getString("encryptedData"), Base64.NO_WRAP),
                aesIv, BinderSecurityManager.getInstance().getSessionSecretKey(packageName, sessionId)), StandardCharsets.UTF_8);
        Logger.info(TAG, "decryptData - decryptedString = " + jsonStr);
        // The decrypted bytes are read as UTF-8 and must form a JSON object whose fields, such as
        // loginAccount, accessoryType and edrAddress, the handlers read; any other text throws
        // JSONException.
        return new JSONObject(jsonStr);
    }

    /**
     * 业务数据加密
     */
    public final BinderSecurityManager.EncryptedData encryptBusinessData(String packageName, long sessionId, String data)
            throws SessionException {
        // Encrypts with the same session key used for decryption, so the client can read the reply
        // with the key agreed in exchangePubKey. A null data returns null, which
        // queryOfflineLocationInner reports as code 208. The returned EncryptedData carries the iv
        // and ciphertext that are base64-encoded into the reply.
        if (data == null) {
            Logger.error(TAG, "encryptDate failed, data is null");
            return null;
        }
        // 使用session密钥加密
        return BinderSecurityManager.getInstance().encryptData(data.getBytes(),
                BinderSecurityManager.getInstance().getSessionSecretKey(packageName, sessionId));
    }

    /**
     * 查询设备的离线位置
     */
    public final void queryOfflineLocationInner(String packageName, Bundle param,
            IFindForExternalServiceCallback callback) throws RemoteException {
        // Decrypts the request, checks the account, finds the device by edrAddress, registers its
        // eid through EidManager, computes a single location and returns it encrypted. Code 301
        // means no device or no location, 400 means the eid step returned false, and 208 means
        // encryption produced nothing. 302 covers JSON problems, including a missing
        // coordinateType. On success, the top-level reply holds sessionId, aes_iv and
        // encryptedData instead of data.
        Bundle resultBundle = new Bundle();
        JSONObject json = new JSONObject();
        String response;
        JSONObject json1;
        try {
            try {
                json1 = decryptBusinessRequest(packageName, param);
            } catch (SessionException exception) {
                Logger.error(TAG, "queryOfflineLocationInner decrypt data failed: " + exception.errorMessage);
                sendErrorResult(callback, exception.errorCode, exception.errorMessage);
                return;
            }
            if (json1 == null) {
                sendErrorResult(callback, 209, "decryptData failed, json is null");
                return;
            }
            // 校验当前登录账号是否为系统账号， 不匹配时返回错误码 102
            if (!isSystemAccountMatch(json1.optString("loginAccount"))) {
                sendErrorResult(callback, 102, "account not match system account");
                return;
            }
            // A missing edrAddress throws JSONException here and ends in code 302, not 301.
            FDevice device = DeviceDataManager.INSTANCE.findDeviceByMacForCurrentUserSync(json1.getString("edrAddress"));
            if (device == null) {
                Logger.error(TAG, "queryOfflineLocationInner - device is null");
                json.put("code", 301);
                json.put("message", "device is null");
            } else if (EidManager.getInstance().insertOfflinePartsEidList(device, "0")) {
                Logger.info(TAG, "queryOfflineLocationInner - report accessory eid success");
                OfflineLocationInfo info = computeDeviceLocation(device);
                if (info == null) {
                    Logger.error(TAG, "queryOfflineLocationInner - locationInfo is null");
                    json.put("code", 301);
                    json.put("message", "locationInfo is null");
                } else {
                    JSONObject json3 = new JSONObject();
                    JSONObject json4 = new JSONObject();
                    // coordinateType is read only once a location exists. The value 1 places the
                    // fields under "original"; any other value leaves the payload an empty object,
                    // which is still encrypted and returned with code 0.
                    int coordinateType = json1.getInt("coordinateType");
                    json3.put("accuracy", info.accuracy);  // 精度
                    json3.put("lng", info.lng);            // 经度
                    json3.put("lat", info.lat);            // 纬度
                    json3.put("updateTime", info.updateTime); // 更新时间
                    if (coordinateType == 1) {
                        json4.put("original", json3);
                    } else {
                        Logger.error(TAG, "queryOfflineLocationInner - coordinateType not support");
                    }
                    Logger.info(TAG, "queryOfflineLocationInner - data: " + json4.toString());
                    // 返回数据使用session密钥加密
                    String businessRequest = param.getString("businessRequest");
                    // The sessionId is read again from the raw businessRequest because
                    // decryptBusinessRequest returns only the decrypted payload, and the reply
                    // must be encrypted with that same session.
                    JSONObject businessJson = new JSONObject(businessRequest);
                    long sessionId = businessJson.getLong("sessionId");
                    BinderSecurityManager.EncryptedData encryptDate;
                    try {
                        encryptDate = encryptBusinessData(packageName, sessionId, json4.toString());
                    } catch (SessionException exception) {
                        Logger.error(TAG, "queryOfflineLocationInner - encryptDate failed: " + exception.errorMessage);
                        sendErrorResult(callback, exception.errorCode, exception.errorMessage);
                        return;
                    }
                    if (encryptDate == null) {
                        Logger.error(TAG, "queryOfflineLocationInner - encryptDate failed");
                        json.put("code", 208);
                        json.put("message", "queryOfflineLocation build encryptDate failed");
                    } else {
                        json.put("code", 0);
                        json.put("message", "success");
                        json.put("sessionId", sessionId);
                        // The iv and ciphertext are base64-encoded with NO_WRAP, matching how the
                        // request's aes_iv and encryptedData are decoded.
                        json.put("aes_iv", Base64.encodeToString(encryptDate.iv, Base64.NO_WRAP));
                        json.put("encryptedData", Base64.encodeToString(encryptDate.encryptedData, Base64.NO_WRAP));
                    }
                }
            } else {
                Logger.error(TAG, "queryOfflineLocationInner - report accessory eid failed");
                json.put("code", 400);
                json.put("message", "report accessory eid failed");
            }
            response = json.toString();
        } catch (JSONException exception) {
            Logger.error(TAG, "closeAccessoryOfflineFindInner - queryOfflineLocationInner JSONException: " + exception);
            response = "{\"code\":302,\"message\":\""
                    + exception.getMessage() + "\"}";
        }
        Logger.info(TAG, "queryOfflineLocationInner - queryOfflineLocationInner response: " + response);
        resultBundle.putString("findResponse", response);
        try {
            callback.onResult(resultBundle);
        } catch (Exception e) {
            Logger.error(TAG, "queryOfflineLocationInner callback failed: " + e);
        }
    }

    /**
     * Used by computeDeviceLocation to drop clusters: true when the cluster has fewer members than
     * threshold. For example, 7 members against 8.0 is below the threshold, and 8 members is not.
     */
    public static boolean isListBelowThreshold(double threshold, List<Integer> list) {
        return list.size() < threshold;
    }

    /**
     * Converts the FcsnLocation at a cluster index into an OfflineLocationInfo with an empty
     * address and coordinate type "original", and appends it to arrayMerge for
     * mergeOfflineLocations. The index comes from the dbscan result and must be valid for
     * fcsnLocations.
     */
    public static void addOfflineLocationInfo(List<FcsnLocation> fcsnLocations, FDevice fDevice,
                                               List<OfflineLocationInfo> arrayMerge, Integer index) {
        FcsnLocation fcsnLocation = fcsnLocations.get(index);
        OfflineLocationInfo offlineLocationInfo = new OfflineLocationInfo(
                fcsnLocation.accuracy, fcsnLocation.longitude,
                fcsnLocation.latitude, "",
                "original", fDevice.getFid(), fcsnLocation.locationRealTime);

        arrayMerge.add(offlineLocationInfo);
    }


    /**
     * Gathers raw offline fixes for the device and clusters their coordinates with
     * OfflineLocationHelper.dbscan. It merges the one dominant cluster, or otherwise takes the
     * first fix, then reverse-geocodes the result to fill address. Returns null when there are no
     * fixes or when anything throws, since every exception is caught and only logged. The CloudApi
     * created for geocoding is released in finally whenever it was created.
     */
    public final OfflineLocationInfo computeDeviceLocation(FDevice fDevice) {
        // AtomicLong is used because the forEach lambdas cannot reassign a local long. It ends as
        // the latest client update time seen in the components' location lists, or 0.
        AtomicLong maxTime = new AtomicLong(0); // 存储最大值
        Iterable<ComponentInfo> componentInfoList = fDevice.getComponentInfo();
        if (componentInfoList != null) {
            componentInfoList.forEach(info -> updateMaxComponentTime(maxTime, info));
        }
        Logger.info(TAG, "" + fDevice.getFid() + " lastLocationUpdateTime:" + maxTime);
        CloudApi cloudApi = null;
        try {
            Logger.info(TAG, "fid:" + fDevice.getFid() + "，" + "lastLocationUpdateTime:" + maxTime);
            List<FcsnLocation> fcsnLocations;
            // Phones and pads are queried through OfflineLocationHelper with maxTime passed in.
            // Other devices use AccessoryInfoOfflineLocationHelper, which is not given maxTime.
            if (fDevice.isPadOrPhone()) {
                fcsnLocations = OfflineLocationHelper.blockingGetOfflineLocations(fDevice.getFid(),
                        maxTime.get(), false, Application.getCurrent(), false);
            } else {
                fcsnLocations = AccessoryInfoOfflineLocationHelper.blockingGetOfflineLocations(fDevice, Application.getCurrent());
            }

            Logger.info(TAG, "fcsnLocations size:" + fcsnLocations.size());
            // An empty list leaves nothing to cluster; returning null here makes
            // queryOfflineLocationInner answer 301 "locationInfo is null".
            if (fcsnLocations.isEmpty()) {
                return null;
            }
            double[][] localtions = new double[fcsnLocations.size()][2];
            for (int i = 0; i < fcsnLocations.size(); i++) {
                localtions[i][0] = fcsnLocations.get(i).latitude;
                localtions[i][1] = fcsnLocations.get(i).longitude;
                Logger.debug(fcsnLocations.get(i).latitude + " " + fcsnLocations.get(i).longitude);
            }

            // Each row holds the latitude, then the longitude, of one fix. The clusters returned
            // are lists of indexes into these rows, and therefore into fcsnLocations; 500 and 3
            // are passed as dbscan's parameters.
            List<List<Integer>> dbscanList = OfflineLocationHelper.dbscan(localtions, 500, 3);
            int maxDbscanSize = dbscanList.stream().mapToInt(List::size).max().orElse(0);
            // Clusters smaller than 80% of the largest are dropped. For example, sizes 10, 9 and 4
            // give threshold 8.0, which leaves two clusters and falls back to the first fix; sizes
            // 10 and 5 leave one cluster of 10, which is merged. If dbscan finds no cluster, the
            // maximum is 0, nothing is removed, and the fallback applies.
            double thresholdSize = maxDbscanSize * 0.8;
            dbscanList.removeIf(dbscan -> FindDeviceForExternalService.isListBelowThreshold(thresholdSize, dbscan));
            Logger.info(TAG, "dbscan size:" + dbscanList.size());

            OfflineLocationInfo offlineLocationInfo = null;
            // Merging happens only when exactly one cluster survives. With two or more clusters of
            // similar size, the code does not choose between them and uses the fix at index 0
            // instead.
            if (dbscanList.size() == 1) {
                List<OfflineLocationInfo> arrayMerge = new ArrayList<>();
                List<FcsnLocation> finalFcsnLocations = fcsnLocations;
                dbscanList.get(0).forEach(index -> FindDeviceForExternalService.addOfflineLocationInfo(finalFcsnLocations, fDevice, arrayMerge, index));
                offlineLocationInfo = mergeOfflineLocations(arrayMerge, fDevice.getFid());
            } else if (!fcsnLocations.isEmpty()) {
                FcsnLocation fcsnLocation = fcsnLocations.get(0);
                offlineLocationInfo = new OfflineLocationInfo(
                        fcsnLocation.accuracy, fcsnLocation.longitude,
                        fcsnLocation.latitude, "",
                        "original", fDevice.getFid(), fcsnLocation.locationRealTime);

            }
            Logger.info(TAG, "info 1:" + offlineLocationInfo);
            if (offlineLocationInfo == null) {
                return null;
            }
            // CloudApi is created only once a location exists, using the credential manager from
            // DeviceTypeBasedFactory. getAddressByLocation receives the merged or first
            // coordinates with the UNKNOWN basis label and -1 as its last argument. The first
            // address returned, or an empty string when none is returned, becomes address.
            cloudApi = CloudApi.create(Application.getCurrent(), DeviceTypeBasedFactory.getDeviceCredentialManager(Application.getCurrent()));
            List<String> addressesList = cloudApi.getAddressByLocation(new LocationResult(
                    offlineLocationInfo.coordinateType, offlineLocationInfo.lat, offlineLocationInfo.lng,
                    offlineLocationInfo.accuracy, LocationBasis.UNKNOWN.getLabel(), -1));
            offlineLocationInfo.address = addressesList.isEmpty() ? "" : addressesList.get(0);
            Logger.info(TAG, "info 2:" + offlineLocationInfo);
            return offlineLocationInfo;
        } catch (Exception e) {
            Logger.error(TAG, "GetDeviceOffLineCoordinateTask error:" + e.getMessage());
        } finally {
            // Released here so that a geocoding failure still frees the CloudApi.
            if (cloudApi != null) {
                cloudApi.release();
            }
        }
        return null;
    }

    /**
     * Double-checked creation under the class lock. The unlocked test avoids locking on every
     * call, and the second test inside the lock stops two threads that both saw a dead pool from
     * each creating one. A pool is replaced when null, shut down or terminated, so calls after
     * onDestroy still get a working pool of THREAD_POOL_SIZE threads.
     */
    public final ExecutorService getExecutor() {
        if (this.executor == null || this.executor.isShutdown() || this.executor.isTerminated()) {
            synchronized (FindDeviceForExternalService.class) {
                if (this.executor == null || this.executor.isShutdown() || this.executor.isTerminated()) {
                    this.executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
                }
            }
        }
        // Logs pool size and the active, queued and completed counts on every request, which shows
        // when the workers are saturated.
        logThreadPoolStatus();
        return this.executor;
    }

    /**
     * Maps the binder caller's uid to a package through PackageManager. Several packages can share
     * a uid, in which case the first one listed is used. Returns null when the uid has no packages
     * or the lookup throws. Must run on the binder thread, as the stub methods ensure.
     */
    public final String resolveCallingPackageName() {
        String packageName = null;
        int uid = Binder.getCallingUid(); // 获取调用进程的 UID
        try {
            String[] packages = this.getPackageManager().getPackagesForUid(uid);  // 通过 UID 获取包名
            if (packages != null && packages.length > 0) {
                packageName = packages[0]; // 取第一个包名
            }
        } catch (Exception e) {
            Logger.error("Error getting package name for UID: " + uid, e);
        }
        return packageName;
    }

    /**
     * 查询迪仔状态接口
     */
    public final void getFindStatusInner(IFindForExternalServiceCallback callback) throws RemoteException {
        // Reports fdIsSupport as always true, fdIsOpen from the last stored status, and
        // fcsnIsSupport from offline-find availability. fcsnIsOpen is read only when fdIsOpen is
        // true and stays false otherwise. No session or payload is involved.
        Bundle resultBundle = new Bundle();
        JSONObject json = new JSONObject();
        JSONObject json1 = new JSONObject();
        String response;
        try {
            json1.put("fdIsSupport", true);
            boolean fdIsOpen = FindDeviceStatusManagerInternal.get(this).isLastStatusOpen();
            boolean fcsnIsSupport = OfflineFindSettings.isOfflineFindAvailable(this);
            json1.put("fdIsOpen", fdIsOpen);
            json1.put("fcsnIsSupport", fcsnIsSupport);
            boolean fcsnIsOpen = false;
            if (fdIsOpen) {
                fcsnIsOpen = OfflineFindSettings.isOfflineFindEnabled(this);
            }
            json1.put("fcsnIsOpen", fcsnIsOpen);
            // needGetMasterKey is true only when offline finding is not open and no master key is
            // installed. Examples: fcsnIsOpen true gives false, and fcsnIsOpen false with a key
            // installed also gives false. Because fcsnIsOpen is forced false while fdIsOpen is
            // false, the answer then depends only on whether a key is installed.
            json1.put("needGetMasterKey", !(fcsnIsOpen || AppKeyManager.isMasterKeyInstalled(this)));
            json.put("code", 0);
            json.put("message", "success");
            json.put("data", json1);
            response = json.toString();
        } catch (JSONException exception) {
            Logger.error(TAG, "getFindStatusInner - JSONException: " + exception);
            response = "{\"code\":302,\"message\":\""
                    + exception.getMessage() + "\"}";
        }
        Logger.info(TAG, "getFindStatusInner response: " + response);
        resultBundle.putString("findResponse", response);
        try {
            callback.onResult(resultBundle);
        } catch (Exception e) {
            Logger.error(TAG, "getFindStatusInner callback failed: " + e);
        }
    }

    @SuppressLint("DefaultLocale")
    public final void logThreadPoolStatus() {
        // Only ThreadPoolExecutor exposes these counters; Executors.newFixedThreadPool returns
        // one, so the branch is taken for pools built by getExecutor.
        if (this.executor instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) this.executor;
            Logger.info(TAG, String.format(
                    "ThreadPoolStatus: PoolSize %d, ActiveCount %d, QueueSize %d, CompletedTaskCount %d",
                    pool.getPoolSize(), pool.getActiveCount(), pool.getQueue().size(), pool.getCompletedTaskCount()
            ));
        }
    }

    /**
     * Every request passes through here. The signature check runs before any handler, so a package
     * failing AppSignatureUtil.checkAppSignature receives code 100 and nothing else. The switch
     * then routes on the method constant. checkLyraSupportInner and getFindStatusInner take only
     * the callback, while the others also get packageName and the request bundle for session use.
     */
    public final void dispatchMethod(String method, String packageName, Bundle param,
            IFindForExternalServiceCallback callback) throws RemoteException {
        Logger.info(TAG, method + " for " + packageName);
        if (!AppSignatureUtil.checkAppSignature(getApplication(), packageName)) {
            Logger.error(TAG, "checkAppSignature no match");
            sendErrorResult(callback, 100, "check app signature no match");
            return;
        }
        switch (method) {
            case EXCHANGE_PUB_KEY_METHOD: //交换公钥
                exchangePubKeyInner(packageName, param, callback);
                break;
            case VERIFY_ACCOUNT_METHOD: //查询账号是否为系统账号
                verifyAccountInner(packageName, param, callback);
                break;
            case CHECK_LYRA_SUPPORT_METHOD: //查询是否支持迪仔
                checkLyraSupportInner(callback);
                break;
            case GET_FIND_STATUS_METHOD: //查询迪仔状态
                getFindStatusInner(callback);
                break;
            case GET_ACCESSORY_FIND_STATUS_METHOD: //查询伴生件迪仔状态
                getAccessoryFindStatusInner(packageName, param, callback);
                break;
            case OPEN_ACCESSORY_FIND_METHOD: //开启伴生件寻找
                openAccessoryFindInner(packageName, param, callback);
                break;
            case OPEN_ACCESSORY_OFFLINE_FIND_METHOD: //开启伴生件离线寻找
                openAccessoryOfflineFindInner(packageName, param, callback);
                break;
            case CLOSE_ACCESSORY_FIND_METHOD://关闭伴生件寻找
                closeAccessoryFindInner(packageName, param, callback);
                break;
            case CLOSE_ACCESSORY_OFFLINE_FIND_METHOD: //关闭伴生件离线寻找
                closeAccessoryOfflineFindInner(packageName, param, callback);
                break;
            case QUERY_OFFLINE_LOCATION_METHOD: //查询伴生件离线位置
                queryOfflineLocationInner(packageName, param, callback);
                break;
            // An unrecognised method produces no reply. The stubs pass only constants from this
            // switch, so this branch is reached only if a stub and the switch use different
            // strings.
            default:
                break;
        }
    }

    /**
     * Sends a reply holding only code and message, with no data field. Any exception from onResult
     * is caught and logged, so a failed delivery does not abort the calling handler, which then
     * simply returns.
     */
    public final void sendErrorResult(IFindForExternalServiceCallback callback, int errorCode, String errorMessage) throws RemoteException {
        Logger.error(TAG, "setErrorCallbackResult - errorCode = " + errorCode + ", errorMessage = " + errorMessage);
        Bundle resultBundle = new Bundle();
        String response;
        try {
            JSONObject json = new JSONObject();
            json.put("code", errorCode);
            json.put("message", errorMessage);
            response = json.toString();
        } catch (JSONException exception) {
            Logger.error(TAG, "setErrorCallbackResult - JSONException: " + exception);
            // 若构建json失败则组装json字串
            response = "{\"code\":" + errorCode + ",\""
                    + "message" + "\":\"" + (errorMessage == null ? "" : errorMessage) + "\"}";
        }
        Logger.info(TAG, "setErrorCallbackResult - response: " + response);
        resultBundle.putString("findResponse", response);
        try {
            callback.onResult(resultBundle);
        } catch (Exception e) {
            Logger.error(TAG, "setErrorCallbackResult callback failed: " + e);
        }
    }

    /**
     * 组合多个离线位置
     *
     * @param gpsDataList 离线坐标列表
     * @return 融合后的离线坐标
     */
    public static OfflineLocationInfo mergeOfflineLocations(List<OfflineLocationInfo> gpsDataList, String deviceFid) {

        /*
         * 加权平均算法：
         * 1. 假设有 n 个位置数据，每个数据的精度为 p_i, 经度为 x_i，纬度为 y_i, 回传时间为 t_i
         * 2. 每个位置的权重为精度平方的倒数：weight_i = 1 / p_i^2
         * 3. 融合后的经纬度：
         *    x = Σ(x_i * weight_i) / Σ(weight_i)，其中 Σ 表示对所有 i 求和
         *    y = Σ(y_i * weight_i) / Σ(weight_i)，其中 Σ 表示对所有 i 求和
         * 4. 融合后的精度：
         *    precision = sqrt(Σ(weight_i) / Σ(weight_i^2))，即权重之和除以权重平方和的方根
         * 5. 回传时间取所有 t_i 的最大值
         */
        // 加权
        double weightedX = 0;
        double weightedY = 0;
        double sumWeights = 0;
        double sumWeightsSquared = 0;
        long updateTime = 0;

        // Worked example: fixes at lng 10 with accuracy 1 and lng 20 with accuracy 2 get weights 1
        // and 0.25. The merged lng is (10*1 + 20*0.25) / 1.25 = 12, pulled toward the more precise
        // fix. updateTime keeps the latest value, starting from 0.
        for (OfflineLocationInfo gpsPoint : gpsDataList) {
            // 计算权重
            double weight = 1 / (gpsPoint.accuracy * gpsPoint.accuracy); // 权重为精度平方的倒数
            weightedX += gpsPoint.lng * weight;
            weightedY += gpsPoint.lat * weight;
            sumWeights += weight;
            // weight的平方总和
            sumWeightsSquared += (weight * weight);
            if (gpsPoint.updateTime > updateTime) {
                updateTime = gpsPoint.updateTime;
            }
        }

        // 计算加权平均值
        double mergedX = weightedX / sumWeights;
        double mergedY = weightedY / sumWeights;
        // With the same two fixes, sumWeights is 1.25 and sumWeightsSquared is 1.0625, giving
        // accuracy sqrt(1.25 / 1.0625) ≈ 1.085. A single fix of accuracy p returns p unchanged,
        // since sqrt(w / w*w) = p. An accuracy of 0 makes a weight infinite and the results NaN,
        // and an empty list gives 0/0, which is also NaN.
        double mergedAccuracy = Math.sqrt(sumWeights / sumWeightsSquared);
        // 返回融合后的 GPS 点
        return new OfflineLocationInfo(mergedAccuracy, mergedX, mergedY, "", "original",
                deviceFid, updateTime);
    }

    /**
     * Raises maxTime to the location's client update time when that is later; values at or below
     * the current maximum leave it untouched.
     */
    public static void updateMaxLocationTime(AtomicLong maxTime, LocationInfo locationInfo) {
        long updateTime = locationInfo.getClientUpdateTime();
        if (updateTime > maxTime.get()) {
            maxTime.set(updateTime);
        }
    }

    /**
     * Feeds each location of the component into updateMaxLocationTime. A component whose location
     * list is null sets maxTime to 0, replacing any value set while visiting earlier components.
     */
    public static void updateMaxComponentTime(AtomicLong maxTime, ComponentInfo componentInfo) {
        if (componentInfo.getLocationList() != null) {
            componentInfo.getLocationList().forEach(info -> updateMaxLocationTime(maxTime, info));
        } else {
            maxTime.set(0);
        }
    }
}
