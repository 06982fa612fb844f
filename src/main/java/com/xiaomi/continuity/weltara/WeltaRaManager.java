/*
 * Forwards discovery, advertising, connection, payload, heartbeat, event and tracking requests
 * from an app to a bound service over binder, and returns a FutureResult for most of them. A
 * typical request checks its arguments, logs, and builds a FutureResult plus a ResultReceiver from
 * createResultReceiver. It then gives serviceConnector.call one lambda that invokes the service
 * and one that fails the future with code -1 through failWithError; the service answers later
 * through the receiver. Status texts, the in-flight flag, the cached service version and the death
 * listeners are guarded by this object's monitor. ContinuityServiceManager.isAllowed checks pick
 * V2 or older service calls, and nested adapters wrap app listeners as binder stubs.
 */
package com.xiaomi.continuity.weltara;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.xiaomi.continuity.weltara.utils.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.continuity.ContinuityServiceManager;
import app.continuity.FeatureRegistry;

import util.PrivacyLogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * NetBus管理类。
 */
@Keep
public final class WeltaRaManager {

    /**
     * Log tag used for every message in this class; it is also passed to the ServiceConnector
     * constructor.
     */
    public static final String TAG = "WeltaRaManager";
    /**
     * Fully qualified class name of the bound service. It is paired with the package from
     * WeltaraConfig to build the explicit bind intent.
     */
    public static final String SERVICE_CLASS_NAME = "com.xiaomi.continuity.weltara.service.WeltaRaService";
    /**
     * Created lazily by getInstance under the class lock and stays null until the first
     * getInstance call. Nothing in this class clears it, so release does not reset the singleton.
     */
    public static WeltaRaManager instance;
    /**
     * Death listeners are held through weak references, so registering does not keep a listener
     * reachable. A listener that has been garbage collected reads as null and notifyBinderDied
     * skips it. Every access goes through a synchronized method.
     */
    public final List<WeakReference<IBinderDeathListener>> deathRecipients = new ArrayList<>();
    /**
     * Application context of the constructor argument. The capability checks, version lookups and
     * package name all use this field.
     */
    public final Context context;
    /**
     * Bridge to the bound service. It is built from the explicit intent, the TAG,
     * WeltaRaService.Stub::asInterface to turn the bound binder into the service interface, and
     * this::notifyBinderDied, which fans out to the death listeners. Every request below goes
     * through its call or submit.
     */
    public final ServiceConnector<WeltaRaService> serviceConnector;
    /**
     * A single Binder created per manager and sent first on the register, start, stop and
     * configuration calls, so the service gets the same token object from this client for all of
     * them. Calls keyed by connectionId (confirm, send, disconnect, heartbeat refresh and mode)
     * and both requestConnection variants do not send it.
     */
    public final IBinder binderToken;
    /**
     * Package name of the application context. It is sent with registerService, both discovery
     * start variants, both advertising start variants, stopAdvertising, requestConnection and
     * registerConnectionListener.
     */
    public final String packageName;
    /**
     * Maps status code to message text. It is null until a status query succeeds. Only
     * ensureStatusLoaded starts a query, and it skips when this map is non-null, so once filled
     * the map is not replaced.
     */
    public Map<Integer, String> statusMessages;
    /**
     * Service version cached by the receiver in refreshVersionInfo, so later debug logs skip the
     * query. getServiceVersion neither reads nor writes this field.
     */
    public VersionInfo serviceVersion;
    /**
     * True while a status query is outstanding. ensureStatusLoaded sets it before querying, and
     * the failure, success and connector-error paths in fetchStatusMessages all clear it. A failed
     * query therefore allows a retry on the next getStatusMessage.
     */
    public boolean fetchingStatus = false;

    public WeltaRaManager(@NonNull Context context) {
        // Normalizes to the application context. getInstance already passes one, but the
        // constructor is public and can receive any Context.
        this.context = context.getApplicationContext();
        Intent intent = new Intent();
        // Explicit component intent: the package comes from WeltaraConfig and the class is
        // SERVICE_CLASS_NAME, so the bind targets exactly that service class.
        intent.setClassName(
                WeltaraConfig.getServicePackage(),
                SERVICE_CLASS_NAME);
        // The connector gets the constructor argument itself rather than this.context; when called
        // from getInstance that argument is already an application context.
        this.serviceConnector = new ServiceConnector<>(context, intent, TAG,
                WeltaRaService.Stub::asInterface, this::notifyBinderDied);
        // Created once here and reused by every call that takes a token.
        this.binderToken = new Binder();
        this.packageName = this.context.getPackageName();

        // Startup log of the SDK version code and name, plus the WeltaraConfig.isDemoBuild flag
        // shown as isTestEnv.
        Log.i(TAG, String.format(
                "sdk versionCode:%s, versionName:%s, isTestEnv:%s",
                WeltaraConfig.getVersionCode(this.context),
                WeltaraConfig.getVersionName(), WeltaraConfig.isDemoBuild(context)));
        // Starts the status-text query during construction, so getStatusMessage can usually find
        // the table later. Under the lock this sets fetchingStatus and hands the query to the
        // connector before the constructor returns.
        ensureStatusLoaded();
    }

    /**
     * 获取单例实例。
     *
     * @param context 由此获取ApplicationContext
     * @return 单例实例
     */
    public static synchronized WeltaRaManager getInstance(@NonNull Context context) {
        // Fails fast on null before the application context is read.
        Objects.requireNonNull(context);
        // The first caller's context builds the instance; later calls ignore their context and get
        // the same object. Because the method is static synchronized, two threads cannot create
        // two managers through this path.
        if (instance == null) {
            instance = new WeltaRaManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 注册IBinder死亡监听器。<br>
     * 监听器以弱引用持有，同一监听器只保留一份。
     *
     * @param listener 监听器
     * @throws NullPointerException 如果{@code listener}为{@code null}
     */
    public synchronized void registerDeathRecipient(@NonNull IBinderDeathListener listener) {
        Objects.requireNonNull(listener);
        WeakReference<IBinderDeathListener> reference = new WeakReference<>(listener);
        // Drops any existing entry for the same listener object, compared by identity, before
        // adding. Registering A, then B, then A again leaves the order B, A with one entry each.
        // Entries whose referent was collected are not matched here, because their get() returns
        // null.
        deathRecipients.removeIf(it -> isSameDeathRecipient(listener, it));
        deathRecipients.add(reference);
    }

    /**
     * 取消注册IBinder死亡监听器。<br>
     *
     * @param listener {@link #registerDeathRecipient(IBinderDeathListener)}方法注册的监听器。
     * @throws NullPointerException 如果{@code listener}为{@code null}
     */
    public synchronized void unregisterDeathRecipient(@NonNull IBinderDeathListener listener) {
        Objects.requireNonNull(listener);
        // Removes by identity only. A listener that was never registered leaves the list
        // unchanged.
        deathRecipients.removeIf(it -> isSameDeathRecipient(listener, it));
    }

    /**
     * Compares by reference identity, not equals, so two distinct listener objects that are equal
     * still count as different. A cleared reference returns null and so never matches a non-null
     * listener.
     */
    public static boolean isSameDeathRecipient(IBinderDeathListener elem,
                                               WeakReference<IBinderDeathListener> weakRef) {
        return weakRef.get() == elem;
    }

    public final synchronized void notifyBinderDied() {
        // Iterates over a snapshot because a listener's binderDied may call
        // unregisterDeathRecipient on the same thread. The lock is reentrant, so without the copy
        // that removal would change the list during iteration and throw
        // ConcurrentModificationException. Listeners run while this object's lock is held.
        for (WeakReference<IBinderDeathListener> reference : new ArrayList<>(deathRecipients)) {
            // registerDeathRecipient only adds non-null references, so this check just guards the
            // loop.
            if (reference != null) {
                IBinderDeathListener listener = reference.get();
                // Skips listeners that have already been garbage collected.
                if (listener != null) {
                    listener.binderDied();
                }
            }
        }
    }

    /**
     * Keeps at most one status query in flight. It returns if the table exists or a query is
     * pending; otherwise it marks a query as pending and starts one. All of this happens under the
     * lock, so two concurrent callers cannot both pass the checks.
     */
    public final void ensureStatusLoaded() {
        synchronized (this) {
            if (statusMessages != null) {
                return;
            }
            if (fetchingStatus) {
                return;
            }
            // Set before the query starts, so a concurrent or re-entrant caller sees a query is
            // pending. fetchStatusMessages clears the flag on each of its outcomes.
            fetchingStatus = true;
            fetchStatusMessages();
        }
    }

    /**
     * 释放服务连接。
     */
    public void release() {
        // Only the service connection is released. Cached status texts, the cached version, death
        // listeners and the singleton stay as they are.
        serviceConnector.unbind();
    }

    /**
     * 设置是否输出调试日志。
     *
     * @param enabled 是否启用
     */
    public void setDebugEnabled(boolean enabled) {
        Log.debugEnabled(enabled);
    }

    /**
     * 获取错误码的消息描述。
     *
     * @param code 错误码
     * @return 返回该错误码的消息描述。
     */
    @NonNull
    public String getStatusMessage(int code) {
        // Reads the cached table under the lock. If no table is loaded, it starts a load and falls
        // through to the fallback, because this call never waits for or reads the answer.
        String message = null;
        synchronized (this) {
            if (statusMessages != null) {
                message = statusMessages.get(code);
            } else {
                ensureStatusLoaded();
            }
        }
        // A code that is missing from a loaded table also reaches the fallback.
        if (message != null) {
            return message;
        }
        // Fallback text: code 0 gives "success" and any other code gives "failed". For example,
        // getStatusMessage(7) returns "failed" before the table arrives, and afterwards returns
        // the table's text for 7 if it has an entry.
        return code == 0 ? "success" : "failed";
    }

    /**
     * 注册服务。
     *
     * @param serviceId 服务ID，不能为空String
     * @return the FutureResult
     * @throws NullPointerException 如果{@code serviceId}为{@code null}
     */
    @NonNull
    public FutureResult<RegisterServiceResultData> registerService(
            @NonNull String serviceId) {
        Objects.requireNonNull(serviceId);
        Log.i(TAG, "registerService %s", serviceId);
        // Request pattern shared by most public methods below. The FutureResult is returned at
        // once; the receiver completes it when the service answers, and the error lambda fails it
        // if the connector reports an exception.
        FutureResult<RegisterServiceResultData> result = new FutureResult<>();
        // Must be called directly from the public method, because createResultReceiver reads its
        // caller's method name from the stack for the result log.
        ResultReceiver receiver = createResultReceiver(result);
        // The first lambda receives the bound WeltaRaService and makes the call. The second
        // receives the exception the connector reports, which becomes error code -1 on the future.
        serviceConnector.call(
                s -> registerServiceCall(serviceId, receiver, s),
                t -> onRegisterServiceError(result, t));
        return result;
    }

    /**
     * Sends the token, service id, own package and receiver. The outcome arrives later through the
     * receiver, not as a return value.
     */
    public final void registerServiceCall(String serviceId, ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        s.registerService(binderToken, serviceId, packageName, receiver);
    }

    /**
     * Delegates to failWithError, as do all the per-operation error handlers in this class.
     */
    public final void onRegisterServiceError(FutureResult<RegisterServiceResultData> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * Logs the exception and fails the future with code -1 and the exception's message, which may
     * be null. The event methods also use -1 when the service lacks the event capability, so one
     * code covers both cases.
     */
    public final <T> void failWithError(Exception t, FutureResult<T> result) {
        Log.e(TAG, t.getMessage(), t);
        result.setError(-1, t.getMessage());
    }

    /**
     * Builds the receiver that completes a FutureResult from the service's reply. Stack element 1
     * is the direct caller: when registerService calls this, method is "registerService", and that
     * name appears in the result log. Calling this through another helper would log the helper's
     * name instead.
     */
    public final <T> ResultReceiver createResultReceiver(FutureResult<T> result) {
        // 调用方的方法名，用于结果日志
        String method = new Throwable().getStackTrace()[1].getMethodName();
        // With a null Handler, ResultReceiver runs onReceiveResult directly on the thread that
        // delivers the result, so the FutureResult is completed on that thread.
        return new ResultReceiver(null) {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                // Sets this SDK's class loader on the bundle so getParcelable can unmarshal SDK
                // parcelable types. The bundle is used without a null check.
                resultData.setClassLoader(getClass().getClassLoader());
                // Logs the "message" and "data" entries for both success and failure before the
                // code is checked.
                Log.i(TAG, "%s result code:%s, message:%s, data:%s", method, resultCode,
                        resultData.getString("message"), resultData.getParcelable("data"));
                // Code 0 means success, and the "data" parcelable becomes the result; it may be
                // null, as for the Void futures.
                if (resultCode == 0) {
                    result.setResult(resultData.getParcelable("data"));
                } else {
                    // Any non-zero code becomes the future's error code, with the service's
                    // "message" text.
                    result.setError(resultCode, resultData.getString("message"));
                    // Runs after every failed reply; refreshVersionInfo returns at once unless
                    // Log.isDebug() is true.
                    refreshVersionInfo();
                }
            }
        };
    }

    /**
     * Queries the status-text table. Its caller, ensureStatusLoaded, holds the lock and has
     * already set fetchingStatus.
     */
    public final void fetchStatusMessages() {
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                // On any non-zero code, clears the flag and leaves the table null, so the next
                // ensureStatusLoaded retries.
                if (resultCode != 0) {
                    synchronized (WeltaRaManager.this) {
                        fetchingStatus = false;
                    }
                    return;
                }

                synchronized (WeltaRaManager.this) {
                    fetchingStatus = false;
                    // Each bundle key is a status code in decimal text and each value is its
                    // message, so key "0" becomes map key 0. Integer.valueOf throws
                    // NumberFormatException for a non-numeric key; by then fetchingStatus is
                    // already false and statusMessages holds the entries parsed so far.
                    statusMessages = new HashMap<>(resultData.size());
                    for (String key : resultData.keySet()) {
                        statusMessages.put(Integer.valueOf(key), resultData.getString(key));
                    }
                }
            }
        };
        // Errors from the status query only clear the in-flight flag. getStatusMessage returns
        // the generic fallback text until a later query succeeds.
        serviceConnector.call(s -> requestStatusMessagesCall(receiver, s), t -> {
            synchronized (WeltaRaManager.this) {
                fetchingStatus = false;
            }
        });
    }

    public static void requestStatusMessagesCall(ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        s.queryStatusMessages(receiver);
    }

    /**
     * 获取服务版本信息。
     *
     * @return the VersionInfo hold by FutureResult
     */
    @NonNull
    public FutureResult<VersionInfo> getServiceVersion() {
        // Uses its own receiver instead of createResultReceiver, so the result code is ignored and
        // the future always completes with a VersionInfo built from the bundle.
        FutureResult<VersionInfo> result = new FutureResult<>();
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                // A missing "versionCode" reads as 0 and a missing "versionName" becomes "", so an
                // empty bundle yields VersionInfo(0, "").
                int versionCode = resultData.getInt("versionCode");
                String versionName = resultData.getString("versionName");
                result.setResult(new VersionInfo(versionCode, versionName == null ? "" : versionName));
            }
        };
        // Unlike the query in refreshVersionInfo, this path does not fill the serviceVersion
        // cache.
        serviceConnector.call(s -> queryVersionCall(receiver, s), t -> onGetServiceVersionError(result, t));
        return result;
    }
    public static void queryVersionCall(ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        s.getServiceVersion(receiver);
    }
    public final void onGetServiceVersionError(FutureResult<VersionInfo> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * 注册一致性服务的发现监听器。<br>
     *
     * @param serviceId         服务ID，不能为空String
     * @param discoveryListener 发现回调监听器
     * @return the FutureResult
     * @throws NullPointerException 如果{@code serviceId}或{@code discoveryListener}为{@code null}
     */
    @NonNull
    public FutureResult<Void> registerDiscoveryListener(@NonNull String serviceId,
                                                        @NonNull DiscoveryListener discoveryListener) {
        Objects.requireNonNull(serviceId);
        Objects.requireNonNull(discoveryListener);
        Log.i(TAG, "registerDiscoveryListener serviceId:%s, listener:%s", serviceId, discoveryListener);
        FutureResult<Void> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        // Chosen per call from the "device.DEVICE_INFO_V2" capability: the V2 registration when
        // allowed, otherwise the older one. Both branches wrap the listener in the same adapter
        // type, which handles both plain and V2 device callbacks.
        if (supportsDeviceInfoV2()) {
            serviceConnector.call(
                    s -> registerDiscoveryListenerV2Call(serviceId, discoveryListener, receiver, s),
                    t -> onRegisterDiscoveryV2Error(result, t));
        } else {
            serviceConnector.call(
                    s -> registerDiscoveryListenerLegacyCall(serviceId, discoveryListener, receiver, s),
                    t -> onRegisterDiscoveryError(result, t));
        }
        return result;
    }

    /**
     * A new DiscoveryListenerAdapter is built each time this runs. The binder object sent here is
     * therefore a different object from the one sent by any other register or unregister call with
     * the same listener.
     */
    public final void registerDiscoveryListenerV2Call(String serviceId, DiscoveryListener listener,
                                                      ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        s.registerDiscoveryListenerV2(binderToken, serviceId, new DiscoveryListenerAdapter(listener), receiver);
    }

    public final void onRegisterDiscoveryV2Error(FutureResult<Void> result, Exception t) {
        failWithError(t, result);
    }

    public final void registerDiscoveryListenerLegacyCall(String serviceId, DiscoveryListener listener,
                                                          ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        s.registerDiscoveryListener(binderToken, serviceId, new DiscoveryListenerAdapter(listener), receiver);
    }

    public final void onRegisterDiscoveryError(FutureResult<Void> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * 取消注册一致性服务的发现监听器。<br>
     * 请使用和{@link #registerDiscoveryListener(String, DiscoveryListener)}中相同的监听器实例取消注册。
     *
     * @param serviceId         服务ID，不能为空String。
     * @param discoveryListener 注册时使用的监听器
     * @return the FutureResult
     * @throws NullPointerException 如果{@code serviceId}或{@code discoveryListener}为{@code null}
     */
    @NonNull
    public FutureResult<Void> unregisterDiscoveryListener(@NonNull String serviceId,
                                                          @NonNull DiscoveryListener discoveryListener) {
        Objects.requireNonNull(serviceId);
        Objects.requireNonNull(discoveryListener);
        Log.i(TAG, "unregisterDiscoveryListener serviceId:%s, listener:%s", serviceId, discoveryListener);
        FutureResult<Void> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        // Uses the same capability check as registration. The two calls take the same V2 or older
        // path only if the capability answer has not changed in between.
        if (supportsDeviceInfoV2()) {
            serviceConnector.call(
                    s -> unregisterDiscoveryListenerV2Call(serviceId, discoveryListener, receiver, s),
                    t -> onUnregisterDiscoveryV2Error(result, t));
        } else {
            serviceConnector.call(
                    s -> unregisterDiscoveryListenerLegacyCall(serviceId, discoveryListener, receiver, s),
                    t -> onUnregisterDiscoveryLegacyError(result, t));
        }
        return result;
    }

    public final void unregisterDiscoveryListenerV2Call(String serviceId, DiscoveryListener listener,
                                                        ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        s.unregisterDiscoveryListenerV2(binderToken, serviceId, new DiscoveryListenerAdapter(listener), receiver);
    }

    public final void onUnregisterDiscoveryV2Error(FutureResult<Void> result, Exception t) {
        failWithError(t, result);
    }

    public final void unregisterDiscoveryListenerLegacyCall(String serviceId, DiscoveryListener listener,
                                                            ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        s.unregisterDiscoveryListener(binderToken, serviceId, new DiscoveryListenerAdapter(listener), receiver);
    }

    public final void onUnregisterDiscoveryLegacyError(FutureResult<Void> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * Asks ContinuityServiceManager on every call; nothing is cached in this class.
     */
    public final boolean supportsDeviceInfoV2() {
        return ContinuityServiceManager.getInstance(context).isAllowed("device.DEVICE_INFO_V2");
    }

    /**
     * 启动服务发现。<br>
     *
     * @param serviceId 服务ID，不能为空String
     * @param options   见{@link StartDiscoveryOptions}
     * @return the FutureResult
     * @throws NullPointerException 如果{@code serviceId}或{@code options}为{@code null}
     */
    @NonNull
    public FutureResult<DiscoveryResultData> startDiscovery(@NonNull String serviceId,
                                                            @NonNull StartDiscoveryOptions options) {
        Objects.requireNonNull(serviceId);
        Objects.requireNonNull(options);
        Log.i(TAG, "startDiscovery serviceId:%s, options:%s, version:%s", serviceId, options,
                WeltaraConfig.getVersionName());
        FutureResult<DiscoveryResultData> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        // The options object goes to the service as given; nothing here checks its fields.
        serviceConnector.call(
                s -> startDiscoveryCall(serviceId, options, receiver, s),
                t -> onStartDiscoveryError(result, t));
        return result;
    }

    public final void startDiscoveryCall(String serviceId, StartDiscoveryOptions options,
                                         ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        // Sends token, id, package, options and receiver; stopDiscovery later sends no package
        // name.
        s.startDiscovery(binderToken, serviceId, packageName, options, receiver);
    }

    public final void onStartDiscoveryError(FutureResult<DiscoveryResultData> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * 扩展版的{@link #startDiscovery(String, StartDiscoveryOptions)}。<br>
     * 服务不支持V2选项时，转换为{@link StartDiscoveryOptions}后调用原有接口。
     *
     * @param serviceId 服务ID，不能为空String
     * @param options   见{@link StartDiscoveryOptionsV2}
     * @return the FutureResult
     * @throws NullPointerException 如果{@code serviceId}或{@code options}为{@code null}
     */
    @NonNull
    public FutureResult<DiscoveryResultData> startDiscoveryV2(@NonNull String serviceId,
                                                              @NonNull StartDiscoveryOptionsV2 options) {
        Objects.requireNonNull(serviceId);
        Objects.requireNonNull(options);
        Log.i(TAG, "startDiscovery V2 serviceId:%s, options:%s, version:%s", serviceId, options,
                WeltaraConfig.getVersionName());
        FutureResult<DiscoveryResultData> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        // Only if "weltara.DISC_ADV_OPTION_V2" is allowed are V2 options sent as they are.
        // Otherwise they are converted and sent through the older startDiscovery call.
        if (ContinuityServiceManager.getInstance(context).isAllowed("weltara.DISC_ADV_OPTION_V2")) {
            // The V2 path sends the StartDiscoveryOptionsV2 object unchanged through
            // startDiscoveryV2.
            serviceConnector.call(s -> startDiscoveryV2Call(serviceId, options, receiver, s),
                    t -> onStartDiscoveryV2Error(result, t));
        } else {
            serviceConnector.call(
                    s -> startDiscoveryV2LegacyCall(serviceId, options, receiver, s),
                    t -> onStartDiscoveryV2LegacyError(result, t));
        }
        return result;
    }

    public final void startDiscoveryV2Call(String serviceId, StartDiscoveryOptionsV2 options,
                                           ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        s.startDiscoveryV2(binderToken, serviceId, packageName, options, receiver);
    }

    public final void onStartDiscoveryV2Error(FutureResult<DiscoveryResultData> result, Exception t) {
        failWithError(t, result);
    }

    public final void startDiscoveryV2LegacyCall(String serviceId, StartDiscoveryOptionsV2 options,
                                                 ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        // Converts with toStartDiscoveryOptions before calling the older startDiscovery. Anything
        // the conversion does not carry over is not sent.
        s.startDiscovery(binderToken, serviceId, packageName, options.toStartDiscoveryOptions(), receiver);
    }

    public final void onStartDiscoveryV2LegacyError(FutureResult<DiscoveryResultData> result,
                                                    Exception t) {
        failWithError(t, result);
    }

    /**
     * 停止服务发现。
     *
     * @param serviceId 服务ID，不能为空String
     * @param options   见{@link StopDiscoveryOptions}
     * @return the FutureResult
     * @throws NullPointerException 如果{@code serviceId}或{@code options}为{@code null}
     */
    @NonNull
    public FutureResult<DiscoveryResultData> stopDiscovery(@NonNull String serviceId,
                                                           @NonNull StopDiscoveryOptions options) {
        Objects.requireNonNull(serviceId);
        Objects.requireNonNull(options);
        Log.i(TAG, "stopDiscovery serviceId:%s, options:%s", serviceId, options);
        FutureResult<DiscoveryResultData> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        serviceConnector.call(
                s -> stopDiscoveryCall(serviceId, options, receiver, s),
                t -> onStopDiscoveryError(result, t));
        return result;
    }

    public final void stopDiscoveryCall(
            String serviceId, StopDiscoveryOptions options, ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        // Token, id, options and receiver only; no package name, unlike the start calls.
        s.stopDiscovery(binderToken, serviceId, options, receiver);
    }

    public final void onStopDiscoveryError(
            FutureResult<DiscoveryResultData> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * 启动广播。<br>
     *
     * @param serviceId 服务ID，不能为空String。
     * @param options   启动广播参数，见{@link StartAdvertisingOptions}。
     * @param data      广播的数据。
     * @param extend    扩展数据。
     * @return the FutureResult
     * @throws NullPointerException 如果{@code serviceId}或{@code options}为{@code null}
     */
    @NonNull
    public FutureResult<AdvertisingResultData> startAdvertising(@NonNull String serviceId,
                                                                @NonNull StartAdvertisingOptions options, @Nullable byte[] data,
                                                                @Nullable byte[] extend) {
        Objects.requireNonNull(serviceId);
        Objects.requireNonNull(options);
        // Byte arrays are logged through PrivacyLogUtil.toLogString rather than shown directly.
        // data and extend may be null and are passed on as they are.
        Log.i(TAG, "startAdvertising serviceId:%s, options:%s, data:%s, extend:%s, version:%s",
                serviceId, options, PrivacyLogUtil.toLogString(data), PrivacyLogUtil.toLogString(extend),
                WeltaraConfig.getVersionName());
        FutureResult<AdvertisingResultData> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        serviceConnector.call(
                s -> startAdvertisingCall(serviceId, options, data, extend, receiver, s),
                t -> onStartAdvertisingError(result, t));
        return result;
    }

    public final void startAdvertisingCall(String serviceId, StartAdvertisingOptions options,
                                           byte[] data, byte[] extend, ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        s.startAdvertising(binderToken, serviceId, packageName, options, data, extend, receiver);
    }

    public final void onStartAdvertisingError(
            FutureResult<AdvertisingResultData> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * 扩展版的{@link #startAdvertising(String, StartAdvertisingOptions, byte[], byte[])}。<br>
     * 服务不支持V2选项时，转换为{@link StartAdvertisingOptions}后调用原有接口。
     *
     * @param serviceId 服务ID，不能为空String。
     * @param options   启动广播参数，见{@link StartAdvertisingOptionsV2}。
     * @param data      广播的数据。
     * @param extend    扩展数据。
     * @return the FutureResult
     * @throws NullPointerException 如果{@code serviceId}或{@code options}为{@code null}
     */
    @NonNull
    public FutureResult<AdvertisingResultData> startAdvertisingV2(@NonNull String serviceId,
                                                                  @NonNull StartAdvertisingOptionsV2 options, @Nullable byte[] data, @Nullable byte[] extend) {
        Objects.requireNonNull(serviceId);
        Objects.requireNonNull(options);
        Log.i(TAG, "startAdvertising V2 serviceId:%s, options:%s, data:%s, extend:%s, version:%s",
                serviceId, options, PrivacyLogUtil.toLogString(data), PrivacyLogUtil.toLogString(extend),
                WeltaraConfig.getVersionName());
        FutureResult<AdvertisingResultData> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        // The same "weltara.DISC_ADV_OPTION_V2" capability as in startDiscoveryV2 decides between
        // sending the V2 options and converting them.
        if (ContinuityServiceManager.getInstance(context).isAllowed("weltara.DISC_ADV_OPTION_V2")) {
            serviceConnector.call(
                    s -> startAdvertisingV2Call(serviceId, options, data, extend, receiver, s),
                    t -> onStartAdvertisingV2Error(result, t));
        } else {
            serviceConnector.call(
                    s -> startAdvertisingLegacyCall(serviceId, options, data, extend, receiver, s),
                    t -> onStartAdvertisingLegacyError(result, t));
        }
        return result;
    }

    public final void startAdvertisingLegacyCall(String serviceId, StartAdvertisingOptionsV2 options,
                                                 byte[] data, byte[] extend, ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        // toStartAdvertisingOptions turns the V2 options into the older type for the
        // startAdvertising call.
        s.startAdvertising(binderToken, serviceId, packageName, options.toStartAdvertisingOptions(), data, extend, receiver);
    }

    public final void onStartAdvertisingLegacyError(
            FutureResult<AdvertisingResultData> result, Exception t) {
        failWithError(t, result);
    }

    public final void startAdvertisingV2Call(String serviceId, StartAdvertisingOptionsV2 options,
                                             byte[] data, byte[] extend, ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        s.startAdvertisingV2(binderToken, serviceId, packageName, options, data, extend, receiver);
    }

    public final void onStartAdvertisingV2Error(
            FutureResult<AdvertisingResultData> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * 停止广播。<br>
     *
     * @param serviceId 服务ID，不能为空String。
     * @param options   广播参数，见{@link StopAdvertisingOptions}。
     * @return the FutureResult
     * @throws NullPointerException 如果{@code serviceId}或{@code options}为{@code null}
     */
    @NonNull
    public FutureResult<AdvertisingResultData> stopAdvertising(@NonNull String serviceId,
                                                               @NonNull StopAdvertisingOptions options) {
        Objects.requireNonNull(serviceId);
        Objects.requireNonNull(options);
        Log.i(TAG, "stopAdvertising serviceId:%s, options:%s, version:%s", serviceId, options,
                WeltaraConfig.getVersionName());
        FutureResult<AdvertisingResultData> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        serviceConnector.call(
                s -> stopAdvertisingCall(serviceId, options, receiver, s),
                t -> onStopAdvertisingError(result, t));
        return result;
    }

    public final void stopAdvertisingCall(
            String serviceId, StopAdvertisingOptions options, ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        // Unlike stopDiscovery, this stop call includes the package name.
        s.stopAdvertising(binderToken, serviceId, packageName, options, receiver);
    }

    public final void onStopAdvertisingError(
            FutureResult<AdvertisingResultData> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * 请求与对端建立通信通道。<br>
     *
     * @param deviceId           对端设备ID，不能为空String
     * @param serviceId          服务ID，不能为空String
     * @param options            见{@link ClientConnectionOptions}
     * @param connectionListener 连接状态监听器
     * @return the FutureResult
     * @throws NullPointerException 如果{@code deviceId}或{@code serviceId}或{@code options}或{@code connectionListener}为{@code null}
     */
    @NonNull
    public FutureResult<RequestConnectionResultData> requestConnection(@NonNull String deviceId,
                                                                       @NonNull String serviceId, @NonNull ClientConnectionOptions options,
                                                                       @NonNull ConnectionListener connectionListener) {
        Objects.requireNonNull(deviceId);
        Objects.requireNonNull(serviceId);
        Objects.requireNonNull(options);
        Objects.requireNonNull(connectionListener);
        Log.i(TAG, "requestConnection deviceId:%s, serviceId:%s, options:%s", deviceId, serviceId, options);
        FutureResult<RequestConnectionResultData> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        // The listener is wrapped only when the connector runs the lambda, inside
        // requestConnectionCall.
        serviceConnector.call(
                s -> requestConnectionCall(
                        deviceId, serviceId, options, connectionListener, receiver, s),
                t -> onRequestConnectionError(result, t));
        return result;
    }

    public final void requestConnectionCall(String deviceId, String serviceId, ClientConnectionOptions options,
                                            ConnectionListener connectionListener, ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        // No binder token is sent. The call carries the device id and package name, and the
        // listener goes over as a new ClientConnectionListenerAdapter.
        s.requestConnection(deviceId, serviceId, packageName, options, new ClientConnectionListenerAdapter(connectionListener), receiver);
    }

    public final void onRequestConnectionError(
            FutureResult<RequestConnectionResultData> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * 根据地址请求与对端建立通信通道。<br>
     *
     * @param address            对端地址，不可为空。
     * @param serviceId          服务ID，不可为空。
     * @param options            连接参数，不可为空。
     * @param connectionListener 连接状态监听器，不可为空。
     * @return the FutureResult
     * @throws NullPointerException 如果{@code address}或{@code serviceId}或{@code options}或{@code connectionListener}为{@code null}
     */
    @NonNull
    public FutureResult<RequestConnectionResultData> requestConnectionByAddress(
            @NonNull LinkAddress address, @NonNull String serviceId, @NonNull ClientConnectionOptions options,
            @NonNull ConnectionListener connectionListener) {
        Objects.requireNonNull(address);
        Objects.requireNonNull(serviceId);
        Objects.requireNonNull(options);
        Objects.requireNonNull(connectionListener);
        Log.i(TAG, "requestConnection address:%s, serviceId:%s, options:%s",
                address.toString(), serviceId, options);
        FutureResult<RequestConnectionResultData> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        serviceConnector.call(
                s -> requestConnectionByAddressCall(
                        address, serviceId, options, connectionListener, receiver, s),
                t -> onRequestConnectionByAddressError(result, t));
        return result;
    }

    public static void requestConnectionByAddressCall(LinkAddress address, String serviceId, ClientConnectionOptions options,
                                                      ConnectionListener connectionListener, ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        // Sends neither token nor package name. The LinkAddress object names the peer, and the
        // listener is wrapped in a new ClientConnectionListenerAdapter.
        s.requestConnectionByAddress(address, serviceId, options, new ClientConnectionListenerAdapter(connectionListener), receiver);
    }

    public final void onRequestConnectionByAddressError(
            FutureResult<RequestConnectionResultData> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * 确认对端的连接请求。<br>
     *
     * @param connectionId 连接ID，不能为空String
     * @param accept       是否接受该连接请求
     * @param data         附带的数据，可为{@code null}
     * @return the FutureResult
     * @throws NullPointerException 如果{@code connectionId}为{@code null}
     */
    @NonNull
    public FutureResult<Void> confirmConnection(@NonNull String connectionId, int accept,
                                                @Nullable byte[] data) {
        Objects.requireNonNull(connectionId);
        // accept is an int passed to the service unchanged; no range check happens here.
        Log.i(TAG, "confirmConnection connectionId:%s, accept:%s", connectionId, accept);
        FutureResult<Void> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        serviceConnector.call(s -> confirmConnectionCall(connectionId, accept, data, receiver, s),
                t -> onConfirmConnectionError(result, t));
        return result;
    }


    public static void confirmConnectionCall(String connectionId, int accept, byte[] data,
                                             ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        // data may be null and is forwarded as it is.
        s.confirmConnection(connectionId, accept, data, receiver);
    }

    public final void onConfirmConnectionError(FutureResult<Void> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * 发送消息到通信通道对端。<br>
     *
     * @param connectionId 连接ID，不能为空String
     * @param payload      发送的消息，不能为空byte[]
     * @param options      见{@link PayloadOptions}，可为{@code null}
     * @return the FutureResult
     * @throws NullPointerException 如果{@code connectionId}或{@code payload}为{@code null}
     */
    @NonNull
    public FutureResult<Void> sendPayload(
            @NonNull String connectionId, @NonNull byte[] payload, @Nullable PayloadOptions options) {
        Objects.requireNonNull(connectionId);
        Objects.requireNonNull(payload);
        // The payload is logged through PrivacyLogUtil.toLogString. options may be null and is
        // forwarded unchanged.
        Log.i(TAG, "sendPayload connectionId:%s, data:%s", connectionId,
                PrivacyLogUtil.toLogString(payload));
        FutureResult<Void> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        serviceConnector.call(s -> sendPayloadCall(connectionId, payload, options, receiver, s),
                t -> onSendPayloadError(result, t));
        return result;
    }

    public static void sendPayloadCall(String connectionId, byte[] bytes, PayloadOptions options,
                                       ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        s.sendPayload(connectionId, bytes, options, receiver);
    }

    public final void onSendPayloadError(FutureResult<Void> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * 断开通信通道。
     *
     * @param connectionId 连接ID，不能为空String
     * @return the FutureResult
     * @throws NullPointerException 如果{@code connectionId}为{@code null}
     */
    @NonNull
    public FutureResult<Void> disconnect(@NonNull String connectionId) {
        Objects.requireNonNull(connectionId);
        Log.i(TAG, "disconnect connectionId:%s", connectionId);
        FutureResult<Void> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        serviceConnector.call(s -> disconnectCall(connectionId, receiver, s),
                t -> onDisconnectError(result, t));
        return result;
    }

    public static void disconnectCall(String connectionId, ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        // Only the connection id and receiver go to the service.
        s.disconnect(connectionId, receiver);
    }

    public final void onDisconnectError(FutureResult<Void> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * 更新心跳。<br>
     *
     * @param connectionId 更新心跳对应的连接ID，不能为空
     * @return the FutureResult
     * @throws NullPointerException 如果{@code connectionId}为{@code null}
     */
    @NonNull
    public FutureResult<Void> refreshHeartbeat(@NonNull String connectionId) {
        Objects.requireNonNull(connectionId);
        Log.i(TAG, "refreshHeartbeat connectionId:%s", connectionId);
        FutureResult<Void> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        serviceConnector.call(s -> refreshHeartbeatCall(connectionId, receiver, s),
                t -> onRefreshHeartbeatError(result, t));
        return result;
    }

    public static void refreshHeartbeatCall(String connectionId, ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        // Keyed by connection id alone; no token or package name is sent.
        s.refreshHeartbeat(connectionId, receiver);
    }

    public final void onRefreshHeartbeatError(FutureResult<Void> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * 配置连接超时时间。<br>
     *
     * @param mediumType 连接类型
     * @param interval   超时时间
     * @return the FutureResult
     */
    @NonNull
    public FutureResult<Void> setConnectionTimeout(int mediumType, long interval) {
        // No argument checks or logging here: mediumType and interval reach the service unchanged
        // together with the token, so, for example, a negative interval is not rejected on this
        // side.
        FutureResult<Void> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        serviceConnector.call(s -> setConnectionTimeoutCall(mediumType, interval, receiver, s),
                t -> onSetConnectionTimeoutError(result, t));
        return result;
    }

    public final void setConnectionTimeoutCall(int mediumType, long interval, ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        s.setConnectionTimeout(binderToken, mediumType, interval, receiver);
    }

    public final void onSetConnectionTimeoutError(FutureResult<Void> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * 配置心跳周期。<br>
     *
     * @param mediumType 连接类型
     * @param interval   心跳周期
     * @return the FutureResult
     */
    @NonNull
    public FutureResult<Void> setHeartbeatInterval(int mediumType, long interval) {
        // Same shape as setConnectionTimeout: unchecked values plus the token.
        FutureResult<Void> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        serviceConnector.call(s -> setHeartbeatIntervalCall(mediumType, interval, receiver, s),
                t -> onSetHeartbeatIntervalError(result, t));
        return result;
    }

    public final void setHeartbeatIntervalCall(int mediumType, long interval, ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        s.setHeartbeatInterval(binderToken, mediumType, interval, receiver);
    }

    public final void onSetHeartbeatIntervalError(FutureResult<Void> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * 设置心跳模式。<br>
     *
     * @param connectionId 目标连接ID，不能为空String。
     * @param mode         心跳模式。
     * @return the FutureResult
     * @throws NullPointerException 如果{@code connectionId}为{@code null}或{@code mode}为{@code null}
     */
    @NonNull
    public FutureResult<Void> setHeartbeatMode(@NonNull String connectionId, @NonNull HeartbeatMode mode) {
        Objects.requireNonNull(connectionId);
        Objects.requireNonNull(mode);
        // Only mode.getType() is logged and later sent; the HeartbeatMode object itself is never
        // passed to the service.
        Log.i(TAG, "setHeartbeatMode connectionId:%s, heartbeatMode:%s", connectionId, mode.getType());

        FutureResult<Void> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        serviceConnector.call(s -> setHeartbeatModeCall(connectionId, mode, receiver, s),
                t -> onSetHeartbeatModeError(result, t));
        return result;
    }

    public static void setHeartbeatModeCall(String connectionId, HeartbeatMode mode,
                                            ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        s.setHeartbeatMode(connectionId, mode.getType(), receiver);
    }

    public final void onSetHeartbeatModeError(FutureResult<Void> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * 注册服务端连接请求监听器。<br>
     *
     * @param serviceId          服务ID，不能为空String
     * @param options            连接选项
     * @param connectionListener 服务端连接监听器，不能为空
     * @return the FutureResult
     * @throws NullPointerException 如果{@code serviceId}或{@code options}或{@code connectionListener}为{@code null}
     */
    @NonNull
    public FutureResult<Void> registerConnectionListener(@NonNull String serviceId,
                                                         @NonNull ServerConnectionOptions options,
                                                         @NonNull WeltaraListener connectionListener) {
        Objects.requireNonNull(serviceId);
        Objects.requireNonNull(options);
        Objects.requireNonNull(connectionListener);
        Log.i(TAG, "registerConnectionListener serviceId:%s, options:%s", serviceId, options);
        FutureResult<Void> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        serviceConnector.call(s -> registerConnectionListenerCall(
                serviceId, options, connectionListener, receiver, s),
                t -> onRegisterConnectionListenerError(result, t));
        return result;
    }

    public final void registerConnectionListenerCall(String serviceId, ServerConnectionOptions options,
                                                     WeltaraListener connectionListener, ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        // The WeltaraListener is wrapped in a new ServerConnectionListenerAdapter on each call,
        // and unregisterConnectionListenerCall wraps it in another one.
        s.registerConnectionListener(binderToken, serviceId, packageName, options, new ServerConnectionListenerAdapter(connectionListener), receiver);
    }

    public final void onRegisterConnectionListenerError(FutureResult<Void> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * 取消注册服务端连接请求监听器。<br>
     * 相关使用说明请参见{@link #registerConnectionListener(String, ServerConnectionOptions, WeltaraListener)}。
     *
     * @param serviceId          服务ID，不能为空String
     * @param connectionListener 注册时使用的监听器，不能为空
     * @return the FutureResult
     * @throws NullPointerException 如果{@code serviceId}或{@code connectionListener}为{@code null}
     */
    @NonNull
    public FutureResult<Void> unregisterConnectionListener(@NonNull String serviceId,
                                                           @NonNull WeltaraListener connectionListener) {
        Objects.requireNonNull(serviceId);
        Objects.requireNonNull(connectionListener);
        Log.i(TAG, "unregisterConnectionListener serviceId:%s", serviceId);
        FutureResult<Void> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        serviceConnector.call(s -> unregisterConnectionListenerCall(
                serviceId, connectionListener, receiver, s),
                t -> onUnregisterConnectionListenerError(result, t));
        return result;
    }

    public final void unregisterConnectionListenerCall(String serviceId, WeltaraListener connectionListener,
                                                       ResultReceiver receiver, WeltaRaService s) throws Exception {
        s.unregisterConnectionListener(binderToken, serviceId, new ServerConnectionListenerAdapter(connectionListener), receiver);
    }

    public final void onUnregisterConnectionListenerError(FutureResult<Void> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * 服务端启动连接管理服务。<br>
     *
     * @param serviceId  服务ID，不能为空String
     * @param mediumType 连接类型
     * @return the FutureResult
     * @throws NullPointerException 如果{@code serviceId}为{@code null}
     */
    @NonNull
    public FutureResult<Void> startConnectionServer(@NonNull String serviceId, int mediumType) {
        Objects.requireNonNull(serviceId);
        Log.i(TAG, "startConnectionServer serviceId:%s, mediumType:%s", serviceId, mediumType);
        FutureResult<Void> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        serviceConnector.call(s -> startConnectionServerCall(serviceId, mediumType, receiver, s),
                t -> onStartConnectionServerError(result, t));
        return result;
    }

    public final void startConnectionServerCall(String serviceId, int mediumType, ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        // mediumType is forwarded unchanged with the token and service id.
        s.startConnectionServer(binderToken, serviceId, mediumType, receiver);
    }

    public final void onStartConnectionServerError(FutureResult<Void> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * 服务端停止连接管理服务。<br>
     *
     * @param serviceId  服务ID，不能为空String
     * @param mediumType 连接类型
     * @return the FutureResult
     * @throws NullPointerException 如果{@code serviceId}为{@code null}
     */
    @NonNull
    public FutureResult<Void> stopConnectionServer(@NonNull String serviceId, int mediumType) {
        Objects.requireNonNull(serviceId);
        Log.i(TAG, "stopConnectionServer serviceId:%s, mediumType:%s", serviceId, mediumType);
        FutureResult<Void> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        serviceConnector.call(s -> stopConnectionServerCall(serviceId, mediumType, receiver, s),
                t -> onStopConnectionServerError(result, t));
        return result;
    }

    public final void stopConnectionServerCall(String serviceId, int mediumType, ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        // Mirrors startConnectionServerCall with the same token, id and medium arguments.
        s.stopConnectionServer(binderToken, serviceId, mediumType, receiver);
    }

    public final void onStopConnectionServerError(FutureResult<Void> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * 注册Payload接收监听器。<br>
     *
     * @param serviceId       服务ID，不能为空String
     * @param payloadListener payload接收监听器，不能为空
     * @return the FutureResult
     * @throws NullPointerException 如果{@code serviceId}或{@code payloadListener}为{@code null}
     */
    @NonNull
    public FutureResult<Void> registerPayloadListener(@NonNull String serviceId,
                                                      @NonNull PayloadListener payloadListener) {
        Objects.requireNonNull(serviceId);
        Objects.requireNonNull(payloadListener);
        Log.i(TAG, "registerPayloadListener serviceId:%s", serviceId);
        FutureResult<Void> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        serviceConnector.call(s -> registerPayloadCall(serviceId, payloadListener, receiver, s),
                t -> onRegisterPayloadError(result, t));
        return result;
    }

    public final void registerPayloadCall(String serviceId,
                                          PayloadListener payloadListener, ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        // Payload delivery goes through a new PayloadListenerAdapter, which passes each received
        // payload to the listener via its execute method.
        s.registerPayloadListener(binderToken, serviceId, new PayloadListenerAdapter(payloadListener), receiver);
    }

    public final void onRegisterPayloadError(FutureResult<Void> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * 取消注册Payload接收监听器。<br>
     *
     * @param serviceId       服务ID，不能为空String
     * @param payloadListener 注册时使用的监听器，不能为空
     * @return the FutureResult
     * @throws NullPointerException 如果{@code serviceId}或{@code payloadListener}为{@code null}
     */
    @NonNull
    public FutureResult<Void> unregisterPayloadListener(@NonNull String serviceId,
                                                        @NonNull PayloadListener payloadListener) {
        Objects.requireNonNull(serviceId);
        Objects.requireNonNull(payloadListener);
        Log.i(TAG, "unregisterPayloadListener serviceId:%s", serviceId);
        FutureResult<Void> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        serviceConnector.call(s -> unregisterPayloadCall(serviceId, payloadListener, receiver, s),
                t -> onUnregisterPayloadError(result, t));
        return result;
    }

    public final void unregisterPayloadCall(String serviceId,
                                            PayloadListener payloadListener, ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        // Unregistration wraps the listener in another new adapter, just as registration does.
        s.unregisterPayloadListener(binderToken, serviceId, new PayloadListenerAdapter(payloadListener), receiver);
    }

    public final void onUnregisterPayloadError(FutureResult<Void> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * 上报事件。
     *
     * <p>服务不支持SDK上报时直接返回。
     *
     * @param eventName 事件名。
     * @param bundle    携带信息。
     * @throws NullPointerException 如果{@code eventName}或{@code bundle}为{@code null}
     */
    public void reportTrack(@NonNull String eventName, @NonNull Bundle bundle) {
        Objects.requireNonNull(eventName);
        Objects.requireNonNull(bundle);
        Log.d(TAG, "report track, eventName = %s", eventName);
        // Capability gate: without "report.SUPPORT_SDK_REPORT", the event is dropped after an
        // error log and the caller gets no signal.
        if (!ContinuityServiceManager.getInstance(context).isAllowed("report.SUPPORT_SDK_REPORT")) {
            Log.e(TAG, "not support sdk report");
            return;
        }
        // Uses submit rather than call, so there is no receiver or FutureResult for the caller to
        // wait on, and this code supplies no error handler.
        serviceConnector.submit(s -> reportTrackCall(eventName, bundle, s));
    }

    public static void reportTrackCall(
            String eventName, Bundle bundle, WeltaRaService s) throws Exception {
        // Forwards the name and bundle unchanged; nothing comes back to the caller.
        s.reportTrack(eventName, bundle);
    }

    /**
     * 注册事件监听器。<br>
     * 服务不支持事件接口时，结果以错误码-1返回。
     *
     * @param filter   事件过滤器
     * @param listener 事件监听器，不能为空
     * @return the FutureResult
     * @throws NullPointerException 如果{@code listener}为{@code null}
     */
    @NonNull
    public FutureResult<Void> registerEventListener(@NonNull IntentFilter filter,
                                                    @NonNull EventListener listener) {
        // Only the listener is null-checked; filter goes to the service without a check.
        Objects.requireNonNull(listener);
        Log.i(TAG, "registerEventListener filter:%s, listener=%s", filter, listener);
        FutureResult<Void> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        // With the "event" capability, the filter and listener go to the service. Without it, the
        // future fails with code -1 and "not support".
        if (supportsEventApi()) {
            serviceConnector.call(
                    s -> registerEventCall(filter, listener, receiver, s),
                    t -> onRegisterEventError(result, t));
        } else {
            // The rejection still goes through serviceConnector.submit, so the error is set only
            // when the connector runs the task.
            serviceConnector.submit(s -> rejectRegisterEvent(result, s));
        }
        return result;
    }

    public static void rejectRegisterEvent(FutureResult<Void> result, WeltaRaService s)
            throws Exception {
        // Ignores s and only completes the future with code -1 and "not support".
        result.setError(-1, "not support");
    }

    public final void registerEventCall(IntentFilter filter, EventListener listener,
                                        ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        // The EventListener is sent directly, without an adapter, unlike the discovery, connection
        // and payload listeners.
        s.registerEventListener(binderToken, filter, listener, receiver);
    }

    public final void onRegisterEventError(FutureResult<Void> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * 取消注册事件监听器。<br>
     *
     * @param listener 注册时使用的监听器，不能为空
     * @return the FutureResult
     * @throws NullPointerException 如果{@code listener}为{@code null}
     */
    @NonNull
    public FutureResult<Void> unregisterEventListener(@NonNull EventListener listener) {
        Objects.requireNonNull(listener);
        Log.i(TAG, "unregisterEventListener listener=%s", listener);
        FutureResult<Void> result = new FutureResult<>();
        ResultReceiver receiver = createResultReceiver(result);
        if (supportsEventApi()) {
            serviceConnector.call(
                    s -> unregisterEventCall(listener, receiver, s),
                    t -> onUnregisterEventError(result, t));
        } else {
            serviceConnector.submit(s -> rejectUnregisterEvent(result, s));
        }
        return result;
    }

    public static void rejectUnregisterEvent(FutureResult<Void> result, WeltaRaService s)
            throws Exception {
        result.setError(-1, "not support");
    }

    public final void unregisterEventCall(EventListener listener, ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        // The listener is sent directly, matching registerEventCall.
        s.unregisterEventListener(binderToken, listener, receiver);
    }

    public final void onUnregisterEventError(FutureResult<Void> result, Exception t) {
        failWithError(t, result);
    }

    /**
     * Asked on every call, so registration and unregistration each decide independently.
     */
    public final boolean supportsEventApi() {
        return ContinuityServiceManager.getInstance(context).isAllowed("event");
    }

    /**
     * 调试模式下输出SDK与服务的版本信息，服务版本首次查询后缓存。
     */
    public final void refreshVersionInfo() {
        // Does nothing unless debug logging is on. Its caller is the receiver from
        // createResultReceiver, after each failed reply.
        if (!Log.isDebug()) {
            return;
        }

        Log.i(TAG, "sdk versionCode:%s, versionName:%s",
                WeltaraConfig.getVersionCode(context), WeltaraConfig.getVersionName());
        // Copies the cache under the lock, then logs outside it, so logging does not hold this
        // object's monitor.
        VersionInfo cachedServiceVersion;
        synchronized (this) {
            cachedServiceVersion = serviceVersion;
        }
        // When a version is cached, it is logged and the query is skipped. Failures that arrive
        // before the first answer each start their own query; later ones reuse the cached answer.
        if (cachedServiceVersion != null) {
            Log.i(TAG, String.format("service versionCode:%s, versionName:%s",
                    cachedServiceVersion.getVersionCode(),
                    cachedServiceVersion.getVersionName()));
            return;
        }

        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                // Same defaults as getServiceVersion: a missing code reads as 0. A null name is
                // logged as null but stored as "".
                int versionCode = resultData.getInt("versionCode");
                String versionName = resultData.getString("versionName");
                Log.i(TAG, String.format("service versionCode:%s, versionName:%s",
                        versionCode, versionName));
                synchronized (WeltaRaManager.this) {
                    serviceVersion = new VersionInfo(versionCode,
                            versionName == null ? "" : versionName);
                }
            }
        };
        // Failures go to ignoreVersionError, so the cache stays null and the next failure in debug
        // mode tries again.
        serviceConnector.call(s -> queryVersionForLogCall(receiver, s),
                WeltaRaManager::ignoreVersionError);
    }

    public static void queryVersionForLogCall(ResultReceiver receiver, WeltaRaService s)
            throws Exception {
        s.getServiceVersion(receiver);
    }

    /**
     * Empty body: a failed version query only means the service version is neither logged nor
     * cached.
     */
    public static void ignoreVersionError(Exception t) {
    }

    /**
     * Binder stub handed to the service for discovery callbacks. Each callback logs, then hands a
     * lambda to discoveryListener.execute instead of calling the app method directly; the dispatch
     * methods make the matching app call.
     */
    public static class DiscoveryListenerAdapter extends IDiscoveryListener.Stub {
        @NonNull
        public final DiscoveryListener discoveryListener;

        public DiscoveryListenerAdapter(@NonNull DiscoveryListener discoveryListener) {
            this.discoveryListener = discoveryListener;
        }

        @Override
        public boolean isFeatureSupported(String feature) {
            // A null feature counts as unsupported; otherwise membership in FeatureRegistry's
            // default feature set answers the service's query.
            if (feature == null) {
                return false;
            }
            return FeatureRegistry.getDefaultFeatures().contains(feature);
        }

        @Override
        public void onDeviceFound(@NonNull String serviceId, @NonNull DeviceInfo deviceInfo) {
            Log.i(TAG, "IDiscoveryListener.onDeviceFound serviceId:%s, info:%s",
                    serviceId, deviceInfo);
            // onDeviceFound reaches the app as onDeviceAdded.
            discoveryListener.execute(() -> dispatchDeviceFound(serviceId, deviceInfo));
        }

        public final void dispatchDeviceFound(String serviceId, DeviceInfo deviceInfo) {
            discoveryListener.onDeviceAdded(serviceId, deviceInfo);
        }

        @Override
        public void onDeviceLost(@NonNull String serviceId, @NonNull DeviceInfo deviceInfo) {
            Log.i(TAG, "IDiscoveryListener.onDeviceLost serviceId:%s, info:%s",
                    serviceId, deviceInfo);
            // onDeviceLost reaches the app under the same name, onDeviceLost.
            discoveryListener.execute(() -> dispatchDeviceLost(serviceId, deviceInfo));
        }

        public final void dispatchDeviceLost(String serviceId, DeviceInfo deviceInfo) {
            discoveryListener.onDeviceLost(serviceId, deviceInfo);
        }

        @Override
        public void onDeviceInfoChanged(@NonNull String serviceId, int changeMask,
                                        @NonNull DeviceInfo deviceInfo) {
            Log.i(TAG, "IDiscoveryListener.onDeviceInfoChanged serviceId:%s, changeMask:%s, info:%s",
                    serviceId, changeMask, deviceInfo);
            discoveryListener.execute(
                    () -> dispatchDeviceInfoChanged(serviceId, changeMask, deviceInfo));
        }

        /**
         * changeMask is logged by the callback but not forwarded, so onDeviceUpdated receives only
         * the service id and device info.
         */
        public final void dispatchDeviceInfoChanged(String serviceId, int changeMask, DeviceInfo deviceInfo) {
            discoveryListener.onDeviceUpdated(serviceId, deviceInfo);
        }

        @Override
        public void onDeviceFoundV2(@NonNull String serviceId, @NonNull DeviceInfoV2 deviceInfo) {
            Log.i(TAG, "IDiscoveryListener.onDeviceFoundV2 serviceId:%s, info:%s",
                    serviceId, deviceInfo);
            // The V2 callbacks map to the app's V2 methods: found becomes onDeviceAddedV2 and lost
            // becomes onDeviceLostV2.
            discoveryListener.execute(() -> dispatchDeviceFoundV2(serviceId, deviceInfo));
        }

        public final void dispatchDeviceFoundV2(String serviceId, DeviceInfoV2 deviceInfo) {
            discoveryListener.onDeviceAddedV2(serviceId, deviceInfo);
        }

        @Override
        public void onDeviceLostV2(@NonNull String serviceId, @NonNull DeviceInfoV2 deviceInfo) {
            Log.i(TAG, "IDiscoveryListener.onDeviceLostV2 serviceId:%s, info:%s",
                    serviceId, deviceInfo);
            discoveryListener.execute(
                    () -> dispatchDeviceLostV2(serviceId, deviceInfo));
        }

        public final void dispatchDeviceLostV2(String serviceId, DeviceInfoV2 deviceInfo) {
            discoveryListener.onDeviceLostV2(serviceId, deviceInfo);
        }

        @Override
        public void onDeviceInfoChangedV2(@NonNull String serviceId, int changeMask,
                                          @NonNull DeviceInfoV2 deviceInfo) {
            Log.i(TAG, "IDiscoveryListener.onDeviceInfoChangedV2 serviceId:%s, changeMask:%s, info:%s",
                    serviceId, changeMask, deviceInfo);
            discoveryListener.execute(
                    () -> dispatchDeviceInfoChangedV2(serviceId, changeMask, deviceInfo));
        }

        /**
         * As with the plain variant, changeMask is dropped and onDeviceUpdatedV2 gets only the id
         * and info.
         */
        public final void dispatchDeviceInfoChangedV2(String serviceId, int changeMask, DeviceInfoV2 deviceInfo) {
            discoveryListener.onDeviceUpdatedV2(serviceId, deviceInfo);
        }

        @Override
        public void onDevicePositionChanged(@NonNull String serviceId, @NonNull String deviceId,
                                            @NonNull DevicePositionInfo devicePositionInfo) {
            Log.i(TAG, "IDiscoveryListener.onDevicePositionChanged serviceId:%s, deviceId:%s, info: %s",
                    serviceId, deviceId,
                    devicePositionInfo.toString());
            discoveryListener.execute(
                    () -> dispatchDevicePositionChanged(serviceId, deviceId, devicePositionInfo));
        }

        public final void dispatchDevicePositionChanged(String serviceId, String deviceId, DevicePositionInfo devicePositionInfo) {
            // Forwarded as onPositionChanged, with the device id kept.
            discoveryListener.onPositionChanged(serviceId, deviceId, devicePositionInfo);
        }

        @Override
        public void onReceiveData(@NonNull String serviceId, @NonNull String deviceId,
                                  @NonNull DiscoveryData discoveryData) {
            Log.i(TAG, "IDiscoveryListener.onReceiveData serviceId:%s, deviceId:%s, discoveryData:%s",
                    serviceId, deviceId,
                    discoveryData);
            discoveryListener.execute(
                    () -> dispatchDiscoveryData(serviceId, deviceId, discoveryData));
        }

        public final void dispatchDiscoveryData(String serviceId, String deviceId, DiscoveryData discoveryData) {
            // onReceiveData reaches the app as onDiscoveryData.
            discoveryListener.onDiscoveryData(serviceId, deviceId, discoveryData);
        }
    }

    /**
     * Wraps a ConnectionListener for client-side callbacks; both requestConnection variants send
     * it. Every callback is logged, then run through clientListener.execute.
     */
    public static class ClientConnectionListenerAdapter extends ClientConnectionListener.Stub {
        @NonNull
        public final ConnectionListener clientListener;

        public ClientConnectionListenerAdapter(@NonNull ConnectionListener clientListener) {
            this.clientListener = clientListener;
        }

        @Override
        public void onUserConnected(@NonNull String deviceId,
                                    @NonNull String serviceId,
                                    @NonNull String connectionId,
                                    int errorCode,
                                    @Nullable ConnectionUserInfo errorMessage) {
            Log.i(TAG, "IClientConnectionListener.onUserConnected "
                            + "deviceId:%s, serviceId:%s, connectionId:%s, errorCode:%s, errorMessage:%s",
                    deviceId, serviceId, connectionId, errorCode, errorMessage);
            // onUserConnected goes through dispatchConnectFailed, which calls the listener's
            // onUserConnected with the same five arguments. errorMessage here is a
            // ConnectionUserInfo and may be null.
            clientListener.execute(() -> dispatchConnectFailed(
                    deviceId, serviceId, connectionId, errorCode, errorMessage));
        }

        @Override
        public void onConnectionUpdated(@NonNull String deviceId,
                                      @NonNull String serviceId,
                                      @NonNull ConnectionInfo connectionInfo) {
            Log.i(TAG, "IClientConnectionListener.onConnectionUpdated deviceId:%s, serviceId:%s, info:%s",
                    deviceId, serviceId, connectionInfo);
            // onConnectionUpdated reaches the app as onConnectionChanged, through
            // dispatchConfirmRequired.
            clientListener.execute(() -> dispatchConfirmRequired(deviceId, serviceId, connectionInfo));
        }

        @Override
        public void onConnected(@NonNull String deviceId,
                                @NonNull String serviceId,
                                @NonNull ConnectionInfo connectionInfo) {
            Log.i(TAG, "IClientConnectionListener.onConnected deviceId:%s, serviceId:%s, info:%s",
                    deviceId, serviceId, connectionInfo);
            // onConnected and onDisconnected keep their names on the app side.
            clientListener.execute(() -> dispatchConnected(deviceId, serviceId, connectionInfo));
        }

        @Override
        public void onDisconnected(@NonNull String deviceId,
                                   @NonNull String serviceId,
                                   @NonNull DisconnectionInfo disconnectReason) {
            Log.i(TAG, "IClientConnectionListener.onDisconnected deviceId:%s, serviceId:%s, info:%s",
                    deviceId, serviceId, disconnectReason);
            clientListener.execute(() -> dispatchDisconnected(deviceId, serviceId, disconnectReason));
        }

        public final void dispatchConnectFailed(String deviceId, String serviceId,
                                                String connectionId, int errorCode, ConnectionUserInfo errorMessage) {
            clientListener.onUserConnected(deviceId, serviceId, connectionId, errorCode, errorMessage);

        }

        public final void dispatchConfirmRequired(String deviceId, String serviceId,
                                                  ConnectionInfo connectionInfo) {
            clientListener.onConnectionChanged(deviceId, serviceId, connectionInfo);
        }

        public final void dispatchConnected(String deviceId, String serviceId,
                                            ConnectionInfo connectionInfo) {
            clientListener.onConnected(deviceId, serviceId, connectionInfo);
        }

        public final void dispatchDisconnected(String deviceId, String serviceId,
                                               DisconnectionInfo disconnectReason) {
            clientListener.onDisconnected(deviceId, serviceId, disconnectReason);
        }
    }

    /**
     * Wraps a PayloadListener. Received bytes are logged through PrivacyLogUtil, then delivered
     * via payloadListener.execute as the same array reference.
     */
    public static class PayloadListenerAdapter extends IPayloadListener.Stub {
        @NonNull
        public final PayloadListener payloadListener;

        public PayloadListenerAdapter(@NonNull PayloadListener payloadListener) {
            this.payloadListener = payloadListener;
        }

        @Override
        public void onReceivePayload(@NonNull String connectionId, @NonNull byte[] payload) {
            Log.i(TAG, "IPayloadListener.onReceivePayload connectionId:%s, data:%s", connectionId,
                    PrivacyLogUtil.toLogString(payload));
            payloadListener.execute(() -> dispatchPayloadReceived(connectionId, payload));
        }

        public final void dispatchPayloadReceived(String connectionId, byte[] payload) {
            payloadListener.onReceivePayload(connectionId, payload);
        }
    }

    /**
     * Server-side counterpart of the client adapter that adds onServerStatusChanged.
     * onConnectionChanged is dispatched through dispatchConfirmRequired and onUserConnected
     * through dispatchConnectFailed, each reaching the app method of the same name.
     */
    public static class ServerConnectionListenerAdapter extends
            IServerConnectionListener.ServerConnectionListenerStub {
        @NonNull
        public final WeltaraListener connectionListener;

        public ServerConnectionListenerAdapter(@NonNull WeltaraListener connectionListener) {
            this.connectionListener = connectionListener;
        }


        @Override
        public void onServerStatusChanged(@NonNull String serviceId, int mediumType, int status) {
            Log.i(TAG, "IServerConnectionListener.onServerStatusChanged "
                    + "serviceId:%s, mediumType:%s, status:%s", serviceId, mediumType, status);
            // serviceId, mediumType and status are forwarded unchanged.
            connectionListener
                    .execute(() -> dispatchServerStatusChanged(serviceId, mediumType, status));
        }

        @Override
        public void onUserConnected(@NonNull String deviceId,
                                    @NonNull String serviceId,
                                    @NonNull String connectionId,
                                    int errorCode,
                                    @NonNull ConnectionUserInfo connectionInfo) {
            Log.i(TAG, "IServerConnectionListener.onUserConnected "
                            + "deviceId:%s, serviceId:%s, connectionId:%s, errorCode:%s, userInfo:%s",
                    deviceId, serviceId, connectionId, errorCode, connectionInfo);
            // Here the ConnectionUserInfo is annotated non-null, unlike in the client adapter, and
            // it is passed through as errorMessage.
            connectionListener.execute(() -> dispatchConnectFailed(
                    deviceId, serviceId, connectionId, errorCode, connectionInfo));
        }

        @Override
        public void onConnectionChanged(@NonNull String deviceId,
                                      @NonNull String serviceId,
                                      @NonNull ConnectionInfo connectionInfo) {
            Log.i(TAG, "IServerConnectionListener.onConnectionChanged deviceId:%s, serviceId:%s, info:%s",
                    deviceId, serviceId, connectionInfo);
            connectionListener.execute(() -> dispatchConfirmRequired(deviceId, serviceId, connectionInfo));
        }

        @Override
        public void onConnected(@NonNull String deviceId,
                                @NonNull String serviceId,
                                @NonNull ConnectionInfo connectionInfo) {
            Log.i(TAG, "IServerConnectionListener.onConnected deviceId:%s, serviceId:%s, info:%s",
                    deviceId, serviceId, connectionInfo);
            connectionListener.execute(() -> dispatchConnected(deviceId, serviceId, connectionInfo));
        }

        @Override
        public void onDisconnected(@NonNull String deviceId,
                                   @NonNull String serviceId,
                                   @NonNull DisconnectionInfo disconnectReason) {
            Log.i(TAG, "IServerConnectionListener.onDisconnected deviceId:%s, serviceId:%s, info:%s",
                    deviceId, serviceId, disconnectReason);
            connectionListener.execute(() -> dispatchDisconnected(deviceId, serviceId, disconnectReason));
        }

        public final void dispatchServerStatusChanged(String serviceId, int mediumType, int status) {
            connectionListener.onServerStatusChanged(serviceId, mediumType, status);
        }

        public final void dispatchConnectFailed(String deviceId, String serviceId,
                                                String connectionId, int errorCode, ConnectionUserInfo errorMessage) {
            connectionListener.onUserConnected(deviceId, serviceId, connectionId, errorCode, errorMessage);

        }

        public final void dispatchConfirmRequired(String deviceId, String serviceId,
                                                  ConnectionInfo connectionInfo) {
            connectionListener.onConnectionChanged(deviceId, serviceId, connectionInfo);
        }

        public final void dispatchConnected(String deviceId, String serviceId,
                                            ConnectionInfo connectionInfo) {
            connectionListener.onConnected(deviceId, serviceId, connectionInfo);
        }

        public final void dispatchDisconnected(String deviceId, String serviceId,
                                               DisconnectionInfo disconnectReason) {
            connectionListener.onDisconnected(deviceId, serviceId, disconnectReason);
        }
    }

    /**
     * WeakReference whose equality follows the referent's identity, so references to the same
     * object are interchangeable in equals-based collections. Two cleared references are equal to
     * each other, because both get() calls return null.
     */
    public static final class ListenerWeakReference<T> extends WeakReference<T> {
        public ListenerWeakReference(T referent) {
            super(referent);
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            // Compares the referents with ==, read at call time, so whether two references are
            // equal can change once a referent is collected.
            return (obj instanceof ListenerWeakReference) && ((ListenerWeakReference<?>) obj).get() == get();
        }

        @Override
        public int hashCode() {
            // Uses the identityHashCode of the current referent, consistent with the == in equals.
            // A cleared reference hashes to 0, so a live reference's hash changes to 0 once it is
            // cleared.
            return System.identityHashCode(get());
        }
    }
}
