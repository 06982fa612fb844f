/*
 * Drives a three-step provisioning of a gateway reached over its own access point: get a bind key,
 * then get the device token and send miIO.config_router, then search for the newly bound device.
 * Each step is a handler message (0, 1, 2). Entering a step marks the previous one successful,
 * advances mCurrentIndex and schedules message 110 as that step's timeout. Asynchronous results
 * either post the next step message or re-post the same one a second later to retry. Progress
 * codes go to mConfigMessageLister, and mBindKey, mDid and mToken carry data from one step to the
 * next.
 */
package com.xiaomi.smarthome.domain.process;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.smarthome.connect.utils.WifiUtils;
import com.xiaomi.miio.MiioClient;
import com.xiaomi.smarthome.device.Device;
import com.xiaomi.smarthome.infrastruction.wifi.BaseWifiSettingUtils;
import com.xiaomi.smarthome.udp.UdpGatewayBean;

import androidx.annotation.Keep;
import buildconfig.BuildFlags;
import logging.LogCategory;
import logging.Logger2;
import miio.MiioResponseListener;
import plc.discovery.DeviceConnectionAdapter;
import plc.discovery.DeviceConnectionListener;
import plc.discovery.DeviceSearchManager;
import plc.discovery.DeviceSearcher;
import provision.config.ConfigLog;
import provision.core.ProvisionerHolder;
import result.ErrorInfo;
import result.ResultCallback;
import settings.AppSettings;
import setup.InitParams;
import setup.StepTimeout;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class ApConfigProcess extends BaseConfigProcess {
    /**
     * The step constants double as handler message codes and as indexes into the step timeout
     * list; handleConfigMessage has no case for STEP_FINISH.
     */
    public static final int STEP_BIND_KEY = 0;
    public static final int STEP_CONFIG_WIFI = 1;
    public static final int STEP_SEARCH_DEVICE = 2;
    public static final int STEP_FINISH = 4;
    /**
     * Per-step timeouts in milliseconds, replaced by initStepTimeouts with any positive values it
     * is given.
     */
    public long mBindKeyTimeout = 20 * 1000;
    public long mConfigWifiTimeout = 20 * 1000;
    public long mSearchTimeout = 50 * 1000;
    /**
     * The step the process is in. Step messages compare against it so that a step's success report
     * and timeout are set up only on its first entry, not on retries.
     */
    public int mCurrentIndex;

    /**
     * Set when the Wi-Fi step times out; the next message 1 then reports failure 1000 instead of
     * retrying.
     */
    public boolean mTimeoutPending = false;
    public DeviceSearcher mDeviceSearcher = null;
    public int mRouterConfigCount = 0;
    /**
     * Device id and token returned by the token request; every later RPC to the gateway passes
     * both.
     */
    public long mDid;
    public String mToken;
    /**
     * Gateway whose remote IP every RPC targets and whose MAC, when present, is given to the
     * device searcher.
     */
    public UdpGatewayBean mGateway;

    /**
     * Wraps the builder's listener. Success and bind outcomes first close the search step through
     * onCurrentIndexSuccess; failure and error outcomes are only logged and forwarded.
     */
    public DeviceConnectionListener mDeviceCallback = new DeviceConnectionAdapter() {
        @Override
        public void onDeviceConnectionSuccess(List<Device> devices) {
            onCurrentIndexSuccess();
            writeLog("onDeviceConnectionSuccess devices：" + devices);
            mConfigBuidler.getDeviceConnectionListener().onDeviceConnectionSuccess(devices);
        }

        @Override
        public void onDeviceConnectionFailure() {
            writeLog("onDeviceConnectionFailure");
            mConfigBuidler.getDeviceConnectionListener().onDeviceConnectionFailure();
        }

        @Override
        public void onDeviceConnectionError(int errcode) {
            writeLog("onDeviceConnectionFailure code: " + errcode);
            mConfigBuidler.getDeviceConnectionListener().onDeviceConnectionError(errcode);
        }

        @Override
        public void onDeviceConnectionBind(List<Device> devices) {
            writeLog("onDeviceConnectionBind devices: " + devices);
            onCurrentIndexSuccess();
            mConfigBuidler.getDeviceConnectionListener().onDeviceConnectionBind(devices);
        }
    };

    @Override
    public void handleConfigMessage(Message msg) {
        // Codes 0 to 2 enter or retry a step and 110 is a step timeout; any other code is ignored.
        switch (msg.what) {
            case STEP_BIND_KEY:
                getBindkey();
                break;
            case STEP_CONFIG_WIFI:
                // Only an arrival from the bind-key step advances the step and arms its timeout.
                // One-second retries posted by getToken or configRouter skip this block.
                if (mCurrentIndex == STEP_BIND_KEY) {
                    onCurrentIndexSuccess();
                    mCurrentIndex = STEP_CONFIG_WIFI;
                    getHandler().sendEmptyMessageDelayed(110, mConfigWifiTimeout);
                }
                // a timeout hit during this step is reported once the step message comes back
                if (mTimeoutPending) {
                    mConfigMessageLister.onMessage(1000, null);
                    mTimeoutPending = false;
                    return;
                } else if (mCurrentIndex == STEP_CONFIG_WIFI) {
                    startAssociation();
                }
                break;
            case STEP_SEARCH_DEVICE:
                // Arriving from the Wi-Fi step closes it and arms the search timeout; a message 2
                // that arrives while already searching only restarts the search.
                if (mCurrentIndex == STEP_CONFIG_WIFI) {
                    onCurrentIndexSuccess();
                    mCurrentIndex = STEP_SEARCH_DEVICE;
                    getHandler().sendEmptyMessageDelayed(110, mSearchTimeout);
                }
                startSearchNewDevice();
                break;
            // message 110 marks the timeout of the current step
            case 110:
                onTimeout();
                break;
        }
    }

    private void getBindkey() {
        // The timeout is armed before any work, so it also bounds the remote and fallback key
        // requests. A retry through message 0 arms another one and leaves the earlier one queued.
        getHandler().sendEmptyMessageDelayed(110, mBindKeyTimeout);
        mConfigMessageLister.onMessage(100, null);
        mCurrentIndex = STEP_BIND_KEY;
        // A key that is already held, for example after a resume, skips the remote request.
        if (!TextUtils.isEmpty(mBindKey)) {
            sendMessageBack(101, STEP_BIND_KEY, "bindkey", mBindKey);
            getHandler().sendEmptyMessage(STEP_CONFIG_WIFI);
            return;
        }
        ProvisionerHolder.getInstance().getBindKeyX(mConfigBuidler.getModel(), String.valueOf(mConfigBuidler.getUserId()),
                new ResultCallback<JSONObject, ErrorInfo>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        writeLog(" getBindKeyX onSuccess");
                        if (jsonObject != null && jsonObject.length() != 0) {
                            mRelativeDidKeyTS = jsonObject.optLong("timestamp");
                            mBindKey = jsonObject.optString("bindKey");

                            String bindKetIndex = jsonObject.optString("bindKeyIndex");
                            // A bindKeyIndex of "0" is stored as null, which later keeps
                            // bind_index and bind_ts out of the router config.
                            mRelativeDidKeyIndex = "0".equals(bindKetIndex) ? null : bindKetIndex;
                            sendMessageBack(101, STEP_BIND_KEY, "bindkey", mBindKey);
                            getHandler().sendEmptyMessage(STEP_CONFIG_WIFI);
                        } else {
                            // A null or empty reply is treated as a failure and may fall back to
                            // fetchBindKey.
                            onFailure(null);
                        }

                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        writeLog(" getBindKeyX onFailure: " + errorInfo);
                        // The fallback runs only while connecting and still in this step, so a
                        // reply that arrives after a timeout or stop does nothing.
                        if (mConnecting && mCurrentIndex == STEP_BIND_KEY) {
                            fetchBindKey(new ResultCallback<String, ErrorInfo>() {
                                @Override
                                public void onSuccess(String key) {
                                    writeLog(" getBindKey onSuccess");
                                    mBindKey = key;
                                    sendMessageBack(101, STEP_BIND_KEY, "bindkey", mBindKey);
                                    getHandler().sendEmptyMessage(STEP_CONFIG_WIFI);
                                }

                                @Override
                                public void onFailure(ErrorInfo errorInfo) {
                                    writeLog("getBindKey failed:" + errorInfo);
                                    sendMessageBack(101, -1, "bindkey_error",
                                            errorInfo == null ? "" : errorInfo.getDescription());
                                    // Re-posting message 0 runs getBindkey again, so the key
                                    // request repeats until the step timeout fires.
                                    getHandler().sendEmptyMessage(STEP_BIND_KEY);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Asks the gateway for its did and token, then continues to requestFirmwareVersion or straight
     * to configRouter. A reply that does not parse retries the whole Wi-Fi step one second later
     * through message 1.
     */
    private void getToken() {
        writeLog("start getToken");
        mConfigMessageLister.onMessage(104, null);

        // Any earlier token request is cancelled first, so only one reply can drive the flow.
        if (mCancelable != null) {
            mCancelable.cancel();
        }

        if (mIsFinished) return;

        mCancelable = MiioClient.requestToken(mGateway.getRemoteIp(), new MiioResponseListener() {
            @Override
            public void onResponseJson(final String response) {
                if (getHandler() != null) {
                    // The reply is handled through the process handler, so fields are changed from
                    // the handler's thread rather than the listener's.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject data = parseRpcResponse(response);
                            if (data == null) {
                                sendMessageBack(105, -1, "error", response);
                                if (getHandler() != null) {
                                    getHandler().sendEmptyMessageDelayed(1, 1000);
                                }
                                return;
                            }
                            // did must be a decimal string, because Long.valueOf throws on a
                            // missing or non-numeric value.
                            mDid = Long.valueOf(data.optString("did"));
                            mToken = data.optString("token");
                            // The did is persisted, and the token is registered with the search
                            // manager under that did, so the search step can use them.
                            AppSettings.getInstance().putLong("bind_device_did", mDid);
                            DeviceSearchManager.getInstance().putToken(String.valueOf(mDid), mToken);
                            sendMessageBack(105, 0, "did", String.valueOf(mDid), "token", mToken);

                            // Models that need firmware info go through miIO.info first, and its
                            // reply handler calls configRouter itself.
                            if (ProvisionerHolder.getInstance().needFirmwareInfo(mConfigBuidler.getModel())) {
                                requestFirmwareVersion();
                                return;
                            }
                            configRouter();
                        }
                    });
                }
            }
        }, 5);
    }

    /**
     * Reads fw_ver with miIO.info. Both a parsed and an unparsed reply continue to configRouter,
     * so a missing version does not stop provisioning.
     */
    private void requestFirmwareVersion() {
        mConfigMessageLister.onMessage(106, null);
        JSONObject params = new JSONObject();
        try {
            params.put("id", generateIdNonce());
            params.put("method", "miIO.info");
            params.put("params", new JSONObject());
            MiioClient.rpcAsync(mGateway.getRemoteIp(), params.toString(), mDid, mToken, new MiioResponseListener() {
                @Override
                public void onResponseJson(String response) {
                    JSONObject data = parseRpcResponse(response);
                    if (data != null) {
                        mFirmwareVersion = data.optString("fw_ver");
                        sendMessageBack(107, 0, "fw_ver", mFirmwareVersion);
                    } else {
                        sendMessageBack(107, -1, "error", response);
                    }
                    writeLog("async_rpc info version onResponse: " + response);
                    configRouter();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remote key fetch used after getBindKeyX fails; when it also fails, a non-empty key from the
     * builder's local store is used. Under ProvisionerHolder's local-key policy, having no local
     * key ends the step through onTimeout and the callback is never called. Otherwise the failure
     * goes to the callback, and a local key also brings its stored index and timestamp.
     */
    private void fetchBindKey(final ResultCallback<String, ErrorInfo> callback) {
        ProvisionerHolder.getInstance().fetchBindKey(new ResultCallback<String, ErrorInfo>() {
            @Override
            public void onSuccess(String key) {
                writeLog("getBindKey onSuccess");
                callback.onSuccess(key);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                writeLog("getBindKey onFailure, code %d,msg %s", errorInfo.getCode(), errorInfo.getMessage());
                // fall back to the locally stored bind key
                if (ProvisionerHolder.getInstance().useLocalBindKey(mConfigBuidler.getModel())) {
                    String localKey = mConfigBuidler.getLocalBindKey();
                    if (localKey == null || TextUtils.isEmpty(localKey)) {
                        sendMessageBack(101, -1, "bindkey_error", errorInfo.getDescription());
                        onTimeout();
                    } else {
                        writeLog("getBindKey from local success");
                        callback.onSuccess(localKey);
                    }
                }else {
                    String localKey = mConfigBuidler.getLocalBindKey();
                    if (localKey == null || TextUtils.isEmpty(localKey)) {
                        callback.onFailure(errorInfo);
                    } else {
                        mRelativeDidKeyIndex = mConfigBuidler.getBindKeyIndex();
                        mRelativeDidKeyTS = mConfigBuidler.getBindKeyTimestamp();
                        writeLog("getBindKey from local success");
                        callback.onSuccess(localKey);
                    }
                }

            }
        });
    }

    /**
     * Sends miIO.config_router with empty ssid and passwd, ln_type eth, the user id, the bind key
     * and locale data. A good reply leads to the search step; a bad reply restarts the Wi-Fi step.
     */
    private void configRouter() {
        mConfigMessageLister.onMessage(108, null);
        mRouterConfigCount++;
        JSONObject params = new JSONObject();
        try {
            params.put("id", generateIdNonce());
            params.put("method", "miIO.config_router");

            JSONObject paramsConten = new JSONObject();
            paramsConten.put("ssid", "");
            paramsConten.put("passwd", "");
            paramsConten.put("ln_type", "eth");
            writeLog("firver=" + mFirmwareVersion);
            paramsConten.put("uid", mConfigBuidler.getUserId());
            paramsConten.put("bind_key", mBindKey);
            // bind_index and bind_ts are sent only as a pair, and only with a non-empty index and
            // a positive timestamp; for example, index "3" with ts 0 sends neither.
            if (!TextUtils.isEmpty(mRelativeDidKeyIndex) && mRelativeDidKeyTS > 0) {
                paramsConten.put("bind_index", mRelativeDidKeyIndex);
                paramsConten.put("bind_ts", mRelativeDidKeyTS);
                writeLog("bind_ts: " + mRelativeDidKeyTS + "bindkey_index:" + mRelativeDidKeyIndex);
            }
            paramsConten.put("config_type", mConfigBuidler.getConfigType());
            String countryDomian = mConfigBuidler.getCountryDomain();
            if (!TextUtils.isEmpty(countryDomian)) {
                paramsConten.put("country_domain", countryDomian);
            }
            JSONObject wifiConfig = new JSONObject();
            wifiConfig.put("cc",mConfigBuidler.getCountryCode());
            paramsConten.put("wifi_config",wifiConfig);
            Logger2.debug(mTAG , "WifiConfigJson : " + wifiConfig.toString());
            paramsConten.put("gmt_offset", mConfigBuidler.getGmtOffset());
            paramsConten.put("tz", mConfigBuidler.getTimeZone());
            params.put("params", paramsConten);
        } catch (JSONException je) {
            // A JSON error is logged, and the partly built request is still sent.
            Logger2.error(LogCategory.KUAILIAN, mTAG, "setMiioRouter json error:" + Log.getStackTraceString(je));
        }
        Logger2.info(LogCategory.KUAILIAN, mTAG, "setMiioRouter json :" + params.optString("method"));
        String jsonStr = params.toString();
        MiioClient.rpcAsync(mGateway.getRemoteIp(), jsonStr, mDid, mToken, new MiioResponseListener() {
            @Override
            public void onResponseJson(String response) {
                writeLog("async_rpc device setMiioRouter onResponse data: " + response);
                JSONObject data = parseRpcResponse(response);
                // An unparsable reply retries the Wi-Fi step after one second through message 1,
                // which requests a fresh token.
                if (data == null) {
                    sendMessageBack(109, -1);
                    if (getHandler() != null) {
                        getHandler().sendEmptyMessageDelayed(1, 1000);
                        return;
                    }
                } else {
                    // On success the gateway is sent miIO.stop_diag_mode, and message 2 moves to
                    // the search step one second later.
                    stopConnection();
                }

                sendMessageBack(109, 0);
                if (getHandler() != null) {
                    getHandler().sendEmptyMessageDelayed(2, 1000);
                }
            }
        });
    }

    private void startAssociation() {
        writeLog("startConnectionAsso");
        // Without a bind key, for example on a resumed Wi-Fi step, the local key is used together
        // with its index and timestamp. If there is no local key, the process drops back to step 0
        // and onTimeout reports failure 1000.
        if (TextUtils.isEmpty(mBindKey)) {
            if (TextUtils.isEmpty(mConfigBuidler.getLocalBindKey())) {
                mCurrentIndex = STEP_BIND_KEY;
                onTimeout();
                return;
            } else {
                mBindKey = mConfigBuidler.getLocalBindKey();
                mRelativeDidKeyIndex = mConfigBuidler.getBindKeyIndex();
                mRelativeDidKeyTS = mConfigBuidler.getBindKeyTimestamp();
                writeLog("startConnectionAsso but use local bindkey");
            }
        }

        // bind the process to the connected Wi-Fi network so the device RPCs go over it
        if (BuildFlags.bindWifiNetwork) {
            Network network = null;
            Network[] networks = mConnectivityManager.getAllNetworks();
            try {
                for (int i = 0; i < networks.length; i++) {
                    NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(networks[i]);
                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                            && networkInfo.isConnected()) {
                        network = networks[i];
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If no connected Wi-Fi network is found, network stays null, and
            // bindProcessToNetwork(null) clears any existing binding instead.
            if (network == null) {
                Log.e("ERROR", "Get Network ERROR");
            }
            mConnectivityManager.bindProcessToNetwork(network);
        }

        getToken();
    }

    /**
     * Enters the search step. onStopConnection first drops the pending Wi-Fi-step retries; then a
     * new search starts, or a search that is already running is given mDeviceCallback.
     */
    private void startSearchNewDevice() {
        mConfigMessageLister.onMessage(110, null);

        mCurrentIndex = STEP_SEARCH_DEVICE;
        onStopConnection();
        if (DeviceSearchManager.getInstance().isFinding()) {
            writeLog("startSearchNewDevice: isFinding device,then return");
            DeviceSearchManager.getInstance().setConnectionListener(mDeviceCallback);
            return;
        }
        // The searcher is reused across retries. A did of 0, the value before any token reply, is
        // passed as null, like a missing gateway MAC.
        if (mDeviceSearcher == null) {
            mDeviceSearcher = new DeviceSearcher(mGateway != null ? mGateway.getMac() : null, mDid != 0L ? String
                    .valueOf(mDid) : null, mBindKey, mConfigBuidler.getModel());
        } else {
            mDeviceSearcher.update(mGateway != null ? mGateway.getMac() : null, mDid != 0L ? String
                    .valueOf(mDid) : null, mBindKey, mConfigBuidler.getModel());
        }
        DeviceSearchManager.getInstance().startSearch(mDeviceSearcher, mSearchTimeout, mDeviceCallback);
    }

    /**
     * Resumes at the step named by the bundle's current_index, or else at the current step; an
     * index outside 0 to 2 posts nothing.
     */
    private void startConfigDevice(Bundle extra) {
        if (extra != null && extra.containsKey("current_index")) {
            mCurrentIndex = extra.getInt("current_index");
        }
        mConnecting = true;
        mIsPaused = false;
        if (mCurrentIndex == STEP_BIND_KEY) {
            getHandler().sendEmptyMessage(STEP_BIND_KEY);
        } else if (mCurrentIndex == STEP_CONFIG_WIFI) {
            getHandler().sendEmptyMessage(STEP_CONFIG_WIFI);
        } else if (mCurrentIndex == STEP_SEARCH_DEVICE) {
            getHandler().sendEmptyMessage(STEP_SEARCH_DEVICE);
        }
    }

    @Override
    public int getCurrentStepIndex() {
        return mCurrentIndex;
    }

    @Override
    public void destroy() {

        WifiManager wifiManager = (WifiManager) (mContext.getApplicationContext().getSystemService(Context
                .WIFI_SERVICE));
        WifiInfo wifiInfo = null;
        if (wifiManager != null) {
            wifiInfo = WifiUtils.getConnectionInfo(wifiManager);
        }
        // Disconnects from the device AP only when the phone is still on that AP, matched by BSSID
        // ignoring case.
        if (mScanResult != null && wifiInfo != null && mScanResult.BSSID
                .equalsIgnoreCase(WifiUtils.getConnectionInfo(wifiManager).getBSSID())) {
            BaseWifiSettingUtils.disconnectAp(mConnectivityManager, mWifiManager, mScanResult.SSID,
                    mApNetworkCallback);
        }
        // Any running search is stopped before the search manager is released and the base class
        // cleans up.
        if (DeviceSearchManager.getInstance().isFinding()) {
            DeviceSearchManager.getInstance().stopAll();
        }
        DeviceSearchManager.getInstance().release();
        super.destroy();
    }

    /**
     * Builds the list in step order so that each list position equals its step constant, which is
     * how initStepTimeouts reads it back.
     */
    public final ArrayList<StepTimeout> getStepTimeouts() {
        ArrayList<StepTimeout> mStepTimeouts = new ArrayList<>();
        StepTimeout stepTimeout1 = new StepTimeout();
        stepTimeout1.step = STEP_BIND_KEY;
        stepTimeout1.timeout = mBindKeyTimeout;
        mStepTimeouts.add(stepTimeout1);
        StepTimeout stepTimeout2 = new StepTimeout();
        stepTimeout2.step = STEP_CONFIG_WIFI;
        stepTimeout2.timeout = mConfigWifiTimeout;
        mStepTimeouts.add(stepTimeout2);
        StepTimeout stepTimeout3 = new StepTimeout();
        stepTimeout3.step = STEP_SEARCH_DEVICE;
        stepTimeout3.timeout = mSearchTimeout;
        mStepTimeouts.add(stepTimeout3);
        return mStepTimeouts;
    }

    @Override
    public void initStepTimeouts(List<StepTimeout> stepTimeouts) {
        // Exactly three entries are required. Each non-positive timeout falls back to its default;
        // for example, a bind-key entry of 0 gives 20000 ms.
        if (stepTimeouts == null || stepTimeouts.size() != 3) {
            throw new RuntimeException("ApConfigProcess stepTimeouts size must be 3!");
        }
        mBindKeyTimeout = stepTimeouts.get(STEP_BIND_KEY).timeout > 0 ? stepTimeouts.get(STEP_BIND_KEY).timeout :
                20 * 1000;
        mConfigWifiTimeout = stepTimeouts.get(STEP_CONFIG_WIFI).timeout > 0 ? stepTimeouts.get(STEP_CONFIG_WIFI).timeout : 20
                * 1000;
        mSearchTimeout = stepTimeouts.get(STEP_SEARCH_DEVICE).timeout > 0 ? stepTimeouts.get(STEP_SEARCH_DEVICE).timeout :
                50 * 1000;
    }

    /**
     * Collects the provisioning parameters and hands them, with the current step timeouts, to
     * init. Ssid and password are empty, and the config type is app.
     */
    public void startInit(Context ctx, Long did, String token, DeviceConnectionAdapter callback) {
        GregorianCalendar cal = new GregorianCalendar();
        // The raw offset leaves out daylight saving; for example, UTC+8 gives 28800000 ms, which
        // converts to 28800 seconds.
        int mOffset = cal.getTimeZone().getRawOffset();
        int offset = (int) TimeUnit.SECONDS.convert(mOffset, TimeUnit.MILLISECONDS);
        TimeZone mTimeZone = TimeZone.getDefault();
        InitParams initParams = new InitParams().setContext(ctx).setSsid("").setPassword("")
                .setUserId(AppSettings.getInstance().getUserId()).setDid(did).setToken(token).setConfigType("app")
                .setCountryCode(ProvisionerHolder.getInstance().getCountryCode())
                .setCountryDomain(ProvisionerHolder.getInstance().getCountryDomain()).setGmtOffset(offset)
                .setTimeZone(mTimeZone.getID()).setExtraParams(null).setScanResult(mScanResult)
                .setBindKeyTimestamp(mRelativeDidKeyTS)
                .setBindKeyIndex(mRelativeDidKeyIndex).setDeviceConnectionListener(callback);
        init(ctx, getStepTimeouts(), initParams);
    }

    public void startConfiguring() {
        // Command 0 starts configuration, or resumes it at mCurrentIndex.
        sendCommand(0, null);
    }

    /**
     * Sends miIO.stop_diag_mode to the gateway without checking the reply.
     */
    public void stopConnection() {
        JSONObject params = new JSONObject();
        try {
            params.put("id", generateIdNonce());
            params.put("method", "miIO.stop_diag_mode");
            params.put("params", "");
        } catch (JSONException je) {
        }
        String jsonStr = params.toString();
        MiioClient.rpcAsync(mGateway.getRemoteIp(), jsonStr, mDid, mToken, new MiioResponseListener() {
            @Override
            public void onResponseJson(String response) {

            }
        });
    }

    /**
     * Cancels pending Wi-Fi-step retries (messages 1 and 2) and clears the process network
     * binding. Unless a search is running, it also frees the builder's scan state, network request
     * and callbacks, and the AP network callback.
     */
    public void onStopConnection() {
        getHandler().removeMessages(1);
        getHandler().removeMessages(2);
        writeLog("onStopConnection");
        if (BuildFlags.bindWifiNetwork) {
            Log.e("WifiSettingUap", "Bind Network to NULL");
            mConnectivityManager.bindProcessToNetwork(null);
        }
        if (!DeviceSearchManager.getInstance().isFinding()) {
            mConfigBuidler.resetScanState();
            mConfigBuidler.releaseNetworkRequest();
            mConfigBuidler.clearCallbacks();
            // The AP callback is unregistered only on Android Q and later when the target-SDK
            // check passes. Both references are then cleared, so the callback is not unregistered
            // twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && BaseWifiSettingUtils.isTargetSDKVersionAfter29(mContext)) {
                if (null != mApNetworkCallback) {
                    if (null != mApNetworkCallback.networkCallback) {
                        mConnectivityManager.unregisterNetworkCallback(mApNetworkCallback.networkCallback);
                        mApNetworkCallback.networkCallback = null;
                        mApNetworkCallback = null;
                    }
                }
            }
        }
    }

    @Override
    public void sendCommand(int what, Bundle bundle) {
        // Only command 0 is handled; other codes are ignored.
        switch (what) {
            case STEP_BIND_KEY:
                startConfigDevice(bundle);
                break;
        }
    }

    @Override
    public void writeLog(String log, Object... objects) {
        ConfigLog.logDoing("AP", mTAG + "=>" + log, objects);
    }

    @Override
    public void writeLog(String log) {
        ConfigLog.logDoing("AP", mTAG + "=>" + log);
    }

    @Override
    public void onTimeout() {
        writeLog("onTimeout, mCurrentIndex = " + mCurrentIndex);
        // Called for message 110 and from some failure paths, and acts according to the current
        // step.
        switch (mCurrentIndex) {
            case STEP_BIND_KEY:
                // Removes timeout messages still queued by bind-key retries, then reports failure
                // 1000.
                getHandler().removeMessages(110);
                mConfigMessageLister.onMessage(1000, null);
                break;
            case STEP_CONFIG_WIFI:
                // Stops the one-second retry loop and leaves the failure report to the next
                // handling of message 1 through mTimeoutPending.
                getHandler().removeMessages(1);
                mTimeoutPending = true;
                break;
            case STEP_SEARCH_DEVICE:
                // Stops only this process's searcher when one exists, and otherwise stops every
                // search.
                if (mDeviceSearcher != null) {
                    DeviceSearchManager.getInstance().stopSearch(mDeviceSearcher);
                } else {
                    DeviceSearchManager.getInstance().stopAll();
                }
                mConfigMessageLister.onMessage(1000, null);
                break;
        }
    }

    /**
     * The token and RPC steps read the gateway's remote IP, so gw must not be null for them.
     */
    public ApConfigProcess(UdpGatewayBean gw) {
        mTAG = "PlcGatewayConfigProcess";
        mGateway = gw;
    }
}
