/*
 * Client-side facade for a networking service in another package, reached by an explicit intent
 * through a ReconnectingServiceClient that starts connecting as soon as the manager is built. Most
 * public methods hand a helper to that client, and each helper makes one binder call and turns a
 * RemoteException into a numeric code or null. Several methods first ask ContinuityServiceManager
 * whether a capability string is allowed and, when it is not, fall back to an older remote call.
 * Shared state is one Binder token that serves as this client's identity, a map from listeners to
 * their binder adapters, and a list of death callbacks; when the binder dies the map is cleared
 * and the callbacks are posted to the main thread. One device query is asynchronous: it returns a
 * FutureResult at once, and a ResultReceiver fills it in later.
 */
package com.xiaomi.continuity.networking;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.text.TextUtils;

import app.continuity.ContinuityServiceManager;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.weltara.FutureResult;
import com.xiaomi.continuity.weltara.WeltaraConfig;
import com.xiaomi.continuity.weltara.utils.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import util.NotSupportedException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkingManager {

    /**
     * With SOURCE retention the compiler discards this annotation, so it never appears in class
     * files and cannot be read by reflection at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceOnlyMarker {
    }

    public static final String TAG = "TrustedDeviceManager";
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_BLE = 1;
    public static final int TYPE_WIFI = 2;
    public static final int TYPE_BLUETOOTH = 3;
    public static final int TYPE_NFC = 4;
    public static final int TYPE_CUSTOM_A = 5;
    public static final int TYPE_CUSTOM_B = 6;

    public static final int FLAG_NONE = 0;

    /**
     * Bit 1, value 2; FLAG_NONE is 0, so combining the two gives 2.
     */
    public static final int FLAG_FILTER = 1 << 1;

    public static final int FLAG_MAX = 128;

    public static final String SERVICE_PACKAGE = "com.xiaomi.mi_connect_service";
    public static final String SERVICE_CLASS = "com.xiaomi.continuity.networking.service.NetworkingService";
    public static final String DEFAULT_REGION = "cn";

    /**
     * Lazily created by getInstance and held for the process lifetime; the constructor is also
     * public, so other instances can exist beside it.
     */
    public static NetworkingManager instance;
    /**
     * Owns the connection to SERVICE_CLASS and runs each helper lambda against the CommandType
     * interface obtained from the service binder.
     */
    public final ReconnectingServiceClient<CommandType> serviceClient;
    public final Context context;
    /**
     * Created once per manager and sent with bindClient, startScan, publishServiceV2,
     * discoverService and getDiscoveredServices, so all of these calls carry the same token for
     * the manager's lifetime.
     */
    public final IBinder binder;
    public final String packageName;

    /**
     * Maps each app listener to the binder adapter registered with the remote side, so removal can
     * unregister the same adapter object; every access synchronizes on the map itself.
     */
    public final Map<DeviceServiceListener, ServiceListenerAdapter> listeners = new HashMap<>();
    /**
     * Copy-on-write so onBinderDied can iterate over a stable snapshot while callbacks are added
     * or removed.
     */
    public final List<Runnable> deathCallbacks = new CopyOnWriteArrayList<>();

    public NetworkingManager(@NonNull Context context) {
        Objects.requireNonNull(context);
        // Only the application context is kept, so the manager does not hold an Activity alive.
        this.context = context.getApplicationContext();
        this.binder = new Binder();
        this.packageName = context.getPackageName();

        // The intent names both the package and the class, so the bind targets exactly one service
        // component.
        Intent intent = new Intent();
        intent.setPackage(SERVICE_PACKAGE);
        intent.setClassName(SERVICE_PACKAGE, SERVICE_CLASS);
        // onBinderDied is handed to the client as its death handler; the Stub factory turns the
        // raw binder into the CommandType proxy.
        serviceClient = new ReconnectingServiceClient<>(context, intent, TAG,
                CommandType.Stub::asInterface,
                this::onBinderDied
        );
        // trigger connect
        serviceClient.ensureConnectedAsync();
    }

    /**
     * Chooses the remote call by capability: if the token capability is allowed, bindClient
     * registers the type with this manager's binder token; otherwise checkPermission is called
     * without a token.
     */
    public final Integer setNetworkingTypeInternal(int networkingTypes, CommandType service) {
        boolean allowed = false;
        try {
            // Any failure in the capability lookup leaves allowed false, so the tokenless
            // checkPermission path is used.
            allowed = ContinuityServiceManager.getInstance(context).isAllowed("network.SET_NETWORKING_TYPE_WITH_TOKEN");
        } catch (Exception e) {
            // ignore
        }
        try {
            if (allowed) {
                return service.bindClient(binder, networkingTypes);
            } else {
                return service.checkPermission(networkingTypes);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            // 1302000 is the same code the public wrappers return when the client yields null, so
            // callers cannot tell a failed transaction from an unavailable service.
            return 1302000;
        }
    }

    /**
     * Fallback supplier given to executeOrDefault; it logs and yields 1303000, which keeps
     * client-side failures distinct from the 1302000 of a RemoteException.
     */
    public static Integer fallbackForSetNetworkingType() {
        Log.e(TAG, "executor exception");
        return 1303000;
    }

    /**
     * this interface will trigger start service.
     *
     * @param context context
     * @return app instance
     */
    public static synchronized NetworkingManager getInstance(@NonNull Context context) {
        // The check runs before the lock-protected null test, so a null context throws even when
        // an instance already exists.
        Objects.requireNonNull(context);
        if (instance == null) {
            instance = new NetworkingManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs when the remote binder dies. It shares the instance monitor with
     * register/unregisterDeathCallback, so the callback list cannot change halfway through a
     * dispatch.
     */
    public final synchronized void onBinderDied() {
        Log.d(TAG, "binderDied need notify app.size=" + deathCallbacks.size());
        synchronized (listeners) {
            // Adapters registered with the dead service are forgotten; without this, a later
            // addServiceListener with the same listener would be rejected with 1301000 as a
            // duplicate.
            listeners.clear();
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // Each callback is posted separately to the main looper, so callbacks run on the main
        // thread in registration order and never on the thread that reported the death.
        for (Runnable callback : deathCallbacks) {
            handler.post(callback);
        }
    }

    /**
     * Registers the v1 service info under this app's package name.
     */
    public final Integer addServiceInfoInternal(BusinessServiceInfo businessServiceInfo, CommandType service) {
        try {
            return service.registerService(businessServiceInfo, packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 1302000;
        }
    }

    public static Integer fallbackForAddServiceInfo() {
        Log.e(TAG, "executor exception");
        return 1303000;
    }

    /**
     * 注册服务，不带token
     *
     * @param info BusinessServiceInfo
     */
    public int addServiceInfoNoToken(@NonNull BusinessServiceInfo info) {
        // A null result from the client, meaning no value came back, is mapped to 1302000 below.
        Integer result = serviceClient.executeOrDefault(
                userService -> addServiceInfoNoTokenInternal(info, userService),
                NetworkingManager::fallbackForAddServiceInfoNoToken
        );
        return result != null ? result : 1302000;
    }

    /**
     * Makes the same registerService call as addServiceInfoInternal; the two public entry points
     * differ only in logging and the permission annotation.
     */
    public final Integer addServiceInfoNoTokenInternal(BusinessServiceInfo info, CommandType service) {
        try {
            return service.registerService(info, packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 1302000;
        }
    }

    public static Integer fallbackForAddServiceInfoNoToken() {
        Log.e(TAG, "executor exception");
        return 1303000;
    }

    /**
     * Sends the info and its option through updateService instead of registerService.
     */
    public final Integer addServiceInfoOptionInternal(BusinessServiceInfo businessServiceInfo, ServiceInfoOption option,
                                                      CommandType service) {
        try {
            return service.updateService(businessServiceInfo, option, packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 1302000;
        }
    }

    public static Integer fallbackForAddServiceInfoOption() {
        Log.e(TAG, "executor exception");
        return 1303000;
    }

    /**
     * 注册服务
     *
     * @param businessServiceInfo 服务信息
     */
    @RequiresPermission("com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL")
    public int addServiceInfo(@NonNull BusinessServiceInfo businessServiceInfo) {
        Log.i(TAG, "addServiceInfo, version:" + WeltaraConfig.getVersionName());
        Integer result = serviceClient.executeOrDefault(
                userService -> addServiceInfoInternal(businessServiceInfo, userService),
                NetworkingManager::fallbackForAddServiceInfo
        );
        return result != null ? result : 1302000;
    }

    /**
     * 注册服务及配置信息；服务端不支持配置时退回{@link #addServiceInfo(BusinessServiceInfo)}
     *
     * @param businessServiceInfo 服务信息
     * @param option 配置
     */
    @RequiresPermission("com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL")
    public int addServiceInfoWithOption(@NonNull BusinessServiceInfo businessServiceInfo,
                                        @NonNull ServiceInfoOption option) {
        Log.i(TAG, "addServiceInfo, version:" + WeltaraConfig.getVersionName() + ", " + option.toString());
        // When the service lacks SERVICE_OPTION the option is dropped and the plain registration
        // is used.
        if (isFeatureSupported("network.SERVICE_OPTION")) {
            Integer result = serviceClient.executeOrDefault(
                    userService -> addServiceInfoOptionInternal(businessServiceInfo, option, userService),
                    NetworkingManager::fallbackForAddServiceInfoOption
            );
            return result != null ? result : 1302000;
        } else {
            return addServiceInfo(businessServiceInfo);
        }
    }

    /**
     * V2 publish with option; the binder token links the publication to this client.
     */
    public final Integer addServiceInfoV2Internal(BusinessServiceInfoV2 businessServiceInfo, ServiceInfoOption option,
                                                  CommandType service) {
        try {
            return service.publishServiceV2(binder, businessServiceInfo, option, packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 1302000;
        }
    }

    public static Integer fallbackForAddServiceInfoV2() {
        Log.e(TAG, "executor exception");
        return 1303000;
    }

    /**
     * Same publishServiceV2 call as the option variant, but with a null option.
     */
    public final Integer addServiceInfoV2WithTokenInternal(BusinessServiceInfoV2 businessServiceInfo,
                                                           CommandType service) {
        try {
            return service.publishServiceV2(binder, businessServiceInfo, null, packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 1302000;
        }
    }

    public static Integer fallbackForAddServiceInfoV2Legacy() {
        Log.e(TAG, "executor exception");
        return 1303000;
    }

    /**
     * 注册V2服务；服务端不支持V2时退回{@link #addServiceInfoNoToken(BusinessServiceInfo)}
     *
     * @param businessServiceInfo servie info
     */
    public int addServiceInfoV2Legacy(@NonNull BusinessServiceInfoV2 businessServiceInfo) {
        if (isFeatureSupported("network.SERVICE_INFO_V2")) {
            // The boxed result is unboxed straight into the int return value, without the
            // null-to-1302000 mapping the other wrappers apply.
            return serviceClient.executeOrDefault(
                    userService -> addServiceInfoV2WithTokenInternal(businessServiceInfo, userService),
                    NetworkingManager::fallbackForAddServiceInfoV2Legacy
            );
        } else {
            // A service without V2 support gets the info converted to the v1 form and registered
            // without a token.
            return addServiceInfoNoToken(businessServiceInfo.toBusinessServiceInfo());
        }
    }

    /**
     * 注册V2服务及配置信息；服务端不支持V2时退回{@link #addServiceInfoWithOption(BusinessServiceInfo, ServiceInfoOption)}
     *
     * @param businessServiceInfo servie info
     * @param option optins
     */
    @RequiresPermission("com.xiaomi.permission.BIND_CONTINUITY_SERVICE_INTERNAL")
    public int addServiceInfoV2WithOption(@NonNull BusinessServiceInfoV2 businessServiceInfo,
                                          @NonNull ServiceInfoOption option) {
        Log.i(TAG, "addServiceInfo, version:" + WeltaraConfig.getVersionName() + ", " + option.toString());
        // Fallbacks chain: without V2 this goes to addServiceInfoWithOption, which without
        // SERVICE_OPTION goes on to addServiceInfo, so the caller's info may end up registered
        // without its option.
        if (isFeatureSupported("network.SERVICE_INFO_V2")) {
            return serviceClient.executeOrDefault(
                    userService -> addServiceInfoV2Internal(businessServiceInfo, option, userService),
                    NetworkingManager::fallbackForAddServiceInfoV2
            );
        } else {
            return addServiceInfoWithOption(businessServiceInfo.toBusinessServiceInfo(), option);
        }
    }

    /**
     * Rejects a listener that is already in the map with 1301000 before any remote call. A new one
     * gets an adapter, which is stored before registerCallback so that a removal running at the
     * same time can find it.
     */
    public final Integer addServiceListenerInternal(DiscoveryFilter serviceIdentity, DeviceServiceListener listener,
                                                    CommandType userService) {
        try {
            ServiceListenerAdapter callback;
            // A null filter is sent as a null string rather than as serialized JSON.
            String serviceIdentityStr = serviceIdentity != null ? serviceIdentity.toJsonString() : null;
            synchronized (listeners) {
                if (!listeners.containsKey(listener)) {
                    callback = new ServiceListenerAdapter(listener);
                    listeners.put(listener, callback);
                } else {
                    Log.e(TAG, "listener has been registered");
                    return 1301000;
                }
            }
            // The remote call is made outside the map lock, so a slow binder transaction does not
            // block other listener operations.
            return userService.registerCallback(serviceIdentityStr, callback);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 1302000;
        }
    }

    public static Integer fallbackForAddServiceListener() {
        Log.e(TAG, "executor exception");
        return 1303000;
    }

    /**
     * 监听信任设备以及对应设备上的服务上下线；设备信息更新变化
     *
     * @param serviceIdentity 信任设备
     * @param listener  设备和服务变化监听回调
     */
    public int addServiceListener(DiscoveryFilter serviceIdentity, @NonNull DeviceServiceListener listener) {
        Log.i(TAG, "addServiceListener, version:" + WeltaraConfig.getVersionName());
        Integer result = serviceClient.executeOrDefault(
                userService -> addServiceListenerInternal(serviceIdentity, listener, userService),
                NetworkingManager::fallbackForAddServiceListener
        );
        return result != null ? result : 1302000;
    }

    /**
     * Returns Object only so it fits the client's function shape; the result is always null.
     */
    public final Object unregisterServiceListenerInternal(DeviceServiceListener listener, CommandType userService) {
        try {
            ServiceListenerAdapter adapter;
            synchronized (listeners) {
                if (listeners.containsKey(listener)) {
                    adapter = listeners.get(listener);
                    // The entry is removed under the lock before the remote unregister, so a
                    // second removal of the same listener only logs and returns.
                    listeners.remove(listener);
                } else {
                    Log.e(TAG, "listener is not registered");
                    return null;
                }
            }
            userService.unregisterCallback(adapter);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Binder-side callback object that logs each event and forwards it unchanged to the wrapped
     * DeviceServiceListener.
     */
    public static class ServiceListenerAdapter extends NetworkingCallback.ServiceListenerStub {
        public DeviceServiceListener listener;

        public ServiceListenerAdapter(DeviceServiceListener listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void onServiceChanged(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo) throws RemoteException {
            Log.i(TAG, "onServiceChanged, serviceName:" + businessServiceInfo.getServiceName() + ", deviceId:" + trustedDeviceInfo.getDeviceId());
            listener.onServiceChanged(businessServiceInfo, trustedDeviceInfo);
        }

        @Override
        public void onDeviceChanged(TrustedDeviceInfo trustedDeviceInfo) throws RemoteException {
            Log.i(TAG, "onDeviceChanged, deviceId:" + trustedDeviceInfo.getDeviceId());
            listener.onDeviceChanged(trustedDeviceInfo);
        }

        @Override
        public void onServiceOnline(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo) throws RemoteException {
            Log.i(TAG, "onServiceOnline, serviceName:" + businessServiceInfo.getServiceName() + ", deviceId:" + trustedDeviceInfo.getDeviceId());
            listener.onServiceOnline(businessServiceInfo, trustedDeviceInfo);
        }

        @Override
        public void onServiceOffline(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo, int reason) throws RemoteException {
            Log.i(TAG, "onServiceOffline, serviceName:" + businessServiceInfo.getServiceName() + ", deviceId:" + trustedDeviceInfo.getDeviceId() + ", reason = " + reason);
            listener.onServiceOffline(businessServiceInfo, trustedDeviceInfo, reason);
        }
    }

    public void removeServiceListener(@NonNull DeviceServiceListener listener) {
        Log.i(TAG, "removeServiceListener");
        // Uses execute without a fallback, so nothing is reported back to the caller.
        serviceClient.execute(userService -> unregisterServiceListenerInternal(listener, userService));
    }

    public void unbindService() {
        Log.i(TAG, "unbindService");
        serviceClient.unbindService2();
    }

    public static Integer fallbackForDeviceFilter() {
        Log.e(TAG, "executor exception");
        return 1303000;
    }

    /**
     * Despite its name, this asks for status through setNetworkParam; a RemoteException yields 0,
     * the same value getServiceStatus returns when the client gives null.
     */
    public final Integer queryServiceStatusInternal(String serviceName, int networkingTypes, CommandType userService) {
        try {
            return userService.setNetworkParam(serviceName, networkingTypes, packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Selects the discovery call from two capability flags. With DEVICE_FILTER and the BLE flag it
     * uses startScan with the token; with DEVICE_FILTER alone it uses startDiscovery, except for
     * types 5 and 6, which get 1304000. Without DEVICE_FILTER only a null filter is served,
     * through setConnectionState. For example, networkingTypes 5 with only DEVICE_FILTER allowed
     * returns 1304000 and makes no remote call.
     */
    public final Integer filterDevicesInternal(int networkingTypes, String serviceName, DeviceFilter deviceFilter, CommandType userService) {
        boolean filterAllowed = false;
        boolean bleAllowed = false;
        try {
            // If either lookup throws, both flags keep their false value from before the try, even
            // if the first lookup had succeeded.
            filterAllowed = ContinuityServiceManager.getInstance(context).isAllowed("network.DEVICE_FILTER");
            bleAllowed = ContinuityServiceManager.getInstance(context).isAllowed("network.BLE.CONTINUOUS_APPLE_BLE");
        } catch (Exception e) {
            // ignore
        }
        try {
            if (filterAllowed) {
                if (bleAllowed) {
                    return userService.startScan(binder, networkingTypes, serviceName, deviceFilter);
                } else if ((networkingTypes == TYPE_CUSTOM_A) || (networkingTypes == TYPE_CUSTOM_B)) {
                    return 1304000;
                } else {
                    return userService.startDiscovery(networkingTypes, serviceName, deviceFilter);
                }
            } else {
                // 不支持FilterDevices接口
                if (deviceFilter == null) {
                    return userService.setConnectionState(networkingTypes, serviceName);
                } else {
                    return 1304000;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return 1302000;
        }
    }

    public int setNetworkingType(int networkingTypes) {
        Log.i(TAG, "setNetworkingType networkingTypes:" + networkingTypes);
        Integer result = serviceClient.executeOrDefault(
                userService -> setNetworkingTypeInternal(networkingTypes, userService),
                NetworkingManager::fallbackForSetNetworkingType
        );
        return result != null ? result : 1302000;
    }

    /**
     * 配置设备连接态，不带过滤器
     *
     * @param networkingTypes 业务通道：见NetworkingManager.TYPE_*
     * @param serviceName     服务名称
     */
    public int queryDevices(int networkingTypes, @NonNull String serviceName) {
        // With a null filter, a service lacking DEVICE_FILTER still works through the
        // setConnectionState path.
        return queryDevicesWithFilter(networkingTypes, serviceName, null);
    }

    /**
     * 获取指定业务的网络在线状态
     *
     * @param serviceName     服务名称
     * @param networkingTypes 业务通道：见NetworkingManager.TYPE_*
     */
    public int getServiceStatus(@NonNull String serviceName, int networkingTypes) {
        Integer result = serviceClient.execute(
                userService -> queryServiceStatusInternal(serviceName, networkingTypes, userService)
        );
        return result != null ? result : 0;
    }

    /**
     * 配置设备连接态，并配置满足条件的才显示
     *
     * @param networkingTypes 业务通道，见NetworkingManager.TYPE_*
     * @param serviceName     服务名称
     * @param deviceFilter    设备过滤信息
     */
    public int queryDevicesWithFilter(int networkingTypes, @NonNull String serviceName, DeviceFilter deviceFilter) {
        Integer result = serviceClient.executeOrDefault(
                userService -> filterDevicesInternal(networkingTypes, serviceName, deviceFilter, userService),
                NetworkingManager::fallbackForDeviceFilter
        );
        return result != null ? result : 1302000;
    }

    /**
     * 注册服务死亡回调，回调在主线程执行
     */
    public synchronized void registerDeathCallback(@NonNull Runnable callback) {
        Objects.requireNonNull(callback);
        // Duplicates are decided by equals, so registering the same Runnable twice keeps a single
        // entry and it runs once per death.
        if (!deathCallbacks.contains(callback)) {
            deathCallbacks.add(callback);
        }
        Log.d(TAG, "registerDeathCallback.size=" + deathCallbacks.size());
    }

    /**
     * 取消注册的死亡回调
     */
    public synchronized void unregisterDeathCallback(@NonNull Runnable callback) {
        Objects.requireNonNull(callback);
        deathCallbacks.remove(callback);
        Log.d(TAG, "unregisterDeathCallback.size=" + deathCallbacks.size());
    }

    public static BusinessServiceInfo queryServiceInfo(String serviceName, ServiceName serviceType, CommandType userService) {
        try {
            return userService.queryService(serviceName, serviceType);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 查询本地服务对业务信息
     *
     * @param serviceName     服务名称
     * @param businessService 服务性质
     */
    public BusinessServiceInfo getServiceInfo(@NonNull String serviceName, @NonNull ServiceName businessService) {
        return serviceClient.execute(userService -> queryServiceInfo(serviceName, businessService, userService));
    }

    public static TrustedDeviceInfo queryLocalDeviceInfo(CommandType userService) {
        try {
            return userService.getLocalTrustedDevice();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询本端设备信息
     *
     * @return 本端设备信息
     */
    public TrustedDeviceInfo getLocalDeviceInfo() {
        return serviceClient.execute(NetworkingManager::queryLocalDeviceInfo);
    }

    public final void handleAsyncException(FutureResult futureResult, Exception e) {
        handleException(e, futureResult);
    }

    public final <T> void handleException(Exception exception, FutureResult<T> futureResult) {
        Log.e(TAG, exception.getMessage(), exception);
        futureResult.setError(-1, exception.getMessage());
    }

    public final <T> ResultReceiver createResultReceiver(FutureResult<T> futureResult) {
        // Frame 1 of a fresh stack trace is the caller of this method, so the receiver's log lines
        // carry that caller's name, such as requestAsyncTrustedDevices.
        StackTraceElement[] stackTraceElementArr = new Throwable().getStackTrace();
        String methodName = stackTraceElementArr[1].getMethodName();
        // With a null handler, onReceiveResult runs on whichever thread delivers the result and
        // not on the main thread.
        return new ResultReceiver(null){
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                // The bundle's class loader is set to this app's loader so the parcelables in
                // "data" can be read.
                resultData.setClassLoader(getClass().getClassLoader());
                Log.i(TAG, "%s result code:%s, message:%s, data:%d",
                        methodName, resultCode, resultData.getString("message"),
                        (resultData.getParcelableArrayList("data") != null) ? resultData.getParcelableArrayList("data").size() : 0
                );
                // Result code 0 completes the future with the "data" list, which may be null; any
                // other code becomes an error that keeps the remote code and "message".
                if (resultCode == 0) {
                    futureResult.setResult((T) resultData.getParcelableArrayList("data"));
                } else {
                    futureResult.setError(resultCode, resultData.getString("message"));
                }
            }
        };
    }

    /**
     * The permission check is run through the service client. Null when the networking service is
     * not available: not supported either.
     */
    public final boolean isFeatureSupported(@NonNull String flag) {
        // The capability lookup runs inside the service client, so a null result when the service
        // is unavailable makes this false, as the Javadoc says.
        return Boolean.TRUE.equals(serviceClient.execute(userService -> checkFeatureSupported(flag, userService)));
    }

    /**
     * userService is unused; the lookup is local and any exception counts as unsupported.
     */
    public final Boolean checkFeatureSupported(String flag, CommandType userService) {
        try {
            final boolean isSupported = ContinuityServiceManager.getInstance(context).isAllowed(flag);
            return isSupported;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    public static Integer requestAsyncDeviceList(String serviceIdentityStr, String deviceFilterStr,
                                                 ResultReceiver resultReceiver, CommandType userService) {
        try {
            return userService.requestDeviceInfo(serviceIdentityStr, deviceFilterStr, resultReceiver);
        } catch (RemoteException e) {
            // Unlike the other helpers, a RemoteException is rethrown as unchecked, so it leaves
            // the lambda and does not become a return code.
            throw new RuntimeException(e);
        }
    }

    /**
     * 异步查询信任设备，服务端不支持时抛出{@link NotSupportedException}
     *
     * @param serviceIdentity 信任设备
     * @param deviceFilter    查询条件
     * @return 查询结果
     */
    @SuppressWarnings("unchecked")
    public @NonNull
    FutureResult<List<TrustedDeviceInfo>> requestAsyncTrustedDevices(DiscoveryFilter serviceIdentity, QueryFilter deviceFilter)
            throws NotSupportedException {
        // Without DEVICE_ASYNCRESULT the method throws at once instead of returning a future that
        // never completes.
        if (isFeatureSupported("network.DEVICE_ASYNCRESULT")) {
            FutureResult futureResult = new FutureResult<>();
            ResultReceiver resultReceiver = createResultReceiver(futureResult);
            String serviceIdentityStr = serviceIdentity != null ? serviceIdentity.toJsonString() : null;
            String deviceFilterStr = deviceFilter != null ? deviceFilter.toJsonString() : null;
            // Returns without waiting. The future is completed later by the receiver or, on an
            // exception, by handleAsyncException with error code -1.
            serviceClient.executeInternal(
                    userService -> requestAsyncDeviceList(serviceIdentityStr, deviceFilterStr, resultReceiver, userService),
                    (exception) -> handleAsyncException(futureResult, exception), null);
            return futureResult;
        } else {
            throw new NotSupportedException(NotSupportedException.RUNTIME_NOT_SUPPORT_EXCEPTION);
        }
    }


    /**
     * Sends the serialized filter with the binder token; a RemoteException yields null.
     */
    public final BusinessServiceInfo queryServiceInfoOfflineInternal(QueryFilter queryFilter, String serviceName, ServiceName businessService, CommandType userService) {
        try {
            String queryFilterStr = queryFilter != null ? queryFilter.toJsonString() : null;
            return userService.discoverService(binder, serviceName, businessService, queryFilterStr);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询本端设备缓存中存在的指定业务信息
     *
     * @param serviceName     服务名称
     * @param businessService 服务性质
     * @param queryFilter     查询条件
     */
    public BusinessServiceInfo getServiceInfoOffline(@NonNull String serviceName, @NonNull ServiceName businessService, QueryFilter queryFilter) {
        // Explicit null checks, because @NonNull is not enforced at runtime.
        Objects.requireNonNull(serviceName);
        Objects.requireNonNull(businessService);
        if (isFeatureSupported("network.SUPPORT_OFFLINE_SERVICE_QUERY")) {
            return serviceClient.execute(userService -> queryServiceInfoOfflineInternal(queryFilter, serviceName, businessService, userService));
        } else {
            // Without the offline-query capability queryFilter is ignored and the live lookup is
            // used.
            return getServiceInfo(serviceName, businessService);
        }
    }

    public static List queryServiceInfos(String serviceName, CommandType userService) {
        try {
            return userService.getServices(serviceName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询本地服务对业务信息
     *
     * @param serviceName 服务名称
     */
    public List<BusinessServiceInfo> getServiceInfos(@NonNull String serviceName) {
        return serviceClient.execute(userService -> queryServiceInfos(serviceName, userService));
    }

    /**
     * List variant of the offline lookup; null on a RemoteException, the same as when the service
     * is unavailable.
     */
    public final List queryServiceInfosOfflineInternal(QueryFilter queryFilter, String serviceName, CommandType userService) {
        try {
            String queryFilterStr = queryFilter != null ? queryFilter.toJsonString() : null;
            return userService.getDiscoveredServices(binder, serviceName, queryFilterStr);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询本端设备缓存中存在的指定业务列表
     *
     * @param serviceName 服务名称
     * @param queryFilter 查询条件
     */
    public List<BusinessServiceInfo> getServiceInfosOffline(@NonNull String serviceName, QueryFilter queryFilter) {
        Objects.requireNonNull(serviceName);
        if (isFeatureSupported("network.SUPPORT_OFFLINE_SERVICE_QUERY")) {
            return serviceClient.execute(userService -> queryServiceInfosOfflineInternal(queryFilter, serviceName, userService));
        } else {
            // Fallback drops queryFilter, as in getServiceInfoOffline.
            return getServiceInfos(serviceName);
        }
    }

    public final String queryPropertyInternal(String property, int propertyType, CommandType userService) {
        try {
            String value = userService.getNetworkInfo(property, propertyType, packageName);
            // 编译区域为空时使用默认区域
            if (TextUtils.isEmpty(value) && propertyType == DeviceProp.PropBuildRegion.getValue()) {
                value = DEFAULT_REGION;
            }
            return value;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询属性，编译区域为空时返回{@link #DEFAULT_REGION}
     */
    public String getProperty(@NonNull String property, int propertyType) {
        return serviceClient.execute(userService -> queryPropertyInternal(property, propertyType, userService));
    }

    /**
     * An integer property of a device, read through getProperty; -1 when the service has no value
     * or the value is not a number.
     */
    public int getIntProperty(@NonNull String deviceId, int propertyType) {
        try {
            // Integer.parseInt(null) also throws NumberFormatException, so a null from
            // getProperty, including an unavailable service, yields -1 as well.
            return Integer.parseInt(getProperty(deviceId, propertyType));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static TrustedDeviceInfo queryTrustedDeviceInfo(String deviceIdHashStr, CommandType userService) {
        try {
            return userService.getTrustedDevice(deviceIdHashStr);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询指定信任设备信息
     *
     * @param deviceIdHash 设备IDHash
     * @return 信任设备
     */
    public TrustedDeviceInfo getTrustedDeviceInfo(@NonNull String deviceIdHash) {
        return serviceClient.execute(userService -> queryTrustedDeviceInfo(deviceIdHash, userService));
    }

    public static List queryTrustedDeviceInfos(CommandType userService) {
        try {
            return userService.getTrustedDevices();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询所有的信任设备和对应的服务信息
     *
     * @return 信任设备对列表
     */
    public List<TrustedDeviceInfo> getTrustedDeviceInfos() {
        return serviceClient.execute(NetworkingManager::queryTrustedDeviceInfos);
    }

    public static List queryTrustedDeviceInfosFor(DiscoveryFilter serviceIdentity, CommandType userService) {
        String serviceIdentityStr = serviceIdentity != null ? serviceIdentity.toJsonString() : null;
        try {
            return userService.getTrustedDevicesByAccount(serviceIdentityStr);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * userService is unused; this is the same local DEVICE_FILTER lookup as in
     * filterDevicesInternal, with any exception meaning false.
     */
    public final Boolean isDeviceFilterSupported(CommandType userService) {
        try {
            final boolean isSupported = ContinuityServiceManager.getInstance(context).isAllowed("network.DEVICE_FILTER");
            return isSupported;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }

    /**
     * 查询信任设备和对应的服务信息，服务端不支持设备过滤时抛出{@link NotSupportedException}
     *
     * @param serviceIdentity 当前账号信息
     * @return 信任设备对列表
     */
    public List<TrustedDeviceInfo> getTrustedDeviceInfosChecked(DiscoveryFilter serviceIdentity) throws NotSupportedException {
        // Null when the networking service is not available: not supported either.
        Boolean isFilterSupported = serviceClient.execute(userService -> isDeviceFilterSupported(userService));
        // A false or null capability result throws; only an explicit TRUE moves on to the query,
        // which is a separate execute call.
        if (!Boolean.TRUE.equals(isFilterSupported)) {
            throw new NotSupportedException(NotSupportedException.RUNTIME_NOT_SUPPORT_EXCEPTION);
        } else {
            return serviceClient.execute(userService -> queryTrustedDeviceInfosFor(serviceIdentity, userService));
        }
    }
}
