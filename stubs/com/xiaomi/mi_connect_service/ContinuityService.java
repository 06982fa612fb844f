// Stand-in for the phone's continuity service (the vendor app com.xiaomi.mi_connect_service, which links the phone
// with the account's devices: Lyra watches, iPhones running the companion app) and, beside it, the device pair
// service of the milink app (com.milink.service). It keeps this phone's trusted-device id and properties, the
// devices paired with it (Peer: LyraWatch, PairedIphone) and which of them are connected, the services the app
// registers and the listeners it adds, its server channels and the channels open between the app and a peer.
// - networking service: this phone and the connected peers (by the device types a filter asks), the properties of
//   each, the services on each device (the app's own as it registers them; the pair service's, saying whether it
//   finds iPhones); a peer connecting or going tells the listeners whose filter names one of its services
//   (onServiceOnline / onServiceOffline), as the phone's service does.
// - service manager: the runtime's feature list, the connection service and the message center.
// - connection service: a peer asks for a channel to a service that the app published and serves (the app confirms
//   it, then has it); the app opens channels to a connected peer that serves the service; data goes both ways with
//   the message type and id the SDK's library sends (ShadowNChannelManager), a peer answering in its own codec.
// - message center: a frame published on a topic for a connected peer is answered by the peer from its device id.
// - pair service: whether an iPhone is paired and its app kept running (keep-alive), from the paired peers.
package com.xiaomi.mi_connect_service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SharedMemory;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import app.continuity.ContinuityConnectionManager;
import app.continuity.IContinuityServiceManager;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.channel.ChannelInfo;
import com.xiaomi.continuity.channel.ChannelInnerListener2;
import com.xiaomi.continuity.channel.ClientChannelOptions;
import com.xiaomi.continuity.channel.ConfirmInfo;
import com.xiaomi.continuity.channel.SendResultCallback2;
import com.xiaomi.continuity.channel.ServerChannelOptions;
import com.xiaomi.continuity.messagecenter.MessageData;
import com.xiaomi.continuity.messagecenter.MessageDataV2;
import com.xiaomi.continuity.messagecenter.MessageOptions;
import com.xiaomi.continuity.messagecenter.MessageOptionsV2;
import com.xiaomi.continuity.messagecenter.MessageOptionsV3;
import com.xiaomi.continuity.messagecenter.TopicConfig;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.CommandType;
import com.xiaomi.continuity.networking.DeviceProp;
import com.xiaomi.continuity.networking.NetworkingCallback;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;
import com.xiaomi.continuity.weltara.PayloadInfo;

import messagecenter.IMessageCenter;
import messagecenter.ISubscriberListener;
import messagecenter.ISubscriberListenerV2;
import messagecenter.PublishResult;
import messagecenter.PublishResultV2;

import pairservice.aidl.IAclConnectionListener;
import pairservice.aidl.IActiveListener;
import pairservice.aidl.IBondStateChangeListener;
import pairservice.aidl.IConnectionStateManager;
import pairservice.aidl.IDataReceiver;
import pairservice.aidl.IPairDeviceManager;
import pairservice.aidl.ISendResult;
import pairservice.aidl.ISubManager;
import pairservice.aidl.ISubscribeResult;
import pairservice.aidl.KeepAliveManager;
import pairservice.aidl.PairManager;
import pairservice.aidl.PairServiceKit;

public class ContinuityService {
    /** Message types of channel data (as the SDK's library sends them: ShadowNChannelManager). */
    public static final int BYTES = 0;
    public static final int REQUEST = 1;
    public static final int RESPONSE = 2;

    /** A device paired with this phone through the continuity service. */
    public abstract static class Peer {
        public final String deviceId;
        final int deviceType;
        final int mediumTypes;
        final Map<Integer, String> properties = new ConcurrentHashMap<>();
        final List<BusinessServiceInfo> services = new ArrayList<>();
        ContinuityService phone;
        volatile boolean connected;

        protected Peer(String deviceId, int deviceType, int mediumTypes) {
            this.deviceId = deviceId;
            this.deviceType = deviceType;
            this.mediumTypes = mediumTypes;
        }

        protected final void addService(String packageName, String name) {
            BusinessServiceInfo service = new BusinessServiceInfo();
            service.setPackageName(packageName);
            service.setServiceName(name);
            service.setServiceData(new byte[0]);
            services.add(service);
        }

        /** The device comes in reach of the phone (its services go online). */
        public void connect() {
            phone.connect(this);
        }

        /** The device goes out of reach (its channels close, its services go offline). */
        public void disconnect() {
            phone.disconnect(this);
        }

        boolean serves(String name) {
            for (BusinessServiceInfo service : services) {
                if (service.getServiceName().equals(name)) {
                    return true;
                }
            }
            return false;
        }

        TrustedDeviceInfo trusted() {
            TrustedDeviceInfo info = new TrustedDeviceInfo();
            info.deviceId = deviceId;
            info.deviceType = deviceType;
            info.trustedTypes = 1;
            info.mediumTypes = mediumTypes;
            return info;
        }

        /** Connected, and its services announced. */
        protected void onConnected() throws Exception {
        }

        /** A frame the app published for this device on a message-center topic; the device's answer or null. */
        protected byte[] onTopicFrame(byte[] frame) throws Exception {
            return null;
        }

        /** A channel with the app was opened (by either side). */
        protected void onChannelOpened(Link link) throws Exception {
        }

        /** Data the app sent on a channel. */
        protected void onChannelData(Link link, byte[] data, int messageType, int messageId) throws Exception {
        }
    }

    /** A channel between the app and a peer. */
    public final class Link {
        public final int id;
        public final Peer peer;
        public final ServiceName serviceName;
        private final ChannelInnerListener2 listener;
        private volatile boolean open;

        Link(int id, Peer peer, ServiceName serviceName, ChannelInnerListener2 listener) {
            this.id = id;
            this.peer = peer;
            this.serviceName = serviceName;
            this.listener = listener;
        }

        /** The peer sends data to the app on this channel. */
        public void send(byte[] data, int messageType, int messageId) {
            if (!open) {
                return;
            }
            link.execute(() -> {
                try {
                    listener.onReceivedPayload(id, data, new PayloadInfo.Builder().setMsgId(messageId).build(), messageType);
                } catch (Exception e) {
                    // the app is gone
                }
            });
        }

        void opened() throws Exception {
            open = true;
            ChannelInfo info = new ChannelInfo.ChannelInfoBuilder().setChannelId(id).setDeviceId(peer.deviceId)
                    .setServiceName(serviceName.toMergeString()).build();
            ChannelInfo.setTransKey(info, randomKey());
            listener.onChannelInfoReceived(peer.deviceId, serviceName, info);
            peer.onChannelOpened(this);
        }

        void release() {
            if (links.remove(id) != null && open) {
                open = false;
                try {
                    listener.onChannelRelease(id, 0);
                } catch (Exception e) {
                    // the app is gone
                }
            }
        }
    }

    /** A server channel the app opened, and its listener. */
    private static final class Server {
        final ServiceName serviceName;
        final ChannelInnerListener2 listener;

        Server(ServiceName serviceName, ChannelInnerListener2 listener) {
            this.serviceName = serviceName;
            this.listener = listener;
        }
    }

    /** A listener the app added for services that its filter names. */
    private static final class Listener {
        final JSONObject filter;
        final NetworkingCallback callback;

        Listener(JSONObject filter, NetworkingCallback callback) {
            this.filter = filter;
            this.callback = callback;
        }

        boolean wants(Peer peer, BusinessServiceInfo service) {
            JSONArray types = filter.optJSONArray("deviceTypeFilter");
            boolean typeAsked = types == null;
            for (int i = 0; types != null && i < types.length(); i++) {
                typeAsked |= types.optInt(i) == peer.deviceType;
            }
            // "package:name", the package empty for a service of any package
            ServiceName name = ServiceName.parse(filter.optString("serviceFilter", null));
            return typeAsked && (name == null || name.getName().equals(service.getServiceName())
                    && (android.text.TextUtils.isEmpty(name.getPackageName()) || name.getPackageName().equals(service.getPackageName())));
        }
    }

    public final String localDeviceId;
    private final List<Peer> peers = new CopyOnWriteArrayList<>();
    private final List<BusinessServiceInfo> localServices = new CopyOnWriteArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Server> servers = new ConcurrentHashMap<>();
    private final Map<Integer, Link> links = new ConcurrentHashMap<>();
    private final Map<String, ISubscriberListenerV2> subscribers = new ConcurrentHashMap<>();
    private final AtomicInteger channelIds = new AtomicInteger(100);
    private final SecureRandom random = new SecureRandom();
    private final ExecutorService link = Executors.newSingleThreadExecutor();

    public ContinuityService(String localDeviceId) {
        this.localDeviceId = localDeviceId;
    }

    /** Pairs a device with this phone (it is among the phone's trusted devices; not yet in reach). */
    public void pair(Peer peer) {
        peer.phone = this;
        peers.add(peer);
    }

    private boolean paired(Class<? extends Peer> kind) {
        for (Peer peer : peers) {
            if (kind.isInstance(peer)) {
                return true;
            }
        }
        return false;
    }

    private Peer peer(String deviceId) {
        for (Peer peer : peers) {
            if (peer.deviceId.equals(deviceId)) {
                return peer;
            }
        }
        return null;
    }

    void connect(Peer peer) {
        peer.connected = true;
        link.execute(() -> {
            announce(peer, true);
            try {
                peer.onConnected();
            } catch (Exception e) {
                // the device could not go on: nothing more, as over the air
            }
        });
    }

    void disconnect(Peer peer) {
        peer.connected = false;
        link.execute(() -> {
            for (Link open : links.values()) {
                if (open.peer == peer) {
                    open.release();
                }
            }
            announce(peer, false);
        });
    }

    private void announce(Peer peer, boolean online) {
        for (BusinessServiceInfo service : peer.services) {
            for (Listener listener : listeners) {
                if (listener.wants(peer, service)) {
                    try {
                        if (online) {
                            listener.callback.onServiceOnline(service, peer.trusted());
                        } else {
                            listener.callback.onServiceOffline(service, peer.trusted(), 0);
                        }
                    } catch (Exception e) {
                        // the app is gone
                    }
                }
            }
        }
    }

    /** The peer asks for a channel to the app's service of that name: null unless the app published and serves it. */
    Link openFromPeer(Peer peer, String name) throws Exception {
        Server server = servers.get(name);
        boolean published = false;
        for (BusinessServiceInfo service : localServices) {
            published |= service.getServiceName().equals(name);
        }
        if (server == null || !published || !peer.connected) {
            return null;
        }
        Link asked = new Link(channelIds.incrementAndGet(), peer, server.serviceName, server.listener);
        links.put(asked.id, asked);
        server.listener.onChannelConfirm(peer.deviceId, server.serviceName, asked.id,
                new ConfirmInfo(16, "", peer.services.get(0).getPackageName(), "", 0, peer.mediumTypes));
        return asked;
    }

    private byte[] randomKey() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        return key;
    }

    private String property(String deviceId, int property) {
        if (localDeviceId.equals(deviceId)) {
            if (property == DeviceProp.PropSupportDualCoreWear.getValue()) {
                return paired(LyraWatch.class) ? "1" : null;
            } else if (property == DeviceProp.PropSupportContinuousBleApple.getValue()) {
                return paired(PairedIphone.class) ? "1" : null;
            }
            return null;
        }
        Peer peer = peer(deviceId);
        return peer == null ? null : peer.properties.get(property);
    }

    /** The networking service (com.xiaomi.continuity.networking.service.NetworkingService). */
    public IBinder networking() {
        Binder binder = new Binder();
        binder.attachInterface(new CommandType.DefaultImpl() {
            @Override
            public TrustedDeviceInfo getLocalTrustedDevice() {
                TrustedDeviceInfo local = new TrustedDeviceInfo();
                local.deviceId = localDeviceId;
                local.deviceType = 1;
                local.trustedTypes = 1;
                local.mediumTypes = 128;
                return local;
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
                for (Peer peer : peers) {
                    for (int i = 0; peer.connected && types != null && i < types.length(); i++) {
                        if (types.optInt(i) == peer.deviceType) {
                            devices.add(peer.trusted());
                        }
                    }
                }
                return devices;
            }

            @Override
            public String getNetworkInfo(String deviceId, int property, String packageName) {
                return property(deviceId, property);
            }

            @Override
            public List<BusinessServiceInfo> getServices(String deviceId) {
                if (localDeviceId.equals(deviceId)) {
                    List<BusinessServiceInfo> services = new ArrayList<>(localServices);
                    BusinessServiceInfo pairService = new BusinessServiceInfo();
                    pairService.setPackageName("com.milink.service");
                    pairService.setServiceName("PairService");
                    // bit 0 of the first byte: the pair service finds iPhones
                    pairService.setServiceData(new byte[] {(byte) (paired(PairedIphone.class) ? 1 : 0)});
                    services.add(pairService);
                    return services;
                }
                Peer peer = peer(deviceId);
                return peer == null ? new ArrayList<>() : new ArrayList<>(peer.services);
            }

            @Override
            public int registerService(BusinessServiceInfo serviceInfo, String packageName) {
                localServices.remove(serviceInfo);
                localServices.add(serviceInfo);
                return 0;
            }

            @Override
            public int unregisterService(BusinessServiceInfo serviceInfo, String packageName) {
                localServices.remove(serviceInfo);
                return 0;
            }

            @Override
            public int registerCallback(String filter, NetworkingCallback callback) {
                try {
                    listeners.add(new Listener(filter == null ? new JSONObject() : new JSONObject(filter), callback));
                    return 0;
                } catch (Exception e) {
                    return 1302000;
                }
            }

            @Override
            public void unregisterCallback(NetworkingCallback callback) {
                for (Listener listener : listeners) {
                    if (listener.callback == callback) {
                        listeners.remove(listener);
                    }
                }
            }
        }, CommandType.DESCRIPTOR);
        return binder;
    }

    /** The service manager (com.xiaomi.continuity.ContinuityServiceManagerService). */
    public IBinder serviceManager() {
        Binder connection = new Binder();
        connection.attachInterface(new Connection(connection), ContinuityConnectionManager.DESCRIPTOR);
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

    /** The connection service: channels between the app and the peers. */
    private final class Connection extends ContinuityConnectionManager.ContinuityConnectionManagerDefault {
        private final IBinder binder;

        Connection(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public String getSessionId() {
            // the runtime's API features
            return "{\"features\":[\"network.DEVICE_FILTER\",\"message.MESSAGE_LINK_DATA\","
                    + "\"message.MESSAGE_DST_DEVICE_IDS\",\"message.MESSAGE_SUPPORT_DYNAMIC_TOPIC\"]}";
        }

        @Override
        public int openServerChannel(String packageName, ServiceName serviceName, ServerChannelOptions options,
                ChannelInnerListener2 listener) {
            servers.put(serviceName.getName(), new Server(serviceName, listener));
            return 0;
        }

        @Override
        public int checkService(ServiceName serviceName) {
            servers.remove(serviceName.getName());
            return 0;
        }

        @Override
        public void updateState(int channelId, int state) {
            Link asked = links.get(channelId);
            if (asked == null || asked.open) {
                return;
            }
            if (state != 0) {
                links.remove(channelId);
                return;
            }
            link.execute(() -> {
                try {
                    asked.opened();
                } catch (Exception e) {
                    asked.release();
                }
            });
        }

        @Override
        public int openClientChannel(String packageName, String remoteId, ServiceName serviceName, ClientChannelOptions options,
                ChannelInnerListener2 listener) {
            Peer peer = peer(remoteId);
            int channelId = channelIds.incrementAndGet();
            link.execute(() -> {
                try {
                    if (peer == null || !peer.connected || !peer.serves(serviceName.getName())) {
                        listener.onChannelCreateFailed(remoteId, serviceName, channelId, 3001000);
                        return;
                    }
                    Link opened = new Link(channelId, peer, serviceName, listener);
                    links.put(channelId, opened);
                    opened.opened();
                } catch (Exception e) {
                    // the app is gone
                }
            });
            return 0;
        }

        @Override
        public int sendData(int channelId, byte[] data, Bundle metadata, SendResultCallback2 callback) {
            Link open = links.get(channelId);
            if (open == null || !open.open) {
                return 3;
            }
            int messageType = metadata == null ? BYTES : metadata.getInt("msgType", BYTES);
            int messageId = metadata == null ? 0 : metadata.getInt("msgId", 0);
            link.execute(() -> {
                try {
                    callback.onResult(0, null);
                    open.peer.onChannelData(open, data, messageType, messageId);
                } catch (Exception e) {
                    // the device could not read the data: no answer, as over the air
                }
            });
            return 0;
        }

        @Override
        public void closeChannel(int channelId) {
            Link open = links.remove(channelId);
            if (open != null) {
                open.open = false;
            }
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }
    }

    private final class MessageCenter extends IMessageCenter.MessageCenterStub {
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
            Peer peer = options.getExtraTags() == null || options.getExtraTags().isEmpty() ? null : peer(options.getExtraTags().get(0));
            if (peer == null || !peer.connected) {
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
                    byte[] answer = peer.onTopicFrame(frame);
                    ISubscriberListenerV2 subscriber = subscribers.get(topic);
                    if (answer != null && subscriber != null) {
                        subscriber.onMessageV2(topic, peer.deviceId, new MessageDataV2().setFlags(0)
                                .setPayload(new byte[0]).setAttachment(answer), new Bundle());
                    }
                } catch (Exception e) {
                    // the device could not read the frame: no answer, as over the air
                }
            });
            return 0;
        }
    }

    /**
     * The milink app's pair service (its PairServiceKit, bound by RaltaZaManager): the iPhones paired with this phone,
     * connected (ACL) while in reach, with their app kept running as the iPhone says.
     */
    public IBinder pairService() {
        return new PairServiceKit.Stub() {
            @Override
            public KeepAliveManager getKeepAliveManager() {
                return new KeepAliveManager.Stub() {
                    @Override
                    public void registerCallback(IActiveListener listener) {
                    }

                    @Override
                    public void unregisterCallback(IActiveListener listener) {
                    }

                    @Override
                    public void setKeepAlive(String tag, String deviceId, boolean keepAlive) {
                    }

                    @Override
                    public boolean isKeepAliveEnabled(String deviceId) {
                        Peer peer = peer(deviceId);
                        return peer instanceof PairedIphone && ((PairedIphone) peer).appRunning;
                    }
                };
            }

            @Override
            public ISubManager getSessionManager() {
                return new ISubManager.Stub() {
                    @Override
                    public void subscribe(String deviceId, String tag, ISubscribeResult result, IDataReceiver receiver) {
                    }

                    @Override
                    public void unsubscribe(String deviceId, String tag) {
                    }

                    @Override
                    public void sendData2(String deviceId, String tag, byte[] data, ISendResult callback) {
                    }
                };
            }

            @Override
            public PairManager getPairManager() {
                return new PairManager.Stub() {
                    @Override
                    public boolean isPaired(String deviceId) {
                        return peer(deviceId) instanceof PairedIphone;
                    }

                    @Override
                    public void registerListener(IBondStateChangeListener listener) {
                    }

                    @Override
                    public void unregisterListener(IBondStateChangeListener listener) {
                    }
                };
            }

            @Override
            public IConnectionStateManager getConnectionManager() {
                return new IConnectionStateManager.Stub() {
                    @Override
                    public void registerListener(IAclConnectionListener listener) {
                    }

                    @Override
                    public void unregisterListener(IAclConnectionListener listener) {
                    }

                    @Override
                    public boolean isConnected(String deviceId) {
                        Peer peer = peer(deviceId);
                        return peer instanceof PairedIphone && peer.connected;
                    }
                };
            }

            @Override
            public IPairDeviceManager getPairDeviceManager() {
                return null;
            }
        };
    }
}
