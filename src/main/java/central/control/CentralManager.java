/*
 * A process-wide singleton that runs a native CentralClient session for one home and routes device
 * control, property reads and scene execution to separate handler objects. init stores the context
 * and ids, builds the handlers, answers the caller and starts the client. The client's callbacks
 * flip the connected flag, and on connect they start the device and scene queries and
 * subscriptions. A certificate request from the client is forwarded to the cloud, and the reply is
 * handed back to the client. destroy clears the state synchronously and queues the native
 * teardown, which is skipped if init has run again in the meantime.
 */
package central.control;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import auth.NetworkManager;

import localcontrol.ILCCallback;
import localcontrol.central.GatewayDeviceManager;
import localcontrol.central.PropertyGetter;
import localcontrol.central.RpcController;
import localcontrol.central.SceneManager;

import logging.LogCategory;
import logging.Logger2;

import app.net.ResultCallback;
import network.NetworkUtils;
import app.thread.BackgroundExecutor;

import com.xiaomi.miot.centralclientsdk.CentralClient;
import com.xiaomi.smarthome.core.entity.net.KeyValuePair;
import com.xiaomi.smarthome.core.entity.net.NetError;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.core.entity.net.NetResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Central manager, can be used for connection to devices
 */
public class CentralManager {
    public static final String TAG = "Central-M";
    /**
     * Volatile so that the unlocked check in getInstance sees a fully constructed object published
     * by another thread.
     */
    public static volatile CentralManager instance;
    /**
     * Sent through onMessage to the stored callback when destroy runs with keepCallback false.
     */
    public static final String DESTROY_REASON = "destory";

    public static final int MODE_LOCAL = 1;
    public static final int MODE_CLOUD = 2;
    public static final int MODE_AUTO = 3;

    public static final String APP_TYPE = "app";
    public static final String SPEAKER_TYPE = "speaker";

    public ILCCallback callback;
    public EventListener eventListener;
    public Context context;
    public String clientId;
    public String homeId;
    public GatewayDeviceManager deviceManager;
    public SceneManager sessionManager;
    public PropertyGetter requestHandler;
    public RpcController controlManager;

    /**
     * Set true only by onCentralConnected, and set false on disconnect or destroy. While it is
     * false, the query and control methods return false, do nothing, or fail the callback.
     */
    public boolean connected = false;
    public volatile boolean initialized = false;
    /**
     * Stops destroy from queuing a second background teardown until a new init or a new connection
     * clears it.
     */
    public boolean destroyScheduled = false;
    public String source = APP_TYPE;
    /**
     * When false, canControl answers true for any address once connected, without asking the
     * device manager.
     */
    public boolean cacheEnabled = true;
    /**
     * Starts true, so isLocalControlAvailable stays false until setCloudOnly(false) is called.
     */
    public boolean cloudOnly = true;
    /**
     * Reset to zero by destroy.
     */
    public AtomicInteger requestCounter = new AtomicInteger();
    /**
     * Set by init and zeroed once the first connect has been timed, or on disconnect. Zero means
     * no init-to-connect timing is pending.
     */
    public long startTime = 0;
    /**
     * Set when the client asks for a certificate; requestDeviceCert uses it to log the cloud
     * round-trip time.
     */
    public long certRequestTime = 0;

    public static final String GATEWAY_OUTPUT_PREFIX = "GATEWAY_OUTPUT:";

    /**
     * The unlocked read avoids taking the lock after creation. The second check inside the lock
     * stops two threads that both saw null from creating two instances.
     */
    public static CentralManager getInstance() {
        if (instance == null) {
            synchronized (CentralManager.class) {
                if (instance == null) {
                    instance = new CentralManager();
                }
            }
        }
        return instance;
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    public EventListener getEventListener() {
        return eventListener;
    }

    /**
     * Whether the gateway reports itself online (set from its network-status replies).
     */
    public boolean online = false;

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * Replaces the device, scene and RPC handlers with new objects. Listeners registered earlier
     * were attached to the previous objects. The property getter is not built here;
     * getPropertyGetter creates it on first use.
     */
    public final void initHandlers() {
        deviceManager = new GatewayDeviceManager();
        sessionManager = new SceneManager();
        controlManager = new RpcController();
        sessionManager = new SceneManager();
    }

    /**
     * Synchronized together with isInitialized and the queued teardown in destroy. A repeat call
     * while initialized only overwrites context and ids and replies with an empty message. It
     * neither restarts the client nor forwards the new homeId to it; changeHome does that.
     */
    public synchronized void init(Context context, String clientId, String homeId, ILCCallback callback) {
        this.context = context;
        this.clientId = clientId;
        this.homeId = homeId;
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "init: homeId = " + homeId);
        if (initialized) {
            if (callback != null) {
                try {
                    Log.d(TAG, "init: reponse");
                    callback.onMessage("");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        // Set before the handlers and client start, so a teardown queued by an earlier destroy
        // sees true and skips CentralClient.destroy, and a failing start can reset it.
        initialized = true;
        startTime = System.currentTimeMillis();
        // Cleared so that the next destroy can queue a fresh teardown.
        destroyScheduled = false;
        initAndNotify(callback);
        startCentral();
    }

    /**
     * Replies with an empty onMessage, the same reply the repeat-init path sends, so each init
     * call gets one reply either way. A RemoteException from the remote callback is only printed.
     */
    public final void initAndNotify(ILCCallback callback) {
        initHandlers();
        if (callback != null) {
            try {
                Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "init other: reponse");
                callback.onMessage("");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A device counts as ready only when connected and the scene manager reports a scene for that
     * id.
     */
    public boolean isDeviceReady(String deviceId) {
        if (!isConnected()) {
            return false;
        }
        return sessionManager != null ? sessionManager.hasScene(deviceId) : false;
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * 是否能通过central控制
     */
    public boolean canControl(String address) {
        if (!isConnected()) {
            return false;
        }

        if (!cacheEnabled) {
            return true;
        }
        return deviceManager == null ? false : deviceManager.isControllable(address);
    }

    /**
     * Uses the same isControllable check as canControl, but ignores cacheEnabled.
     */
    public boolean isLocalDeviceOnline(String deviceId) {
        if (!isConnected()) {
            return false;
        }
        return deviceManager != null ? deviceManager.isControllable(deviceId) : false;
    }

    public boolean isLocalControlAvailable() {
        // All three must hold: cloud-only mode turned off, a network reported available by
        // NetworkUtils, and a live central connection.
        return !isCloudOnly() && NetworkUtils.isNetworkAvailable(context) && isConnected();
    }

    /**
     * Reports the failure through onStatus with code -10002 and the given text. A null callback is
     * ignored.
     */
    public final void failWithError(ILCCallback callback, final String error) {
        if (callback != null) {
            try {
                callback.onStatus(-10002, error);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on each connect. The init-to-connect time is logged at most once per init because
     * startTime is zeroed afterwards. The null checks cover a connect that arrives after destroy
     * has dropped the handlers.
     */
    public final void handleConnected() {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "connected " + System.currentTimeMillis());
        long time = System.currentTimeMillis();
        if (startTime > 0) {
            Logger2.log(LogCategory.LOCAL_CONTROL, TAG, GATEWAY_OUTPUT_PREFIX + "init -- connect time = " + (time - startTime));
            startTime = 0;
        }
        if (deviceManager != null) {
            deviceManager.queryDevices(true, false);
            deviceManager.subscribeDevListChange();
            deviceManager.subscribeNetworkChange();
        }
        if (sessionManager != null) {
            sessionManager.requestSceneList();
            sessionManager.subscribeSceneAdd();
            sessionManager.subscribeSceneDelete();
        }
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setCallback(ILCCallback callback) {
        this.callback = callback;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Does nothing before init or after destroy, because deviceManager is null then and the
     * listener is not kept for later.
     */
    public void registerDeviceListener(ILCCallback listener) {
        if (deviceManager != null) {
            deviceManager.attachCallback(listener);
        }
    }

    /**
     * Does nothing while sessionManager is null; the listener is not stored anywhere else.
     */
    public void registerSessionListener(ILCCallback listener) {
        if (sessionManager != null) {
            sessionManager.setCallback(listener);
        }
    }

    public void setCloudOnly(boolean cloudOnly) {
        this.cloudOnly = cloudOnly;
    }

    /**
     * Gives the client the app's files directory as its storage path. If start throws, initialized
     * is reset so that a later init tries again; the handlers already built remain.
     */
    public void startCentral() {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "start");
        try {
            CentralClient.start(context, clientId, homeId,
                    context.getFilesDir().getAbsolutePath(), new CentralClient.Callback() {

                        @Override
                        public void onCertificateRequest(String data) {
                            Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "onCertificateRequest");
                            certRequestTime = System.currentTimeMillis();

                            if (startTime > 0) {
                                long time = (certRequestTime - startTime);
                                if (time > 0) {
                                    Logger2.log(LogCategory.LOCAL_CONTROL, TAG, GATEWAY_OUTPUT_PREFIX + "init - cert = " + time);
                                }
                            }
                            // Passes the client's payload to the cloud; the answer returns to the
                            // client through CentralClient.setDeviceCert.
                            requestDeviceCert(data);
                        }

                        @Override
                        public void onCentralConnected(String msg) {
                            Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "onCentralConnected");
                            // Clearing this lets a later destroy queue a teardown again.
                            connected = true;
                            destroyScheduled = false;
                            handleConnected();
                        }

                        @Override
                        public void onCentralDisconnected() {
                            Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "onCentralDisconnected");
                            connected = false;
                            // Zeroed so that a reconnect is not logged as init-to-connect time.
                            startTime = 0;
                        }

                        @Override
                        public void onLog(int level, String msg) {
                            Logger2.log(LogCategory.LOCAL_CONTROL, "Central-Native", msg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            initialized = false;
        }
    }

    /**
     * Forwards the new home to the client at once, whether or not it is connected.
     */
    public void changeHome(String homeId) {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "changeHome:" + connected);
        this.homeId = homeId;
        CentralClient.changeHome(homeId);
    }

    /**
     * Delegates to disconnectDevices, which re-queries the device list with both flags false (the
     * first connect passes true) and reloads the scene list, only while connected.
     */
    public void refreshDeviceList() {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "devicelist: con = " + connected);
        disconnectDevices();
    }

    /**
     * Fails fast with "central not connected". Otherwise getRpcController supplies a controller,
     * creating one if destroy had dropped it.
     */
    public void controlDevice(JSONObject json, int proto, String target, ILCCallback callback, int seq) {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "controlDevice: " + seq + " " + target + " " + proto + " " + connected);
        if (!isConnected()) {
            failWithError(callback, "central not connected");
            return;
        }
        getRpcController().controlDevice(json, proto, target, callback, seq);
    }

    /**
     * Clears flags, handlers and the counter synchronously. With keepCallback false, the stored
     * callback receives DESTROY_REASON and is dropped; if onMessage throws, the callback stays
     * set. The native teardown runs later on BackgroundExecutor.
     */
    public void destroy(boolean keepCallback) {
        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "destroy: " + keepCallback);
        connected = false;
        initialized = false;
        deviceManager = null;
        sessionManager = null;
        controlManager = null;
        requestHandler = null;
        requestCounter.set(0);
        if (!keepCallback && callback != null) {
            try {
                callback.onMessage(DESTROY_REASON);
                callback = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // At most one teardown is queued until init or a new connection clears destroyScheduled.
        if (!destroyScheduled) {
            destroyScheduled = true;
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Skipped when init has started the client again since this was queued.
                        synchronized (CentralManager.this) {
                            if (!initialized) {
                                CentralClient.destroy();
                            }
                        }
                    } catch (Exception e) {
                        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "destroy:ex: " + e);
                    }
                }
            });
        }
    }

    /**
     * Sends the client's payload as the "data" query parameter of a POST. The reply's "code" and
     * "result" decide whether a certificate is installed. Any parse exception is caught and
     * logged.
     */
    public final void requestDeviceCert(String json) {
        Log.d(TAG, "doRequest: " + json);
        List<KeyValuePair> params = new ArrayList<>();
        params.add(new KeyValuePair("data", json));
        NetRequest request = new NetRequest.Builder().setMethod("POST").setPath("/v2/home/get_device_cert")
                .setQueryParams(params)
                .build();

        NetworkManager.getInstance(context).sendRequest(request, new ResultCallback<NetResult, NetError>() {
            @Override
            public void onSuccess(NetResult result) {
                Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "success");
                if (result != null) {
                    try {
                        JSONObject reponse = new JSONObject(result.response);
                        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "doRequest reponse :" + reponse.toString());
                        int rc = reponse.optInt("code");
                        String res = reponse.optJSONObject("result").toString();
                        // The certificate is passed to the client only when code is 0 and the
                        // result text is non-empty; otherwise the reply is only logged.
                        if (rc == 0 && !TextUtils.isEmpty(res)) {
                            if (certRequestTime > 0) {
                                long time = (System.currentTimeMillis() - certRequestTime);
                                if (time > 0) {
                                    Logger2.log(LogCategory.LOCAL_CONTROL, TAG, GATEWAY_OUTPUT_PREFIX + "request time = " + time);
                                }
                            }
                            CentralClient.setDeviceCert(res);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "error:" + e);
                    }
                }
            }

            @Override
            public void onError(NetError error) {
                Logger2.log(LogCategory.LOCAL_CONTROL, TAG, "onFailure  " + (error != null ? (error.getCode() + "  " + error.getDetail() + "  " + error.getExtra()) : ""));
                // A failed certificate fetch ends the session: destroy(false) notifies and drops
                // the stored callback and queues the client teardown.
                destroy(false);
            }

            @Override
            public void onResponse(NetResult obj) {

            }
        });
    }

    /**
     * A no-op while disconnected. Null handlers are skipped individually.
     */
    public void disconnectDevices() {
        if (!isConnected()) {
            return;
        }
        if (deviceManager != null) {
            deviceManager.queryDevices(false, false);
        }
        if (sessionManager != null) {
            sessionManager.requestSceneList();
        }
    }

    /**
     * Runs the scene message without checking the connection; getSceneManager creates a manager if
     * none exists.
     */
    public void sendMessage(String msg, ILCCallback callback) {
        getSceneManager().execScene(msg, callback);
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Unlike the direct field reads elsewhere, the getters recreate a handler after destroy has
     * nulled it, so callers never get null.
     */
    public final GatewayDeviceManager getDeviceManager() {
        if (deviceManager == null) {
            deviceManager = new GatewayDeviceManager();
        }
        return deviceManager;
    }

    /**
     * Forwards straight to the property getter, with no connection check here.
     */
    public void sendRequest(String request, int proto, int seq, ILCCallback callback) {
        getPropertyGetter().getProperty(request, proto, seq, callback);
    }

    public String getSource() {
        return source;
    }

    /**
     * Returns null, not an empty set, before init or after destroy.
     */
    public Set<String> getOnlineDeviceIds() {
        return deviceManager != null ? deviceManager.getControllableDids() : null;
    }

    public boolean isCloudOnly() {
        return cloudOnly;
    }

    public final PropertyGetter getPropertyGetter() {
        if (requestHandler == null) {
            requestHandler = new PropertyGetter();
        }
        return requestHandler;
    }

    public final RpcController getRpcController() {
        if (controlManager == null) {
            controlManager = new RpcController();
        }
        return controlManager;
    }

    public final SceneManager getSceneManager() {
        if (sessionManager == null) {
            sessionManager = new SceneManager();
        }
        return sessionManager;
    }
}
