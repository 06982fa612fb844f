/*
 * Client-side wrapper around the continuity connection system service for opening, confirming,
 * sending on and closing channels. It is a process-wide singleton that holds a cached binder proxy
 * and a cached feature string. Every public call first gets the proxy through getService(), then
 * checks optional capabilities against that feature string before choosing the remote method to
 * call. Server channels are tracked in a map keyed by ServiceName; client channels track
 * themselves through self-unregistering listener adapters. A service listener registered in the
 * constructor clears the cached proxy, the feature string and the server map whenever the service
 * reconnects or disconnects, so the next call fetches them again.
 */
package com.xiaomi.continuity.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.weltara.FutureResult;
import com.xiaomi.continuity.weltara.LinkAddress;
import com.xiaomi.continuity.weltara.utils.Log;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.Executor;

import app.continuity.ContinuityListener;
import app.continuity.ContinuityServiceManager;
import app.continuity.FeatureRegistry;

class ContinuityConnectionManager {
    private static final String TAG = "ContinuityConnection.Manager";
    /**
     * Singleton instance created lazily by getInstance(); it holds only the application context,
     * which the static field may safely outlive.
     */
    @SuppressLint("StaticFieldLeak")
    private static ContinuityConnectionManager sInstance;

    /**
     * Cached binder proxy, replaced by getService() whenever it is null, dead or fails a ping, and
     * set back to null on disconnect, reconnect or unbindService().
     */
    @GuardedBy("ContinuityConnectionManager.this")
    private app.continuity.ContinuityConnectionManager mService;
    private final Context mContext;
    private final String mPackageName;

    /**
     * One server-side adapter per ServiceName, so registerChannelListener refuses a second
     * registration for the same name until unregisterChannelListener or a service reset removes
     * the entry.
     */
    @GuardedBy("mServerChannelListener")
    private final HashMap<ServiceName, ChannelListenerAdapter> mServerChannelListener = new HashMap<>();

    /**
     * Cached string from the service's getSessionId(), checked by every feature test below; null
     * means it has not been fetched yet or the last fetch failed, and the next getApiFeature()
     * call tries again.
     */
    private String mApiFeature = null;

    /**
     * Each check passes the cached feature string and one capability name to
     * FeatureRegistry.hasFeature; the call paths below use the result to pick a remote method or
     * to refuse with -4.
     */
    private boolean checkApiFeatureChannelNoneEnhance() {
        return FeatureRegistry.hasFeature(getApiFeature(), "channel.SUPPORT_NONE_ENHANCE");
    }

    private boolean checkApiFeatureChannelOptions() {
        return FeatureRegistry.hasFeature(getApiFeature(), "channel.CHANNEL_SET_CHANNEL_OPTIONS");
    }

    private boolean checkApiFeatureQosDecision() {
        return FeatureRegistry.hasFeature(getApiFeature(), "channel.RT_SUPPORT_QOS_DECISION");
    }

    private boolean checkApiFeatureSharedMemoryChannel() {
        return FeatureRegistry.hasFeature(getApiFeature(), "channel.SUPPORT_SHARE_MEMORY");
    }

    private boolean checkApiFeatureStatusChanged() {
        return FeatureRegistry.hasFeature(getApiFeature(), "channel.NOTIFY_QOS_STATUS_CHANGED");
    }

    private boolean checkApiFeatureSupportSdkNegotiation() {
        return FeatureRegistry.hasFeature(getApiFeature(), "channel.SDK_SUPPORT_NEGOTIATION");
    }

    private boolean checkApiFeatureSupportServerOptions() {
        return FeatureRegistry.hasFeature(getApiFeature(), "channel.SUPPORT_SERVER_OPTIONS");
    }

    private boolean checkApiFeatureTcpTunnel() {
        return FeatureRegistry.hasFeature(getApiFeature(), "channel.SUPPORT_TCP_TUNNEL");
    }

    private boolean checkApiFeatureUdpTunnel() {
        return FeatureRegistry.hasFeature(getApiFeature(), "channel.SUPPORT_UDP_TUNNEL");
    }

    private boolean checkApiFeatureUserData() {
        return FeatureRegistry.hasFeature(getApiFeature(), "channel.CONFIRM_WITH_USER_DATA");
    }

    private boolean checkApiFeatureWifiAwareChannel() {
        return FeatureRegistry.hasFeature(getApiFeature(), "channel.SUPPORT_WIFI_AWARE_CONNECTION_V2");
    }

    /**
     * Fetches the feature string eagerly so that the first channel call does not need a second
     * round trip, then subscribes to service lifecycle events.
     */
    private ContinuityConnectionManager(app.continuity.ContinuityConnectionManager service, Context context) {
        mService = service;
        mContext = context;
        mPackageName = context.getPackageName();
        getApiFeature();
        // Both callbacks reset the same state: the proxy and feature string under this object's
        // lock, then the server map under its own lock. The two locks are taken one after the
        // other, never nested.
        this.addServiceListener(new ContinuityListener() {
            @Override
            public void onReconnected(@NonNull ContinuityServiceManager manager) {
                synchronized (ContinuityConnectionManager.this) {
                    mService = null;
                    mApiFeature = null;
                }
                synchronized (mServerChannelListener) {
                    mServerChannelListener.clear();
                }
            }

            @Override
            public void onDisconnected() {
                Log.i(TAG, "onBinderDied.");

                synchronized (ContinuityConnectionManager.this) {
                    mService = null;
                    mApiFeature = null;
                }
                synchronized (mServerChannelListener) {
                    mServerChannelListener.clear();
                }
            }
        });
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the binder lookup may
     * fail and leave mService null, which getService() later repairs.
     */
    @Nullable
    public static synchronized ContinuityConnectionManager getInstance(Context context) {
        if (sInstance == null) {
            app.continuity.ContinuityConnectionManager service = getSystemService(context);
            sInstance = new ContinuityConnectionManager(service, context.getApplicationContext());
        }
        return sInstance;
    }

    private RuntimeException getRuntimeException(RemoteException e) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return e.rethrowFromSystemServer();
        } else {
            return new RuntimeException(e);
        }
    }

    /**
     * Returns a live proxy when one can be obtained; it may still return null, and each caller in
     * this class checks for that before making a remote call.
     */
    @NonNull
    private synchronized app.continuity.ContinuityConnectionManager getService() {
        if (mService == null || !mService.asBinder().isBinderAlive() || !mService.asBinder().pingBinder()) {
            mService = getSystemService(mContext);
        }
        if (mService == null) {
            Log.e(TAG, "get Service binder fail");
        }
        return mService;
    }

    /**
     * Looks the binder up by the name continuity_connection and wraps it in the generated
     * interface proxy; returns null after logging if no binder is registered.
     */
    @Nullable
    private static app.continuity.ContinuityConnectionManager getSystemService(Context context) {
        IBinder binder = ContinuityServiceManager.getInstance(context)
                .getService("continuity_connection");
        if (binder != null) {
            return app.continuity.ContinuityConnectionManager.Stub.asInterface(binder);
        }
        Log.e(TAG, "getSystemService fail");
        return null;
    }

    /**
     * Gated on the same channel-options capability as SetChannelOptions: returns -4 if the
     * capability is missing, 1101000 if there is no service or the remote call throws, and
     * otherwise the service's getChannelStatus result.
     */
    public int GetChannelOptions(int channelId, @NonNull Bundle key, Bundle info) {
        app.continuity.ContinuityConnectionManager service = getService();
        if (!checkApiFeatureChannelOptions()) {
            Log.e(TAG, "Runtime not supported, setchanneloptions feature is not available");
            return -4;
        }
        try {
            if (service != null) {
                return service.getChannelStatus(channelId, key, info);
            }
            Log.e(TAG, "service not bind.");
            return 1101000;
        } catch (RemoteException e) {
            Log.e(TAG, "GetConnectionOptions:", e);
            return 1101000;
        }
    }

    /**
     * Rejects a null options bundle with NullPointerException before any remote work; otherwise
     * the same result codes as GetChannelOptions apply, with the value from updateChannelOptions
     * returned on success.
     */
    public int SetChannelOptions(int channelId, @NonNull Bundle options) {
        Objects.requireNonNull(options, "extras must not be null");
        app.continuity.ContinuityConnectionManager service = getService();
        if (!checkApiFeatureChannelOptions()) {
            Log.e(TAG, "Runtime not supported, setchanneloptions feature is not available");
            return -4;
        }
        try {
            if (service != null) {
                return service.updateChannelOptions(channelId, options);
            }
            Log.e(TAG, "service not bind.");
            return 1101000;
        } catch (RemoteException e) {
            Log.e(TAG, "SetConnectionOptions:", e);
            return 1101000;
        }
    }

    /**
     * Adds the listener to the shared ContinuityServiceManager, which also carries the reset
     * listener installed by the constructor.
     */
    public void addServiceListener(@NonNull ContinuityListener listener) {
        ContinuityServiceManager.getInstance(mContext).addListener(listener);
    }

    /**
     * Runs entirely on the given executor and returns the future right away. The future ends with
     * error 3001000 if there is no service or the remote call throws, -4 if QoS decision is
     * unsupported, the remote error code if it is non-zero, and otherwise the integer stored under
     * key_medium_type.
     */
    public FutureResult<Integer> chooseBizBestMedium(@NonNull String deviceId,
                                                     @NonNull BusinessProfile profile,
                                                     @NonNull Executor executor) {
        Objects.requireNonNull(deviceId, "deviceId must not be null");
        FutureResult<Integer> futureResult = new FutureResult<>();
        executor.execute(() -> {
            try {
                app.continuity.ContinuityConnectionManager service = getService();
                if (service == null) {
                    Log.e(TAG, "service not bind.");
                    futureResult.setError(3001000, "fail");
                    return;
                }
                if (!checkApiFeatureQosDecision()) {
                    Log.e(TAG, "not support qos decision");
                    futureResult.setError(-4, "fail");
                    return;
                }
                Bundle extras = new Bundle();
                // The profile writes itself into the extras together with the method name, and
                // callRemoteMethod on the service receives only the device id and this bundle.
                profile.attachTo(extras, "chooseBizBestMedium");
                ReturnValueWrapper result = service.callRemoteMethod(deviceId, extras);
                if (result.getErrCode() == 0 ) {
                    futureResult.setResult(result.getIntValue("key_medium_type"));
                } else {
                    futureResult.setError(result.getErrCode(), "fail");
                }
            } catch (RemoteException e) {
                Log.e(TAG, "chooseBizBestMedium:", e);
                futureResult.setError(3001000, "fail");
            }
        });
        return futureResult;
    }

    /**
     * Picks the richest confirm call the runtime supports: full options with SDK negotiation, only
     * the user data when CONFIRM_WITH_USER_DATA is present, and otherwise just the result code.
     * Returns 0 once any of them is sent, and 1101000 if there is no service or the call throws.
     */
    public int confirmChannel(int channelId, int result, @NonNull ChannelConfirmOptions options) {
        app.continuity.ContinuityConnectionManager service = getService();
        try {
            if (service != null) {
                if (checkApiFeatureSupportSdkNegotiation()) {
                    service.confirmChannel(channelId, result, options);
                } else if (checkApiFeatureUserData()) {
                    service.setChannelTag(channelId, result, options.getUserData());
                } else {
                    service.updateState(channelId, result);
                }
                return 0;
            }
            Log.e(TAG, "Cannot confirm channel because service not bind.");
        } catch (RemoteException e) {
            Log.e(TAG, "confirmChannel:", e);
        }
        return 1101000;
    }

    /**
     * Opens a client channel to a device id and returns the service's result code, or -4 for an
     * unsupported capability, or 1101000 when the service is missing or the call throws. The
     * executor parameter is checked for null but not otherwise used here.
     */
    public int createChannel(@NonNull String deviceId, @NonNull ServiceName serviceName,
                             @NonNull ClientChannelOptionsV2 options,
                             @NonNull ChannelInnerListener listener,
                             @NonNull Executor executor) {
        Objects.requireNonNull(deviceId, "deviceId must not be null");
        Objects.requireNonNull(serviceName, "serviceName must not be null");
        Objects.requireNonNull(options, "options must not be null");
        Objects.requireNonNull(listener, "listener must not be null");
        Objects.requireNonNull(executor, "executor must not be null");
        // The adapter unregisters itself when the binder dies, when creation fails asynchronously,
        // or when the channel is released. A synchronous failure is undone in this method.
        ChannelListenerAdapter listenerAdapter = new ChannelListenerAdapter(
                options.getTrustLevel(), listener) {
            @Override
            public void onDisconnected() {
                super.onDisconnected();
                unregisterService(ContinuityConnectionManager.this);
            }

            @Override
            public void onChannelCreateFailed(String deviceId, ServiceName serviceName, int errCode,
                                              int channelId) {
                super.onChannelCreateFailed(deviceId, serviceName, errCode, channelId);
                unregisterService(ContinuityConnectionManager.this);
            }

            @Override
            public void onChannelRelease(int channelId, int reason) {
                super.onChannelRelease(channelId, reason);
                unregisterService(ContinuityConnectionManager.this);
            }
        };
        int ret;
        try {
            // The adapter is registered before the binder is fetched, so each exit below that
            // reports failure has to unregister it again; any new early return needs the same
            // step.
            listenerAdapter.registerService(this);
            app.continuity.ContinuityConnectionManager service = getService();
            if (service != null) {
                String realPkgName = mPackageName;
                // A caller-supplied package name is honoured only when it is non-empty and the app
                // carries FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP. For example, a regular app that
                // passes a custom name still opens the channel under its own package name.
                if (options.getPackageName() != null && !options.getPackageName().isEmpty()) {
                    ApplicationInfo appInfo = mContext.getApplicationInfo();
                    if (appInfo != null && (appInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
                        realPkgName = options.getPackageName();
                        Log.i(TAG, "current packageName:" + mPackageName +
                                ", use custom packageName:" + realPkgName);
                    }
                }
                // Medium type 4096 needs the SUPPORT_WIFI_AWARE_CONNECTION_V2 capability; without
                // it the method returns -4 before anything is opened.
                if (options.getConnectMediumType() == 4096
                        && !checkApiFeatureWifiAwareChannel()) {
                    Log.e(TAG, "createChannel: wifi aware channel not support");
                    listenerAdapter.unregisterService(this);
                    return -4;
                }
                // With medium type 0, any of these five optional keys requires
                // SUPPORT_NONE_ENHANCE. A medium type 0 request with none of the keys, or a
                // non-zero medium type carrying them, passes this check.
                if (options.getConnectMediumType() == 0
                        && (options.getOptionalValues().containsKey("CHANNEL_OPTIONAL_BIZ_PROF_BANDWIDTH_LEVEL")
                        || options.getOptionalValues().containsKey("CHANNEL_OPTIONAL_BIZ_ALLOW_MEDIUM_TYPES")
                        || options.getOptionalValues().containsKey("CHANNEL_OPTIONAL_BIZ_FORBIDDEN_MEDIUM_TYPES")
                        || options.getOptionalValues().containsKey("CHANNEL_OPTIONAL_BIZ_FORBIDDEN_CREATE_BT_APPLE")
                        || options.getOptionalValues().containsKey("CHANNEL_OPTIONAL_USE_REMOTE"))
                        && !checkApiFeatureChannelNoneEnhance()) {
                    Log.e(TAG, "channel none Enhance not supported");
                    listenerAdapter.unregisterService(this);
                    return -4;
                }
                // A TCP tunnel profile key is refused with -4 unless SUPPORT_TCP_TUNNEL is
                // present, whatever the medium type.
                if (options.getOptionalValues().containsKey("CHANNEL_OPTIONAL_TCP_TUNNEL_PROFILE")
                        && !checkApiFeatureTcpTunnel()) {
                    Log.e(TAG, "tcp tunnel not supported");
                    listenerAdapter.unregisterService(this);
                    return -4;
                }
                // Runtimes with CONFIRM_WITH_USER_DATA receive the V2 options object; older ones
                // get the options converted by toClientChannelOptions().
                if (checkApiFeatureUserData()) {
                    ret = service.openClientChannelV2(realPkgName, deviceId, serviceName, options, listenerAdapter);
                } else {
                    ret = service.openClientChannel(realPkgName, deviceId, serviceName,
                            options.toClientChannelOptions(), listenerAdapter);
                }
            } else {
                ret = 1101000;
                listenerAdapter.unregisterService(this);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "createChannel:", e);
            ret = 1101000;
            listenerAdapter.unregisterService(this);
        }

        // A negative result counts as failure here. The 1101000 paths above already unregistered
        // the adapter.
        if (ret < 0) {
            // failure
            listenerAdapter.unregisterService(this);
        }

        return ret;
    }

    /**
     * Address-based variant of the method above. It always uses this app's own package name and
     * checks only the medium type 4096 capability, not the none-enhance or TCP tunnel gates; its
     * failure handling and result codes are otherwise the same.
     */
    public int createChannel(@NonNull LinkAddress address, @NonNull ServiceName serviceName,
                             @NonNull ClientChannelOptionsV2 options,
                             @NonNull ChannelInnerListener listener,
                             @NonNull Executor executor) {
        Objects.requireNonNull(address, "deviceId must not be null");
        Objects.requireNonNull(serviceName, "serviceName must not be null");
        Objects.requireNonNull(options, "options must not be null");
        Objects.requireNonNull(listener, "listener must not be null");
        Objects.requireNonNull(executor, "executor must not be null");
        ChannelListenerAdapter listenerAdapter = new ChannelListenerAdapter(
                options.getTrustLevel(), listener) {
            @Override
            public void onDisconnected() {
                super.onDisconnected();
                unregisterService(ContinuityConnectionManager.this);
            }

            @Override
            public void onChannelCreateFailed(String deviceId, ServiceName serviceName, int errCode,
                                              int channelId) {
                super.onChannelCreateFailed(deviceId, serviceName, errCode, channelId);
                unregisterService(ContinuityConnectionManager.this);
            }

            @Override
            public void onChannelRelease(int channelId, int reason) {
                super.onChannelRelease(channelId, reason);
                unregisterService(ContinuityConnectionManager.this);
            }
        };

        int ret;
        try {
            listenerAdapter.registerService(this);
            app.continuity.ContinuityConnectionManager service = getService();
            if (service != null) {
                if (options.getConnectMediumType() == 4096
                        && !checkApiFeatureWifiAwareChannel()) {
                    Log.e(TAG, "createChannel: wifi aware channel not support");
                    listenerAdapter.unregisterService(this);
                    return -4;
                }
                // Same V2-or-legacy choice as the device-id variant, keyed on
                // CONFIRM_WITH_USER_DATA.
                if (checkApiFeatureUserData()) {
                    ret = service.openClientChannelV2ForAddress(mPackageName, address, serviceName, options, listenerAdapter);
                } else {
                    ret = service.openClientChannelForAddress(mPackageName, address, serviceName,
                            options.toClientChannelOptions(), listenerAdapter);
                }
            } else {
                ret = 1101000;
                listenerAdapter.unregisterService(this);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "createChannel:", e);
            ret = 1101000;
            listenerAdapter.unregisterService(this);
        }

        // A negative service result undoes the registration; the 1101000 paths have already
        // unregistered, and 1101000 is not negative.
        if (ret < 0) {
            // failure
            listenerAdapter.unregisterService(this);
        }

        return ret;
    }

    /**
     * Returns 0 once closeChannel is sent, and 1101000 if there is no service or the call throws.
     */
    public int destroyChannel(int channelId) {
        app.continuity.ContinuityConnectionManager service = getService();
        try {
            if (service != null) {
                service.closeChannel(channelId);
                return 0;
            }
            Log.e(TAG, "Cannot destroy channel because service not bind.");
        } catch (RemoteException e) {
            Log.e(TAG, "destroyChannel:", e);
            return 1101000;
        }
        return 1101000;
    }

    /**
     * Lazily fetches and caches the string used by every capability check. If there is no service
     * or the call throws, it returns null without caching, so each later check retries the remote
     * call.
     */
    public String getApiFeature() {
        if (mApiFeature == null) {
            app.continuity.ContinuityConnectionManager service = getService();
            if (service != null) {
                try {
                    mApiFeature = service.getSessionId();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return mApiFeature;
    }

    /**
     * Returns the service's bundle as is; on failure it returns a new bundle holding only result
     * 1101000 instead of null, so callers read the result key in both cases.
     */
    public Bundle getChannelInfoExt(int channelId, int infoType) {
        app.continuity.ContinuityConnectionManager service = getService();
        if (service != null) {
            try {
                return service.getChannelInfo(channelId, infoType);
            } catch (RemoteException e) {
                Log.e(TAG, "getChannelInfoExt:", e);
            }
        }
        Bundle ret = new Bundle();
        ret.putInt("result", 1101000);
        return ret;
    }

    /**
     * Sends the connected notice only when the runtime has NOTIFY_SERVER_CONNECTED; otherwise it
     * returns silently with nothing logged.
     */
    public void notifyChannelServerConnected(@NonNull ServiceName serviceName, int port) {
        app.continuity.ContinuityConnectionManager service = getService();
        try {
            if (service != null) {
                if (FeatureRegistry.hasFeature(getApiFeature(), "channel.NOTIFY_SERVER_CONNECTED")) {
                    service.bindService(serviceName, port);
                }
            } else {
                Log.e(TAG, "Cannot notify channel connected success because service not bind.");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "notifyChannelServerConnected:", e);
        }
    }

    /**
     * Reports failure by sending port 0 through the same setPriority call that
     * notifyChannelServerCreated uses for a real port.
     */
    public void notifyChannelServerCreateFailed(int channelId) {
        app.continuity.ContinuityConnectionManager service = getService();
        try {
            if (service != null) {
                service.setPriority(channelId, 0);
            } else {
                Log.e(TAG, "Cannot notify channel created failed because service not bind.");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "notifyChannelServerCreateFailed:", e);
        }
    }

    /**
     * Valid ports are 1 to 65535. For example, 0 or 70000 is logged and turned into the failure
     * notice (setPriority with 0), while 8080 is sent as setPriority(channelId, 8080).
     */
    public void notifyChannelServerCreated(int channelId, int port) {
        if (port <= 0 || port > 65535) {
            Log.e(TAG, "invalid port = " + port);
            notifyChannelServerCreateFailed(channelId);
            return;
        }
        app.continuity.ContinuityConnectionManager service = getService();
        try {
            if (service != null) {
                service.setPriority(channelId, port);
            } else {
                Log.e(TAG, "Cannot notify channel created success because service not bind.");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "notifyChannelServerCreated:", e);
        }
    }


    /**
     * Opens a server channel under this app's package name and returns the service result. A
     * duplicate registration returns 1000000, as does any other unchecked exception raised inside
     * the try block. A missing service or a remote exception returns 1101000. Null arguments throw
     * NullPointerException to the caller because the checks sit before the try block.
     */
    public int registerChannelListener(@NonNull ServiceName serviceName,
                                       @NonNull ServerChannelOptionsV2 channelOptions,
                                       @NonNull ChannelInnerListener listener,
                                       @NonNull Executor executor) {
        Objects.requireNonNull(serviceName, "serviceName must not be null");
        Objects.requireNonNull(channelOptions, "options must not be null");
        Objects.requireNonNull(listener, "listener must not be null");
        Objects.requireNonNull(executor, "executor must not be null");
        try {
            app.continuity.ContinuityConnectionManager service = getService();
            if (service != null) {
                int ret;
                // The duplicate check, the map insert and the remote open all run under the map
                // lock, so two concurrent registrations for one name cannot both reach the
                // service.
                synchronized (mServerChannelListener) {
                    ChannelListenerAdapter oldListener = mServerChannelListener.get(serviceName);
                    if (oldListener != null) {
                        throw new RuntimeException("already register");
                    }
                    ChannelListenerAdapter listenerAdapter = new ChannelListenerAdapter(
                            channelOptions.getTrustLevel(), listener);
                    listenerAdapter.registerService(this);
                    mServerChannelListener.put(serviceName, listenerAdapter);
                    // SUPPORT_SERVER_OPTIONS selects the V2 options object; otherwise the options
                    // are converted to the legacy form.
                    if (checkApiFeatureSupportServerOptions()) {
                        ret = service.openServerChannelV2(mPackageName, serviceName,
                                channelOptions, listenerAdapter);
                    } else {
                        ret = service.openServerChannel(mPackageName, serviceName,
                                channelOptions.toServerChannelOptions(), listenerAdapter);
                    }
                    // Any non-zero result rolls back both the map entry and the adapter
                    // registration, so a failed call leaves the name free for a retry.
                    if (ret != 0) {
                        mServerChannelListener.remove(serviceName);
                        listenerAdapter.unregisterService(this);
                    }

                }
                return ret;
            }
            return 1101000;
        } catch (RuntimeException e) {
            Log.e(TAG, "RuntimeException registerChannelListener:", e);
            return 1000000;
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException registerChannelListener:", e);
            return 1101000;
        }
    }

    public void removeServiceListener(@NonNull ContinuityListener listener) {
        ContinuityServiceManager.getInstance(mContext).removeListener(listener);
    }

    /**
     * Returns the service's sendData result, or 3 if there is no service or the call throws. The
     * callback and executor go to the service together, wrapped in an ExecutorResultCallback.
     */
    public int send(int channelId, @NonNull byte[] buff, @Nullable Bundle flags,
                     @NonNull SendResultCallback callback, @NonNull Executor executor) {
        Objects.requireNonNull(buff, "data must not be null");
        Objects.requireNonNull(callback);
        Objects.requireNonNull(executor);
        app.continuity.ContinuityConnectionManager service = getService();
        int ret = 3;
        try {
            if (service != null) {
                ret = service.sendData(channelId, buff, flags, new ExecutorResultCallback(callback, executor));
            } else {
                Log.e(TAG, "Cannot send data because service not bind.");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "send:", e);
        }
        return ret;
    }

    /**
     * Same result rules as send(), but the service receives the file descriptor through
     * sendFileDescriptor.
     */
    public int sendSharedMemory(int channelId, @NonNull ParcelFileDescriptor fd,
                          @Nullable Bundle flags, @NonNull SendResultCallback callback,
                          @NonNull Executor executor) {
        Objects.requireNonNull(fd, "data must not be null");
        Objects.requireNonNull(callback);
        Objects.requireNonNull(executor);
        app.continuity.ContinuityConnectionManager service = getService();
        int ret = 3;
        try {
            if (service != null) {
                ret = service.sendFileDescriptor(channelId, fd, flags,
                        new ExecutorResultCallback(callback, executor));
            } else {
                Log.e(TAG, "Cannot sendSharedMemory data because service not bind.");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "send:", e);
        }
        return ret;
    }

    /**
     * Unregisters the named service from ContinuityServiceManager and drops the cached proxy, so
     * the next getService() looks the binder up again. It does nothing if no proxy is cached.
     */
    public void unbindService() {
        if (mService != null) {
            Log.i(TAG, "unbind Connection Service");
            ContinuityServiceManager.getInstance(mContext)
                    .unregisterService("continuity_connection");
            synchronized (this) {
                mService = null;
            }
        }
    }

    /**
     * Returns 1103000 if the name has no registered adapter. Otherwise it returns the service's
     * checkService result, or 1101000 if there is no service or the call throws.
     */
    public int unregisterChannelListener(@NonNull ServiceName serviceName) {
        Objects.requireNonNull(serviceName, "serviceName must not be null");
        try {
            ChannelListenerAdapter listenerAdapter;
            synchronized (mServerChannelListener) {
                // Local state is removed first, so the name is free for a new registration even if
                // the remote call below fails.
                listenerAdapter = mServerChannelListener.remove(serviceName);
            }
            if (listenerAdapter == null) {
                Log.e(TAG, "Cannot unregister channel listener because it is never registered.");
                return 1103000;
            }
            listenerAdapter.unregisterService(this);
            app.continuity.ContinuityConnectionManager service = getService();
            if (service != null) {
                return service.checkService(serviceName);
            }
            Log.e(TAG, "Cannot unregister channel listener because service not bind.");
        } catch (RemoteException e) {
            Log.e(TAG, "unregisterChannelListener:", e);
        }
        return 1101000;
    }

}
