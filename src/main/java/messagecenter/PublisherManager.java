/*
 * Client-side wrapper around a remote message-center binder service, which it looks up through
 * ContinuityServiceManager and caches as one connection per instance. Most synchronized entry
 * points first reconnect if the connection was marked dead, then make one remote call. Publishing
 * goes through publishUpgrade, which checks runtime feature flags and picks the newest remote
 * publish interface the runtime allows (V3, then V2, then V1), converting options and message
 * objects down as needed. Subscribing picks a V2 or V1 binder listener in the same way. A death
 * recipient clears the connection state so the next call rebinds, and listener interfaces deliver
 * messages, send results and disconnect notices.
 */
package messagecenter;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.text.TextUtils;

import com.xiaomi.continuity.messagecenter.MessageData;
import com.xiaomi.continuity.messagecenter.MessageDataV2;
import com.xiaomi.continuity.messagecenter.MessageOptions;
import com.xiaomi.continuity.messagecenter.MessageOptionsV2;
import com.xiaomi.continuity.messagecenter.MessageOptionsV3;
import com.xiaomi.continuity.messagecenter.TopicConfig;
import com.xiaomi.continuity.weltara.WeltaraConfig;
import com.xiaomi.continuity.weltara.utils.Log;
import com.xiaomi.continuity.networking.DeviceProp;
import com.xiaomi.continuity.networking.NetworkingManager;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;

import app.continuity.ContinuityServiceManager;

import androidx.annotation.NonNull;

import java.util.Objects;

import util.SharedMemoryUtil;

public class PublisherManager {

    /**
     * Number of lookup attempts in initRemoteService. With 1, the loop makes a single lookup and
     * sleeps 50 ms only if that lookup fails.
     */
    public static final int RETRY_COUNT = 1;

    public static final String TAG = "message-center-PublisherManager";

    /**
     * Lazily created shared instance. Once set, later getInstance calls return it whatever context
     * they pass.
     */
    public static PublisherManager instance = null;

    /**
     * Cached remote interface. The death recipient and unbindService set it to null, and it is
     * re-read by initRemoteService.
     */
    public IMessageCenter service;

    public Context context;

    public String packageName;

    /**
     * Set true only after a successful lookup and cleared on binder death or unbind. Entry points
     * test it to decide whether to call initRemoteService again.
     */
    public boolean serviceAlive = false;

    /**
     * Read outside the lock in binderDied, so a listener set after death has already been handled
     * is not called for that death.
     */
    public ServiceDiedListener serviceDiedListener = null;

    /**
     * Whether it supports link-data method
     */
    public boolean linkDataSupported = false;

    /**
     * Whether it supports set dst device ids method
     */
    public boolean dstDeviceIdsSupported = false;

    /**
     * Class-level lock makes creation happen once. If the first caller passes a null context, the
     * cached instance keeps a null context, and every later call then fails its service check with
     * 1201000.
     */
    public static synchronized PublisherManager getInstance(Context context) {
        if (instance == null) {
            instance = new PublisherManager(context);
        }
        return instance;
    }

    /**
     * Public as well, so direct construction creates a separate instance with its own connection
     * and death recipient. A null context leaves context, packageName and service all null.
     */
    public PublisherManager(Context context) {
        if (context == null) {
            Log.e(TAG, "PublisherManager get context null");
            return;
        }
        this.context = context;
        this.packageName = context.getPackageName();
        initRemoteService(context);
    }

    public synchronized void setServiceDiedListener(ServiceDiedListener serviceDiedListener) {
        this.serviceDiedListener = serviceDiedListener;
    }

    /**
     * Returns the remote result code, 1201000 when no service could be obtained, or 1202000 when
     * the remote call throws. The V2 path is chosen when link data is supported, either now or
     * after reloadLinkDataSupport upgrades the flag.
     */
    public synchronized int subscribe(String topicName, SubscribeListener listener) {
        Log.i(TAG, "addSubscribeListener topicName : " + topicName + ", version:" + WeltaraConfig.getVersionName());
        if (!serviceAlive) {
            initRemoteService(context);
        }
        if (service == null) {
            Log.e(TAG, "subscribeMessage error : mService is null");
            return 1201000;
        }
        ISubscriberListener iSubscriberListener = null;
        int ret = -1;
        reloadLinkDataSupport();
        if (linkDataSupported) {
            try {
                ret = service.subscribeV2(topicName, packageName, new ISubscriberListenerV2.SubscriberListenerV2Stub() {
                    @Override
                    public void onMessageV2(String topic, String deviceId, MessageDataV2 message, Bundle extra) throws RemoteException {
                        // The whole callback body is wrapped so that a listener exception, or a
                        // failure reading shared memory, is logged and does not propagate out of
                        // the binder callback.
                        try {
                            // flag 1: link data, the attachment is delivered through shared memory
                            if (message != null && message.getFlags() == 1) {
                                Log.i(TAG, "onSubscribe MSG_DATA_SUPPORT_LINK_TYPE");
                                // A flagged message whose bundle lacks the "msg_share_memory"
                                // entry is dropped after logging, and the listener is not called
                                // for it.
                                SharedMemory sharedMemory = extra != null ? (SharedMemory) extra.getParcelable("msg_share_memory") : null;
                                if (sharedMemory == null) {
                                    Log.e(TAG, "onSubscribe sharedMemory null");
                                    return;
                                }
                                // Replaces the attachment with the bytes read from shared memory
                                // before the listener sees the message, so listeners get a filled
                                // attachment either way.
                                message.setAttachment(SharedMemoryUtil.readBytes(sharedMemory));
                            }
                            // Goes through onSubscribe, whose default converts to MessageData and
                            // calls onMessageReceived. Listeners that need V2 fields override it.
                            listener.onSubscribe(topic, deviceId, message);
                        } catch (Exception e) {
                            Log.e(TAG, "onSubscribe callback error", e);
                        }
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "addSubscribeListenerV2 Exception : " + e.getMessage());
                return 1202000;
            }
        } else {
            Log.i(TAG, "addSubscribeListener by v1");
            try {
                iSubscriberListener = new ISubscriberListener.SubscriberListenerStub() {
                    @Override
                    public void onMessage(String topicName, String deviceId, MessageData message) throws RemoteException {
                        // V1 callbacks with an empty device id or a null message are discarded
                        // silently.
                        if (TextUtils.isEmpty(deviceId) || message == null) {
                            return;
                        }
                        listener.onMessageReceived(topicName, deviceId, message);
                    }
                };
                ret = this.service.subscribe(topicName, packageName, iSubscriberListener);
            } catch (Exception e) {
                Log.e(TAG, "addSubscribeListener Exception : " + e.getMessage());
                return 1202000;
            }
        }
        return ret;
    }

    /**
     * Looks up the service binder and, on success, marks the connection alive, registers a death
     * recipient and re-reads both feature flags. If the lookup fails, the field keeps whatever
     * value it had and serviceAlive is left unchanged.
     */
    public final void initRemoteService(Context context) {
        if (context == null) {
            Log.e(TAG, "initRemoteService error: context is null");
            return;
        }
        int retry = RETRY_COUNT;
        while (retry > 0) {
            --retry;
            // This local binder shadows the field only inside the loop body. After the loop,
            // service refers to the field again.
            IBinder service = ContinuityServiceManager.getInstance(context).getService("continuty_message_center");
            // The assignment inside the condition stores the field only when the binder is
            // non-null.
            if (service != null && (this.service = IMessageCenter.MessageCenterStub.asInterface(service)) != null) {
                Log.i(TAG, "mService is alive,  break.");
                break;
            }
            try {
                // The interrupt is logged and not restored, and the loop then ends because the
                // retry count is already spent.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Log.e(TAG, "initRemoteService error : " + e.getMessage());
            }
        }
        if (this.service != null) {
            serviceAlive = true;

            try {
                // Each successful init registers a new recipient. Entry points call init only
                // while serviceAlive is false, which is normally after a death or unbind.
                service.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        Log.e(TAG, "initRemoteService binderDied");
                        // Taking the instance lock means a death cannot clear service in the
                        // middle of a synchronized call, which would otherwise see it become null
                        // mid-flight.
                        synchronized (PublisherManager.this) {
                            serviceAlive = false;
                            service = null;
                        }
                        if (serviceDiedListener != null) {
                            serviceDiedListener.onServiceDied();
                        }
                    }
                }, 0);
            } catch (RemoteException e) {
                Log.e(TAG, "initRemoteService e : " + e.getMessage());
            }

            // Recomputed on every successful connect, so a runtime upgraded while disconnected is
            // picked up after the rebind.
            linkDataSupported = isLinkDataSupported();
            dstDeviceIdsSupported = isDstDeviceIdsSupported();
            Log.i(TAG, "runtime feature: linkdata: %s, dstDeviceIds: %s", linkDataSupported, dstDeviceIdsSupported);
        } else {
            Log.e(TAG, "PublisherManager get mService error");
        }
    }

    public final boolean isDstDeviceIdsSupported() {
        return ContinuityServiceManager.getInstance(context).isAllowed("message.MESSAGE_DST_DEVICE_IDS");
    }

    /**
     * The runtime permission flag is checked first. Only when it is absent does the
     * networking-based legacy check run.
     */
    public final boolean isLinkDataSupported() {
        boolean support = ContinuityServiceManager.getInstance(context).isAllowed("message.MESSAGE_LINK_DATA");
        if (support) {
            return true;
        }
        Log.i(TAG,"get support link data in old way");
        return isLinkDataSupportedLegacy();
    }

    /**
     * Asks the networking layer whether the local device reports the link-data property. Only a
     * status of exactly 1 counts. A missing local device info or any exception (with ret left at
     * 0) yields false.
     */
    public final boolean isLinkDataSupportedLegacy() {
        TrustedDeviceInfo trustedDeviceInfo = NetworkingManager.getInstance(this.context).getLocalDeviceInfo();
        if (trustedDeviceInfo == null) {
            Log.w(TAG, "get local device info failed, networking is not ready!!!, try later");
            return false;
        }
        int ret = 0;
        try {
            String localUdid = trustedDeviceInfo.getDeviceId();
            ret = NetworkingManager.getInstance(this.context).getServiceStatus(localUdid, DeviceProp.PropSupportLinkData.getValue());
        } catch (Exception e) {
            Log.e(TAG, "isLyraSupportV2 Exception : " + e.getMessage());
        }
        Log.i(TAG, "isLyraSupportV2: %s", ret);
        return ret == 1;
    }

    /**
     * Wraps V1 arguments into V3 options and a V2 message, both with flags 0, so the link-data
     * path is never taken. Extra tags are not set on these options.
     */
    @Deprecated
    public synchronized int publishLegacy(String topicName, MessageOptions messageOptions, MessageData message, PublishCallback callback) {
        Objects.requireNonNull(topicName);
        Objects.requireNonNull(message);
        Objects.requireNonNull(messageOptions);
        Objects.requireNonNull(callback);
        return publishUpgrade(
            topicName,
            new MessageOptionsV3()
                .setPriority(messageOptions.getPriority())
                .setMode(messageOptions.getMode())
                .setTags(messageOptions.getTags())
                .setFlags(0),
            new MessageDataV2().setFlags(0)
                .setPayload(message.getPayload())
                .setAttachment(message.getAttachment()),
            callback
        );
    }

    /**
     * Check order matters. Feature gates come first (both return 3108000), then the null-service
     * check (1201000), then dispatch. For example, with dstDeviceIdsSupported false and two extra
     * tags, the call returns 3108000 without touching the service.
     */
    public synchronized int publishUpgrade(String topicName, MessageOptionsV3 options, MessageDataV2 message, PublishCallback callback) {
        Objects.requireNonNull(topicName);
        Objects.requireNonNull(options);
        Objects.requireNonNull(message);
        Objects.requireNonNull(callback);
        if (!serviceAlive) {
            initRemoteService(context);
        }
        // Can only turn the flag from false to true, so a runtime that becomes link-capable after
        // connecting is still detected here.
        reloadLinkDataSupport();
        if (!linkDataSupported && message.getFlags() == 1) {
            Log.e(TAG, "local lyra runtime not support link data method");
            return 3108000;
        }
        int dstDeviceNum = (options.getExtraTags() != null) ? options.getExtraTags().size() : 0;
        if (!dstDeviceIdsSupported && dstDeviceNum != 0) {
            Log.e(TAG, "local lyra runtime not support set dst device ids method");
            return 3108000;
        }
        if (service == null) {
            Log.e(TAG, "message-center sdk publishUpgrade error : mService is null");
            return 1201000;
        }
        // Preference order is V3, then V2, then V1. V3 is used whenever destination ids are
        // supported, even if there are no extra tags.
        if (dstDeviceIdsSupported) {
            return publishV3(topicName, message, options, callback);
        }
        if (linkDataSupported) {
            return publishV2(topicName, message, options, callback);
        }
        // Reaching V1 means link data is unsupported, so the earlier gate guarantees message flags
        // are not 1 here.
        return publishV1(topicName, message, options, callback);
    }

    /**
     * Not synchronized and does no null check. It relies on publishUpgrade having held the lock
     * and verified service. Message and option flags are not carried into the V1 objects.
     */
    public final int publishV1(String topicName, MessageDataV2 message, MessageOptionsV3 options, PublishCallback callback) {
        Log.i(TAG, "use v1 publish interface");
        int success = -1;
        try {
            MessageData messageData = new MessageData();
            messageData.setPayload(message.getPayload());
            messageData.setAttachment(message.getAttachment());

            MessageOptions messageOptions = new MessageOptions();
            messageOptions.setMode(options.getMode());
            messageOptions.setPriority(options.getPriority());
            messageOptions.setTags(options.getTags());

            // V1 callbacks receive MessageData and are forwarded to the plain onSendFailed and
            // onSendSuccess methods.
            success = service.sendMessage(topicName, packageName, messageOptions, messageData,
                new PublishResult.Stub() {
                    @Override
                    public void onSendFailed(MessageData message, int errorCode) throws RemoteException {
                        Log.i(TAG, "message-center sdk onSendFailed, version:" + WeltaraConfig.getVersionName());
                        callback.onSendFailed(message, errorCode);
                    }

                    @Override
                    public void onSendSuccess(MessageData message, int errorCode) throws RemoteException {
                        Log.i(TAG, "message-center sdk OnSendSuccess");
                        callback.onSendSuccess(message, errorCode);
                    }
                });
        } catch (Exception e) {
            success = 1202000;
            Log.e(TAG, "message-center sdk publishMessage Exception : " + e.getMessage());
        }
        return success;
    }

    /**
     * Reached only when destination ids are unsupported, so the earlier gate guarantees extra tags
     * are null or empty and copying just priority, mode, tags and flags loses nothing.
     */
    public final int publishV2(String topicName, MessageDataV2 message, MessageOptionsV3 options, PublishCallback callback) {
        Log.i(TAG, "use v2 publish interface");
        int success = -1;
        MessageOptionsV2 optionsV2 = new MessageOptionsV2()
            .setPriority(options.getPriority())
            .setMode(options.getMode())
            .setTags(options.getTags())
            .setFlags(options.getFlags());
        // Flag 1 sends the attachment through BigDataPublisher rather than inline. Here only
        // RemoteException is mapped to 1202000, and other exceptions propagate to the caller.
        if (message.getFlags() == 1) {
            try {
                BigDataPublisher bigDataPublisher = new BigDataPublisher(service, packageName);
                bigDataPublisher.withParcelable(optionsV2)
                    .setCallback(callback)
                    .withString(topicName);
                success = bigDataPublisher.publishBigData(message.getAttachment());
            } catch (RemoteException e) {
                success = 1202000;
                Log.d(TAG, "publishUpgrade RemoteException : " + e.getMessage());
            }
        } else {
            try {
                success = service.sendMessageV2(
                topicName,
                packageName,
                optionsV2,
                message,
                new Bundle(),
                new PublishResultV2.StubV2() {
                    @Override
                    public void onSendFailed(MessageDataV2 message, Bundle extra, int errorCode) throws RemoteException {
                        Log.i(TAG, "sdk onSendFailed, version:" + WeltaraConfig.getVersionName());
                        // Forwarded to the V2 callback methods, whose defaults fall back to the V1
                        // methods without the bundle.
                        callback.onSendFailedV2(message, extra, errorCode);
                    }

                    @Override
                    public void onSendSuccess(MessageDataV2 message, Bundle extra, int errorCode) throws RemoteException {
                        Log.i(TAG, "sdk onSendSuccess");
                        callback.onSendSuccessV2(message, extra, errorCode);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "publishV2 error : " + e.getMessage());
                success = 1202000;
            }
        }
        return success;
    }

    /**
     * Passes the V3 options unchanged, so extra tags reach the remote side on both the link-data
     * and the inline path.
     */
    public final int publishV3(String topicName, MessageDataV2 message, MessageOptionsV3 options, PublishCallback callback) {
        Log.i(TAG, "use v3 publish interface");
        int success = -1;
        if (message.getFlags() == 1) {
            try {
                BigDataPublisher bigDataPublisher = new BigDataPublisher(service, packageName);
                bigDataPublisher.withParcelable(options)
                    .setCallback(callback)
                    .withString(topicName);
                success = bigDataPublisher.publishBigData(message.getAttachment());
                // Runs only when publishBigData returns normally, because a RemoteException jumps
                // straight to the catch.
                bigDataPublisher.unlinkDeathRecipient();
            } catch (RemoteException e) {
                success = 1202000;
                Log.d(TAG, "publishUpgrade RemoteException : " + e.getMessage());
            }
        } else {
            try {
                success = service.sendMessageV3(
                    topicName,
                    packageName,
                    options,
                    message,
                    new Bundle(),
                    new PublishResultV2.StubV2() {
                        @Override
                        public void onSendFailed(MessageDataV2 message, Bundle extra, int errorCode) throws RemoteException {
                            Log.i(TAG, "sdk onSendFailed, version:" + WeltaraConfig.getVersionName());
                            callback.onSendFailedV2(message, extra, errorCode);
                        }

                        @Override
                        public void onSendSuccess(MessageDataV2 message, Bundle extra, int errorCode) throws RemoteException {
                            Log.i(TAG, "sdk onSendSuccess");
                            callback.onSendSuccessV2(message, extra, errorCode);
                        }
                    });
            } catch (Exception e) {
                Log.e(TAG, "publishV3 error : " + e.getMessage());
                success = 1202000;
            }
        }
        return success;
    }

    /**
     * Unlike publishLegacy, this keeps the caller's option flags and the V2 message as given, so a
     * flagged message can still take the link-data path.
     */
    @Deprecated
    public synchronized int publishLegacyV2(String topicName, MessageOptionsV2 messageOptions,
        MessageDataV2 message, PublishCallback callback) {
        Objects.requireNonNull(topicName);
        Objects.requireNonNull(messageOptions);
        Objects.requireNonNull(message);
        Objects.requireNonNull(callback);
        return publishUpgrade(
            topicName,
            new MessageOptionsV3()
                .setPriority(messageOptions.getPriority())
                .setMode(messageOptions.getMode())
                .setTags(messageOptions.getTags())
                .setFlags(messageOptions.getFlags()),
            message,
            callback
        );
    }

    /**
     * The dynamic-topic permission is checked before the service, so an unsupported runtime
     * returns 1202000 even when no service is available.
     */
    public synchronized int registerTopicConfig(@NonNull TopicConfig topicConfig) {
        Objects.requireNonNull(topicConfig);
        if (!serviceAlive) {
            initRemoteService(context);
        }
        boolean dynamicTopicSupported = ContinuityServiceManager.getInstance(context).isAllowed("message.MESSAGE_SUPPORT_DYNAMIC_TOPIC");
        if (!dynamicTopicSupported) {
            Log.e(TAG, "runtime does not support dynamic topic");
            return 1202000;
        }
        try {
            if (service == null) {
                Log.e(TAG, "registerTopicConfig error : mService is null");
                return 1201000;
            }
            return service.registerTopic(packageName, topicConfig);
        } catch (RemoteException e) {
            Log.e(TAG, "registerTopicConfig e: " + e.getMessage());
            return 1202000;
        }

    }

    /**
     * Falls back to the legacy networking probe only while the flag is false. A true flag is never
     * re-checked or reset here.
     */
    public final void reloadLinkDataSupport(){
        if (!linkDataSupported){
            // reload linkDataSupport for old version
            linkDataSupported = isLinkDataSupportedLegacy();
            Log.i(TAG, "reload support link data for old version: %s", linkDataSupported);
        }
    }

    /**
     * Removes a subscription via the remote unsubscribe call, returning 1201000 with no service
     * and 1202000 on RemoteException.
     */
    public synchronized int unSubscribe(String topicName) {
        Log.i(TAG, "unSubscribe :" + topicName);
        if (!serviceAlive) {
            initRemoteService(context);
        }
        try {
            if (service == null) {
                Log.e(TAG, "subscribeMessage error : mService is null");
                return 1201000;
            }
            return service.unsubscribe(topicName, packageName);
        } catch (RemoteException e) {
            Log.e(TAG, "unSubscribe e: " + e.getMessage());
            return 1202000;
        }
    }

    /**
     * Same reconnect-and-guard pattern as unSubscribe, but it calls unsubscribeV2.
     */
    public synchronized int unPublishMessage(String topicName) {
        if (!serviceAlive) {
            initRemoteService(context);
        }
        try {
            if (service == null) {
                Log.e(TAG, "subscribeMessage error : mService is null");
                return 1201000;
            }
            return service.unsubscribeV2(topicName, packageName);
        } catch (RemoteException e) {
            Log.e(TAG, "unPublishMessage e : " +e.getMessage());
            return 1202000;
        }
    }

    /**
     * Mirrors registerTopicConfig: permission gate first, then null-service check, then
     * removeTopic.
     */
    public synchronized int unRegisterTopicConfig(@NonNull String topicName) {
        Objects.requireNonNull(topicName);
        if (!serviceAlive) {
            initRemoteService(context);
        }
        boolean dynamicTopicSupported = ContinuityServiceManager.getInstance(context).isAllowed("message.MESSAGE_SUPPORT_DYNAMIC_TOPIC");
        if (!dynamicTopicSupported) {
            Log.e(TAG, "runtime does not support dynamic topic");
            return 1202000;
        }
        try {
            if (service == null) {
                Log.e(TAG, "unRegisterTopicConfig error : mService is null");
                return 1201000;
            }
            return service.removeTopic(packageName, topicName);
        } catch (RemoteException e) {
            Log.e(TAG, "unRegisterTopicConfig e: " + e.getMessage());
            return 1202000;
        }
    }

    /**
     * Not synchronized. It acts only when the cached binder is still alive, so after a binder
     * death it only logs.
     */
    public void unbindService() {
        IInterface currentService = service;
        if (currentService != null && currentService.asBinder().isBinderAlive()) {
            if (serviceAlive) {
                serviceAlive = false;
            } else {
                Log.e(TAG, "check it, isServiceAlive is exception");
            }

            // Unregisters by the same name used for lookup. Because serviceAlive is now false, the
            // next entry point call looks the service up again.
            ContinuityServiceManager.getInstance(this.context).unregisterService("continuty_message_center");

            service = null;
        } else {
            Log.d(TAG, "mService is null or died, not need unbind");
        }
    }

    /**
     * Implementers must provide onMessageReceived. The V2 subscription path delivers through
     * onSubscribe, whose default drops V2-only fields such as flags.
     */
    public interface SubscribeListener {
        void onMessageReceived(String topicName, String deviceId, MessageData message);

        default void onSubscribe(String topicName, String deviceId, MessageDataV2 message) {
            MessageData messageData = new MessageData();
            messageData.setAttachment(message.getAttachment());
            messageData.setPayload(message.getPayload());
            onMessageReceived(topicName, deviceId, messageData);
        }
    }

    /**
     * Only the V1 methods are abstract. The V2 defaults convert the message and discard the extra
     * bundle, so implementers that need the bundle must override them.
     */
    public interface PublishCallback {
        void onSendSuccess(MessageData message, int errorCode);

        void onSendFailed(MessageData message, int errorCode);

        default void onSendSuccessV2(MessageDataV2 message, Bundle extra, int errorCode) {
            Log.i(TAG, "default by onSendSuccess");
            MessageData messageData = new MessageData();
            messageData.setPayload(message.getPayload());
            messageData.setAttachment(message.getAttachment());
            onSendSuccess(messageData, errorCode);
        }

        default void onSendFailedV2(MessageDataV2 message, Bundle extra, int errorCode) {
            Log.i(TAG, "default by onSendFailed");
            MessageData messageData = new MessageData();
            messageData.setPayload(message.getPayload());
            messageData.setAttachment(message.getAttachment());
            onSendFailed(messageData, errorCode);
        }
    }

    /**
     * Called from the binder death recipient after serviceAlive and service have been cleared.
     */
    public interface ServiceDiedListener {
        void onServiceDied();
    }

}
