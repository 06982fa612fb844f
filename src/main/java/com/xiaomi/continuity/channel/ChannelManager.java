/*
 * Puts a channel layer and a connection manager behind the ChannelService interface. One lazily
 * built, process-wide instance sends channel creation, confirmation, destruction and listener
 * registration to an NChannelManager. Queries such as extended channel info, best medium and API
 * feature go to the shared ContinuityConnectionManager instead. Legacy option types are converted
 * to their V2 forms, so old and new entry points reach the same calls. A disconnect listener set
 * up at construction posts the registered death callbacks to the main thread, and runOnWorkThread
 * and runOnMainThread add and remove entries in that list.
 */
package com.xiaomi.continuity.channel;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.continuity.ContinuityListener;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.weltara.FutureResult;
import com.xiaomi.continuity.weltara.LinkAddress;
import com.xiaomi.continuity.weltara.WeltaraConfig;
import com.xiaomi.continuity.weltara.utils.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class ChannelManager implements ChannelService {
    public static final String TAG = "ContinuityChannel.Manager";
    /**
     * Every constructor call overwrites this field, so the instance methods that read it use the
     * connection manager of the most recently built ChannelManager.
     */
    public static ContinuityConnectionManager connectionManager;
    public static ChannelService extManager;
    public static ChannelManager instance;

    public final NChannelManager channelManager;
    /**
     * Bound to the main looper, so both the delayed death trigger and every posted callback run on
     * the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so the loop in notifyDeathCallbacks walks a snapshot and is not disturbed by
     * adds or removes made while callbacks are being posted.
     */
    public final List<Runnable> deathCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Kept as one Runnable object so that removeCallbacks can find and cancel a trigger that is
     * still pending.
     */
    public final Runnable deathRunnable = () -> notifyDeathCallbacks();

    public ChannelManager(@NonNull Context context,
            @NonNull ContinuityConnectionManager cmanager) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(cmanager);
        connectionManager = cmanager;
        // Passes the application context rather than the caller's, so the channel layer does not
        // keep the caller's own context alive.
        channelManager = new NChannelManager(context.getApplicationContext(), cmanager);
        cmanager.addServiceListener(new ContinuityListener() {
            @Override
            public void onDisconnected() {
                Log.i(TAG, "onBinderDied.");
                // Cancelling before reposting merges bursts of disconnects into one notification.
                // For example, disconnects at 0 ms and 40 ms leave one trigger, which fires at 140
                // ms.
                mainHandler.removeCallbacks(deathRunnable);
                mainHandler.postDelayed(deathRunnable, 100);
            }
        });
    }

    /**
     * Returns the cached extension service if one exists, whatever cls is passed; otherwise it
     * tries to build one from cls and returns null on failure.
     */
    public static ChannelService createExtManager(@NonNull Context context, Class<?> cls) {
        if (extManager != null) {
            return extManager;
        }

        // Classes that do not implement ChannelService skip reflection and yield null. A null cls
        // throws here, outside the try block.
        if (ChannelService.class.isAssignableFrom(cls)) {
            // call getInstance
            try {
                // The method must be declared on cls itself, be static (it is invoked with a null
                // receiver) and take a Context. Any failure in lookup, invocation or the cast is
                // logged, and extManager stays unset so a later call can try again.
                Method method = cls.getDeclaredMethod("getInstance", Context.class);
                if (method != null) {
                    extManager = (ChannelService) method.invoke(null, context);
                    return extManager;
                }
            } catch (Exception e) {
                Log.e(TAG, "create ext manager fail for cls:" + cls.getSimpleName(), e);
            }
        }
        return null;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls ignore
     * their context argument.
     */
    public static synchronized ChannelManager getInstance(@NonNull Context context) {
        if (instance == null) {
            ContinuityConnectionManager cmanager =
                    ContinuityConnectionManager.getInstance(context);
            instance = new ChannelManager(context, cmanager);
        }
        return instance;
    }

    @Override
    public int getCapability(int seqId) {
        // Forwards seqId straight to the channel layer's destroy operation and returns its result
        // code.
        return channelManager.destroyChannel(seqId);
    }

    @Override
    public int getLinkQuality(int seqId,
            int quality) {
        // Passes quality as the confirmation code and sends no extra data.
        return channelManager.confirmChannel(seqId, quality, null);
    }

    @Override
    public int sendData(int seqId,
            int futureId,
            @Nullable String json) {
        // Uses futureId as the confirmation code and json as the extra data sent with it.
        return channelManager.confirmChannel(seqId, futureId, json);
    }

    @Override
    public Bundle getChannelInfoExt(int seqId, int key) {
        return connectionManager.getChannelInfoExt(seqId, key);
    }

    @Override
    public int removeService(@NonNull ServiceName serviceName) {
        Objects.requireNonNull(serviceName);
        Log.i(TAG, "unregisterChannelListener, serviceName: " + serviceName
                + ", version:" + WeltaraConfig.getVersionName());
        return channelManager.unregisterChannelListener(serviceName);
    }

    @Override
    public void release() {
        Log.i(TAG, "unbindService");
        // Only unbinds the shared connection; instance is not cleared, so getInstance keeps
        // returning this same object afterwards.
        connectionManager.unbindService();
    }

    @Override
    public int createClientChannel(@NonNull LinkAddress linkAddress,
            @NonNull ServiceName serviceName,
            @NonNull ClientChannelOptionsV2 options,
            @NonNull ChannelListener listener,
            @NonNull Executor executor) {
        Objects.requireNonNull(linkAddress);
        Objects.requireNonNull(serviceName);
        Objects.requireNonNull(options);
        Objects.requireNonNull(listener);
        Objects.requireNonNull(executor);
        Log.i(TAG, "createChannelV2 by address, version:" + WeltaraConfig.getVersionName());
        // The address-based path goes to createChannel2, while the device-ID path below goes to
        // createChannel.
        return channelManager.createChannel2(
                linkAddress, serviceName, options, listener, executor);
    }

    @Override
    public int createClientChannelByName(@NonNull String peerDeviceId,
            @NonNull ServiceName serviceName,
            @NonNull ClientChannelOptionsV2 options,
            @NonNull ChannelListener listener,
            @NonNull Executor executor) {
        Objects.requireNonNull(peerDeviceId);
        Objects.requireNonNull(serviceName);
        Objects.requireNonNull(options);
        Objects.requireNonNull(listener);
        Objects.requireNonNull(executor);
        Log.i(TAG, "createChannelV2 by device ID, version:" + WeltaraConfig.getVersionName());
        return channelManager.createChannel(
                peerDeviceId, serviceName, options, listener, executor);
    }

    /**
     * Posts each callback as its own main-thread message, in list order. It shares this object's
     * lock with register and unregister.
     */
    public final synchronized void notifyDeathCallbacks() {
        Log.d(TAG, "binderDied need notify app."
                + "size=" + deathCallbacks.size());
        for (Runnable task : deathCallbacks) {
            mainHandler.post(task);
        }
    }

    @Override
    public synchronized void runOnWorkThread(@NonNull Runnable task) {
        Objects.requireNonNull(task);
        // The equals-based check keeps each Runnable only once, so a double registration still
        // gets only one post per disconnect.
        if (!deathCallbacks.contains(task)) {
            deathCallbacks.add(task);
        }
        Log.d(TAG, "registerDeathCallback."
                + "size=" + deathCallbacks.size());
    }

    @Override
    public int createServerChannel(@NonNull ServiceName serviceName,
            @NonNull ServerChannelOptionsV2 options,
            @NonNull ChannelListener listener,
            @NonNull Executor executor) {
        Objects.requireNonNull(serviceName);
        Objects.requireNonNull(options);
        Objects.requireNonNull(listener);
        Objects.requireNonNull(executor);

        Log.i(TAG, "registerChannelListener, serviceName: " + serviceName.toMergeString()
                        + ", trustLevel:" + options.getTrustLevel()
                        + ", listener:" + listener.getClass().getSimpleName()
                        + ", version:" + WeltaraConfig.getVersionName());
        return channelManager.registerChannelListener(
                serviceName, options, listener, executor);
    }

    @Override
    public synchronized void runOnMainThread(@NonNull Runnable task) {
        Objects.requireNonNull(task);
        // Removing a task that was never registered leaves the list unchanged.
        deathCallbacks.remove(task);
        Log.d(TAG, "unregisterDeathCallback."
                + "size=" + deathCallbacks.size());
    }

    @Override
    public int createLegacyClientChannel(@NonNull LinkAddress linkAddress,
            @NonNull ServiceName serviceName,
            @NonNull ClientChannelOptions options,
            @NonNull ChannelListener listener,
            @NonNull Executor executor) {
        Objects.requireNonNull(linkAddress);
        Objects.requireNonNull(serviceName);
        Objects.requireNonNull(options);
        Objects.requireNonNull(listener);
        Objects.requireNonNull(executor);
        // The legacy options are wrapped in their V2 form, so this path ends in the same
        // createChannel2 call as createClientChannel.
        ClientChannelOptionsV2 optv2 = new ClientChannelOptionsV2(options);
        Log.i(TAG, "createChannel by address, version:" + WeltaraConfig.getVersionName());
        return channelManager.createChannel2(linkAddress, serviceName, optv2,
                listener, executor);
    }

    @Override
    public int createLegacyClientChannelByName(@NonNull String peerDeviceId,
            @NonNull ServiceName serviceName,
            @NonNull ClientChannelOptions options,
            @NonNull ChannelListener listener,
            @NonNull Executor executor) {
        Objects.requireNonNull(peerDeviceId);
        Objects.requireNonNull(serviceName);
        Objects.requireNonNull(options);
        Objects.requireNonNull(listener);
        Objects.requireNonNull(executor);
        Log.i(TAG, "createChannel by device ID, version:" + WeltaraConfig.getVersionName());
        ClientChannelOptionsV2 optv2 = new ClientChannelOptionsV2(options);
        return channelManager.createChannel(
                peerDeviceId, serviceName, optv2, listener, executor);
    }

    @Override
    public int createLegacyServerChannel(@NonNull ServiceName serviceName,
            @NonNull ServerChannelOptions options,
            @NonNull ChannelListener listener,
            @NonNull Executor executor) {
        Objects.requireNonNull(serviceName);
        Objects.requireNonNull(options);
        Objects.requireNonNull(listener);
        Objects.requireNonNull(executor);
        // The conversion happens before logging, but the log reads the trust level from the legacy
        // options object.
        ServerChannelOptionsV2 optv2 = new ServerChannelOptionsV2(options);
        Log.i(TAG, "registerChannelListener, serviceName: " + serviceName.toMergeString()
                        + ", trustLevel:" + options.getTrustLevel()
                        + ", listener:" + listener.getClass().getSimpleName()
                        + ", version:" + WeltaraConfig.getVersionName());
        return channelManager.registerChannelListener(serviceName, optv2, listener, executor);
    }

    @Override
    public FutureResult<Integer> queryChannelCapability(@NonNull String peerId,
            @NonNull BusinessProfile profile,
            Executor executor) {
        Log.i(TAG, "chooseBizBestMedium, version:" + WeltaraConfig.getVersionName());
        // The executor is passed on without a null check, unlike the other creation methods.
        return connectionManager.chooseBizBestMedium(peerId, profile, executor);
    }

    /**
     * Destroys a channel by its id; 0 means success.
     */
    public int destroyChannel(int channelId) {
        Log.i(TAG, "destroyChannel, channelId:" + channelId);
        return channelManager.destroyChannel(channelId);
    }

    /**
     * Answers a channel confirmation with a result code; 0 accepts.
     */
    public int confirmChannel(int channelId, int code) {
        // Same as calling the three-argument form with a null extra.
        return confirmChannel(channelId, code, null);
    }

    /**
     * Answers a channel confirmation with a result code and extra data for the peer.
     */
    public int confirmChannel(int channelId, int code, @Nullable String extra) {
        Log.i(TAG, "confirmChannel, channelId:" + channelId + ", code:" + code);
        return channelManager.confirmChannel(channelId, code, extra);
    }

    @Override
    public String getVersionName() {
        // Returns the connection manager's API feature string, not the WeltaraConfig version name
        // used in this class's logs.
        return connectionManager.getApiFeature();
    }

    /**
     * With SOURCE retention the annotation is dropped at compile time, so only source tools such
     * as lint see it. Under allOf, all five network permissions are required.
     */
    @Retention(RetentionPolicy.SOURCE)
    @RequiresPermission(
            allOf = {
                    "android.permission.INTERNET",
                    "android.permission.ACCESS_WIFI_STATE",
                    "android.permission.CHANGE_WIFI_STATE",
                    "android.permission.ACCESS_NETWORK_STATE",
                    "android.permission.CHANGE_NETWORK_STATE"})
    public @interface NetworkPermission {
        String value() default "";
    }

    /**
     * Lists one permission, so anyOf here simply requires INTERNET.
     */
    @Retention(RetentionPolicy.SOURCE)
    @RequiresPermission(anyOf = {
            "android.permission.INTERNET"})
    public @interface InternetPermission {
        String value() default "";
    }

    /**
     * Under anyOf, holding either Bluetooth permission meets the requirement.
     */
    @Retention(RetentionPolicy.SOURCE)
    @RequiresPermission(
            anyOf = {
                    "android.permission.BLUETOOTH",
                    "android.permission.BLUETOOTH_CONNECT"})
    public @interface BluetoothPermission {
        String value() default "";
    }
}
