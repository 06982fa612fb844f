// Stand-in for the native side of a channel of the continuity SDK's library (micontinuity_sdk; see
// ShadowNChannelManager): a channel made with the continuity service keeps its id, its peer's device id and its
// service name, and sends through the ContinuityConnectionManager it was made with: plain packets as bytes, message
// packets as requests or responses with their message id. syncSend sends a request under a new id and waits for the
// peer's response with that id (up to the packet's "com.xiaomi.continuity.channel.TIMEOUT" extra, in ms).
package com.xiaomi.continuity.channel;

import android.os.Bundle;

import com.xiaomi.continuity.ServiceName;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(className = "com.xiaomi.continuity.channel.NChannel", isInAndroidSdk = false)
public class ShadowNChannel {
    private static final AtomicInteger messageIds = new AtomicInteger();

    private final Map<Integer, CompletableFuture<byte[]>> waiting = new ConcurrentHashMap<>();
    private ContinuityConnectionManager connection;
    private int channelId;
    private String deviceId;
    private ServiceName serviceName;
    private volatile boolean open;

    void open(ContinuityConnectionManager connection, int channelId, String deviceId, ServiceName serviceName) {
        this.connection = connection;
        this.channelId = channelId;
        this.deviceId = deviceId;
        this.serviceName = serviceName;
        this.open = true;
    }

    void close() {
        open = false;
        for (CompletableFuture<byte[]> request : waiting.values()) {
            request.complete(null);
        }
    }

    /** A response from the peer: completes the syncSend waiting for its id (false: none waits). */
    boolean answer(int messageId, byte[] data) {
        CompletableFuture<byte[]> request = waiting.remove(messageId);
        return request != null && request.complete(data);
    }

    @Implementation
    protected int getChannelId() {
        return channelId;
    }

    @Implementation
    protected String getDeviceId() {
        return deviceId;
    }

    @Implementation
    protected String getAddress() {
        return deviceId;
    }

    @Implementation
    protected ServiceName getServiceName() {
        return serviceName;
    }

    @Implementation
    protected boolean hasSyncSendSupport() {
        return true;
    }

    @Implementation
    protected void send2(Packet packet) {
        ShadowNPacket shadow = Shadow.extract(packet);
        connection.send(channelId, shadow.bytes(), ShadowNChannelManager.metadata(shadow.messageType(), shadow.messageId()),
                new SendResultCallback() {
                    @Override
                    public void onResult(int result, String errorMsg) {
                    }

                    @Override
                    public void onProgress(int progress) {
                    }
                }, Runnable::run);
    }

    @Implementation
    protected void send(Packet packet, PacketTransferProgressCallback callback, Executor executor) {
        send2(packet);
    }

    @Implementation
    protected Packet syncSend(Packet packet, Bundle extras) {
        if (!open) {
            return null;
        }
        int messageId = messageIds.incrementAndGet();
        CompletableFuture<byte[]> response = new CompletableFuture<>();
        waiting.put(messageId, response);
        ShadowNPacket shadow = Shadow.extract(packet);
        connection.send(channelId, shadow.bytes(), ShadowNChannelManager.metadata(ShadowNChannelManager.REQUEST, messageId),
                new SendResultCallback() {
                    @Override
                    public void onResult(int result, String errorMsg) {
                        if (result != 0) {
                            response.complete(null);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                    }
                }, Runnable::run);
        long timeout = extras == null ? 5000 : extras.getInt("com.xiaomi.continuity.channel.TIMEOUT", 5000);
        try {
            byte[] data = response.get(timeout, TimeUnit.MILLISECONDS);
            return data == null ? null : ShadowNPacket.received(data, ShadowNChannelManager.RESPONSE, messageId);
        } catch (Exception e) {
            return null;
        } finally {
            waiting.remove(messageId);
        }
    }
}
