// Stand-in for the phone's continuity service (the vendor app com.xiaomi.mi_connect_service, the
// phone's side of the Lyra link) with one watch of the account among its trusted devices, and for
// that watch. The networking service answers this phone and the watch (bound to this phone, its
// uniDid, dual-core wear), the service manager hands out the connection service (the runtime's
// feature list) and the message center, whose topic carries the app's frames to the watch: a
// published frame (in shared memory, as the SDK sends link data) is answered by the watch's frame
// logic (FindBinderChannelDevice.respond, the same device state and wire format as a watch behind a
// companion app's channel), delivered to the topic's subscriber from the watch's device id.
package com.xiaomi.mi_connect_service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SharedMemory;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import app.continuity.ContinuityConnectionManager;
import app.continuity.IContinuityServiceManager;

import com.xiaomi.continuity.messagecenter.MessageData;
import com.xiaomi.continuity.messagecenter.MessageDataV2;
import com.xiaomi.continuity.messagecenter.MessageOptions;
import com.xiaomi.continuity.messagecenter.MessageOptionsV2;
import com.xiaomi.continuity.messagecenter.MessageOptionsV3;
import com.xiaomi.continuity.messagecenter.TopicConfig;
import com.xiaomi.continuity.networking.CommandType;
import com.xiaomi.continuity.networking.DeviceProp;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;
import com.xiaomi.finddevice.externalservice.FindBinderChannelDevice;

import messagecenter.IMessageCenter;
import messagecenter.ISubscriberListener;
import messagecenter.ISubscriberListenerV2;
import messagecenter.PublishResult;
import messagecenter.PublishResultV2;

public class LyraWatch {
    /** A big-core watch over Bluetooth, as the networking service types it. */
    public static final int WATCH_TYPE = 16777218;

    public final String deviceId;
    public final String uniDid;
    public final String localDeviceId;
    /** The watch itself: its state and its answers to the app's frames. */
    public final FindBinderChannelDevice device;
    private final Map<String, ISubscriberListenerV2> subscribers = new ConcurrentHashMap<>();
    private final ExecutorService link = Executors.newSingleThreadExecutor();

    public LyraWatch(String deviceId, String uniDid, String localDeviceId, FindBinderChannelDevice device) {
        this.deviceId = deviceId;
        this.uniDid = uniDid;
        this.localDeviceId = localDeviceId;
        this.device = device;
    }

    private static TrustedDeviceInfo trusted(String id, int type) {
        TrustedDeviceInfo info = new TrustedDeviceInfo();
        info.deviceId = id;
        info.deviceType = type;
        info.trustedTypes = 1;
        return info;
    }

    /** The networking service (com.xiaomi.continuity.networking.service.NetworkingService). */
    public IBinder networking() {
        Binder binder = new Binder();
        binder.attachInterface(new CommandType.DefaultImpl() {
            @Override
            public TrustedDeviceInfo getLocalTrustedDevice() {
                return trusted(localDeviceId, 1);
            }

            @Override
            public List<TrustedDeviceInfo> getTrustedDevicesByAccount(String filter) {
                List<TrustedDeviceInfo> devices = new ArrayList<>();
                JSONArray types;
                try {
                    types = new JSONObject(filter).optJSONArray("deviceTypeFilter");
                } catch (Exception e) {
                    return devices;
                }
                for (int i = 0; types != null && i < types.length(); i++) {
                    if (types.optInt(i) == WATCH_TYPE) {
                        devices.add(trusted(deviceId, WATCH_TYPE));
                    }
                }
                return devices;
            }

            @Override
            public String getNetworkInfo(String id, int property, String packageName) {
                if (property == DeviceProp.PropSupportDualCoreWear.getValue()) {
                    return "1";
                } else if (property == DeviceProp.PropIsBindDevice.getValue()) {
                    return deviceId.equals(id) ? "1" : "0";
                } else if (property == DeviceProp.PropUniDid.getValue() && deviceId.equals(id)) {
                    return uniDid;
                }
                return null;
            }
        }, CommandType.DESCRIPTOR);
        return binder;
    }

    /** The service manager (com.xiaomi.continuity.ContinuityServiceManagerService). */
    public IBinder serviceManager() {
        Binder connection = new Binder();
        connection.attachInterface(new ContinuityConnectionManager.ContinuityConnectionManagerDefault() {
            @Override
            public String getSessionId() {
                // the runtime's API features
                return "{\"features\":[\"network.DEVICE_FILTER\",\"message.MESSAGE_LINK_DATA\","
                        + "\"message.MESSAGE_DST_DEVICE_IDS\",\"message.MESSAGE_SUPPORT_DYNAMIC_TOPIC\"]}";
            }

            @Override
            public IBinder asBinder() {
                return connection;
            }
        }, ContinuityConnectionManager.DESCRIPTOR);
        IMessageCenter.MessageCenterStub messageCenter = new MessageCenter();
        return new IContinuityServiceManager.Stub() {
            @Override
            public IBinder getService(String name) {
                return "continuity_connection".equals(name) ? connection
                        : "continuty_message_center".equals(name) ? messageCenter : null;
            }

            @Override
            public boolean isDeclared(String name) {
                return true;
            }
        };
    }

    private class MessageCenter extends IMessageCenter.MessageCenterStub {
        @Override
        public int subscribeV2(String topic, String packageName, ISubscriberListenerV2 listener) {
            subscribers.put(topic, listener);
            return 0;
        }

        @Override
        public int unsubscribe(String topic, String packageName) {
            subscribers.remove(topic);
            return 0;
        }

        @Override
        public int unsubscribeV2(String topic, String packageName) {
            return unsubscribe(topic, packageName);
        }

        @Override
        public int registerTopic(String packageName, TopicConfig config) {
            return 0;
        }

        @Override
        public int removeTopic(String packageName, String topic) {
            return 0;
        }

        @Override
        public int subscribe(String topic, String packageName, ISubscriberListener listener) {
            return 1202000;
        }

        @Override
        public int sendMessage(String topic, String packageName, MessageOptions options, MessageData data, PublishResult result) {
            return 1202000;
        }

        @Override
        public int sendMessageV2(String topic, String packageName, MessageOptionsV2 options, MessageDataV2 data, Bundle extra,
                PublishResultV2 result) {
            return 1202000;
        }

        @Override
        public int sendMessageV3(String topic, String packageName, MessageOptionsV3 options, MessageDataV2 data, Bundle extra,
                PublishResultV2 result) {
            if (options.getExtraTags() == null || !options.getExtraTags().contains(deviceId)) {
                return 3001000;
            }
            byte[] frame;
            try {
                ByteBuffer memory = ((SharedMemory) extra.getParcelable("msg_share_memory")).mapReadOnly();
                frame = new byte[memory.remaining()];
                memory.get(frame);
                SharedMemory.unmap(memory);
            } catch (Exception e) {
                return 1202000;
            }
            link.execute(() -> {
                try {
                    result.onSendSuccess(data, new Bundle(), 0);
                    byte[] answer = device.respond(frame);
                    ISubscriberListenerV2 subscriber = subscribers.get(topic);
                    if (answer != null && subscriber != null) {
                        subscriber.onMessageV2(topic, deviceId, new MessageDataV2().setFlags(0)
                                .setPayload(new byte[0]).setAttachment(answer), new Bundle());
                    }
                } catch (Exception e) {
                    // the watch could not read the frame: no answer, as over the air
                }
            });
            return 0;
        }
    }
}
