// Stand-in for the channel part of the continuity SDK's native library (micontinuity_sdk), which the JVM host can't load
// (see com.xiaomi.continuity.jni.ShadowNObject): the native channel manager that NChannelManager wraps. As the library
// does, it works through the ContinuityConnectionManager it is given: server and client channels are opened with the
// continuity service (the phone's mi_connect_service) under the listener the app passes, whose callbacks it turns
// into the app's: a peer asking for a channel (onChannelConfirm), a channel made (onChannelCreateSuccess with an
// NChannel), a packet received (onChannelReceive with an NPacket), a channel failed or released. Callbacks run on the
// app's executor. Data goes through ContinuityConnectionManager.send with a metadata Bundle naming the message type
// ("msgType": 0 plain bytes, 1 request, 2 response) and id ("msgId"); the service delivers the peer's data the same
// way (PayloadInfo's msgId, the message type as the callback option). A response completes the waiting syncSend of
// the request with its id.
package com.xiaomi.continuity.channel;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.weltara.LinkAddress;
import com.xiaomi.continuity.weltara.PayloadInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(className = "com.xiaomi.continuity.channel.NChannelManager", isInAndroidSdk = false)
public class ShadowNChannelManager {
    /** Message types of the data the library sends and receives. */
    public static final int BYTES = 0;
    public static final int REQUEST = 1;
    public static final int RESPONSE = 2;

    private ContinuityConnectionManager connection;

    @Implementation
    protected void initialize(Context context, ContinuityConnectionManager connectionManager, Executor executor) {
        connection = connectionManager;
    }

    @Implementation
    protected int registerChannelListener(ServiceName serviceName, ServerChannelOptionsV2 options, ChannelListener listener,
            Executor executor) {
        if (connection == null) {
            return 1101000;
        }
        return connection.registerChannelListener(serviceName, options, new Listener(connection, listener, executor), executor);
    }

    @Implementation
    protected int unregisterChannelListener(ServiceName serviceName) {
        return connection == null ? 1101000 : connection.unregisterChannelListener(serviceName);
    }

    @Implementation
    protected int createChannel(String deviceId, ServiceName serviceName, ClientChannelOptionsV2 options, ChannelListener listener,
            Executor executor) {
        if (connection == null) {
            return 1101000;
        }
        return connection.createChannel(deviceId, serviceName, options, new Listener(connection, listener, executor), executor);
    }

    @Implementation
    protected int createChannel2(LinkAddress address, ServiceName serviceName, ClientChannelOptionsV2 options, ChannelListener listener,
            Executor executor) {
        if (connection == null) {
            return 1101000;
        }
        return connection.createChannel(address, serviceName, options, new Listener(connection, listener, executor), executor);
    }

    @Implementation
    protected int destroyChannel(int channelId) {
        return connection == null ? 1101000 : connection.destroyChannel(channelId);
    }

    @Implementation
    protected int confirmChannel(int channelId, int errorCode, String reason) {
        return connection == null ? 1101000 : connection.confirmChannel(channelId, errorCode, new ChannelConfirmOptions(reason, null));
    }

    /** The library's side of one listener the app registered: the channels made under it. */
    static final class Listener implements ChannelInnerListener {
        private final ContinuityConnectionManager connection;
        private final ChannelListener listener;
        private final Executor executor;
        private final Map<Integer, NChannel> channels = new ConcurrentHashMap<>();

        Listener(ContinuityConnectionManager connection, ChannelListener listener, Executor executor) {
            this.connection = connection;
            this.listener = listener;
            this.executor = executor;
        }

        @Override
        public String getFeatures() {
            return null;
        }

        @Override
        public void onChannelConfirm(String deviceId, ServiceName serviceName, int channelId, ConfirmInfoV2 confirmInfo) {
            executor.execute(() -> listener.onChannelConfirmV2(deviceId, serviceName, channelId, confirmInfo));
        }

        @Override
        public void onChannelCreated(String deviceId, ServiceName serviceName, ChannelInfoV2 channelInfo) {
            NChannel channel = new NChannel();
            ShadowNChannel shadow = Shadow.extract(channel);
            shadow.open(connection, channelInfo.getChannelId(), deviceId, serviceName);
            channels.put(channelInfo.getChannelId(), channel);
            executor.execute(() -> listener.onChannelCreateSuccess(channel));
        }

        @Override
        public void onChannelCreateFailed(String deviceId, ServiceName serviceName, int errCode, int channelId) {
            executor.execute(() -> listener.onChannelCreateFailed(deviceId, serviceName, errCode, channelId));
        }

        @Override
        public void onRequestSocketPort(String deviceId, ServiceName serviceName, int channelId) {
        }

        @Override
        public void onChannelRelease(int channelId, int reason) {
            NChannel channel = channels.remove(channelId);
            if (channel != null) {
                ((ShadowNChannel) Shadow.extract(channel)).close();
                executor.execute(() -> listener.onChannelRelease(channel, reason));
            }
        }

        @Override
        public void onReceived(int channelId, byte[] data, PayloadInfo info, int messageType) {
            NChannel channel = channels.get(channelId);
            if (channel == null) {
                return;
            }
            if (messageType == RESPONSE && ((ShadowNChannel) Shadow.extract(channel)).answer(info.getMsgId(), data)) {
                return;
            }
            NPacket packet = messageType == BYTES ? ShadowNPacket.fromBytes(data, 0, data.length)
                    : ShadowNPacket.received(data, messageType, info.getMsgId());
            executor.execute(() -> listener.onChannelReceive(channel, packet));
        }

        @Override
        public void onServerRegisterStatus(ServiceName serviceName, int isRegisteredOrUnregister) {
        }

        @Override
        public void onReceivedSharedMemory(int channelId, android.os.ParcelFileDescriptor fd, PayloadInfo info, int pulse) {
        }

        @Override
        public void onChannelFeatureChanged(String deviceId, int channelId, ChannelFeatureInfo featureInfo) {
        }
    }

    /** The metadata the library sends data with. */
    static Bundle metadata(int messageType, int messageId) {
        Bundle metadata = new Bundle();
        metadata.putInt("msgType", messageType);
        metadata.putInt("msgId", messageId);
        return metadata;
    }
}
