package com.xiaomi.continuity.channel;

import android.os.Bundle;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.jni.NObject;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.Key;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/**
 * Java side of a native channel; most getters and sends run in native code bound to this NObject.
 */
class NChannel extends NObject implements Channel {
    /**
     * Keyed by a native pointer; native code adds, looks up and removes entries through the static
     * helpers below, so a send's packet, callback and executor stay reachable while native work is
     * pending.
     */
    private static final ConcurrentHashMap<Long, SendParams> sSendParamsMap = new ConcurrentHashMap<>();
    /**
     * Holds strong references to objects native code still listens on, so they are not collected
     * until stopListening removes them.
     */
    private static final ConcurrentLinkedQueue<NObject> sListeningNObjs = new ConcurrentLinkedQueue<>();

    public static class SendParams {
        public final Packet packet;
        public final PacketTransferProgressCallback callback;
        public final Executor executor;

        public SendParams(Packet packet, PacketTransferProgressCallback callback, Executor executor) {
            this.packet = packet;
            this.callback = callback;
            this.executor = executor;
        }
    }

    /**
     * Starts true and nothing in this class sets it false.
     */
    private boolean mActive = true;

    public NChannel() {
    }

    @Override
    public native int getChannelId();

    /**
     * @return deviceId
     */
    @NonNull
    @Override
    public native String getDeviceId();

    /**
     * @return ServiceName
     */
    @NonNull
    @Override
    public native ServiceName getServiceName();

    /**
     * @return address
     */
    @NonNull
    @Override
    public native String getAddress();

    /**
     * @return channel key
     */
    @Override
    public native Key getChannelKey();

    /**
     * @return channel Information
     */
    @Nullable
    @Override
    public native ChannelInfo getChannelInfo();

    /**
     * @return TunnelInfo
     */
    @Override
    public native TunnelInfo getTunnelInfo();

    /**
     * @return whether the channel is active
     */
    @Override
    public boolean isActive() {
        return mActive;
    }

    @Override
    public native boolean hasSyncSendSupport();

    /**
     * send the BytesPacket to the channel
     *
     * @param packet send packet
     */
    @Override
    public void send(@NonNull Packet packet) {
        // The single-argument send passes no callback or executor; it goes through the separate
        // native send2.
        send2(packet);
    }

    /**
     * send the BytesPacket to the channel
     *
     * @param packet   send packet
     * @param callback send callback called when packet process
     * @param executor executor on which the callback runs
     */
    @Override
    public native void send(@NonNull Packet packet, @NonNull PacketTransferProgressCallback callback,
            @NonNull Executor executor);

    /**
     * sync send the BytesPacket to the channel
     *
     * @param packet send packet
     * @return received packet
     */
    @Override
    public Packet syncSend(@NonNull Packet packet) throws ChannelException{
        // Sends the packet's own extras with it, which may be null if putExtras was never called.
        Packet responsePackage = syncSend(packet, packet.getExtras());
        if (responsePackage == null) {
            // A null reply from native code is turned into an exception, so callers of this
            // overload never see null.
            throw new ChannelException("response Package is null!");
        }
        return responsePackage;
    }

    @Override
    public native int setChannelOptional(Bundle values);

    @Override
    public native int getChannelOptional(Bundle values);

    /**
     * set the packet transfer network link to carry capacity level
     * @param carryLevel  Some common level
     */
    @Override
    public int setTransCapacity(String carryLevel){
        // Returns whatever the native call yields for this level.
        int carryCapacity = setTransQosCapacity(carryLevel);
        return carryCapacity;
    }

    /**
     * set the packet transfer link bound to the bypass channel
     * @param channelId bypass Channel ID
     */
    @Override
    public int setBypassChannel(int channelId){
        int bypassChannelId = setBypassChannelId(channelId);
        return bypassChannelId;
    }

    @Nullable
    @Override
    public native ChannelFeatureInfo getChannelStatus(@Nullable String deviceId);

    @Override
    public native int getChannelRole();

    @Override
    public native boolean hasFragmentSupport();

    @Override
    public String toString() {
        // Calls two native getters, so printing a channel crosses into native code.
        return getChannelId() + "/" + getDeviceId();
    }

    // the static helpers below are called from native code
    private static void addSendParams(long nativePointer, SendParams params) {
        // put replaces any earlier entry for the same pointer.
        sSendParamsMap.put(nativePointer, params);
    }

    private static void delSendParams(long nativePointer) {
        // Removing a pointer that has no entry does nothing.
        sSendParamsMap.remove(nativePointer);
    }

    private static SendParams getSendParams(long nativePointer) {
        // Returns null if no entry was added for this pointer or it was already deleted.
        return sSendParamsMap.get(nativePointer);
    }

    private static void keepListening(NObject nObject) {
        sListeningNObjs.add(nObject);
    }

    private static void stopListening(NObject nObject) {
        // Removes one occurrence, matched with equals; nothing happens if the object is absent.
        sListeningNObjs.remove(nObject);
    }

    private native void send2(@NonNull Packet packet);

    private native Packet syncSend(@NonNull Packet packet, @NonNull Bundle extras);

    private native int setTransQosCapacity(String carryLevel);

    private native int setBypassChannelId(int channelId);
}
