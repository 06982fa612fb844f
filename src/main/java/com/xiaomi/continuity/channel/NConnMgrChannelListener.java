/*
 * Receives channel events and handles them in native code: every method it overrides is native
 * except getFeatures. The events are channel creation, confirmation and creation failure, the
 * arrival of data or shared memory, feature changes, server registration status, socket port
 * requests, release and exceptions. getFeatures answers null, so the listener reports no features.
 */
package com.xiaomi.continuity.channel;

import android.os.ParcelFileDescriptor;

import androidx.annotation.Keep;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.jni.NObject;
import com.xiaomi.continuity.weltara.PayloadInfo;

import androidx.annotation.NonNull;

@Keep
@SuppressWarnings("unused")
class NConnMgrChannelListener extends NObject implements ChannelInnerListener {
    @Override
    public native void onChannelCreated(@NonNull String deviceId, @NonNull ServiceName serviceName,
            @NonNull ChannelInfoV2 channel);

    @Override
    public native void onChannelConfirm(@NonNull String deviceId, @NonNull ServiceName serviceName,
            int errorCode, @NonNull ConfirmInfoV2 confirmInfo);

    @Override
    public native void onChannelCreateFailed(String deviceId, @NonNull ServiceName serviceName, int errorCode,
            int channelId);

    @Override
    public native void onReceived(int channelId, @NonNull byte[] data, @NonNull PayloadInfo info, int packageId);

    @Override
    public native void onReceivedSharedMemory(int channelId, @NonNull ParcelFileDescriptor sharedMemory,
            @NonNull PayloadInfo info, int packageId);

    @Override
    public native void onChannelFeatureChanged(@NonNull String deviceId, int channelId,
            @NonNull ChannelFeatureInfo channelFeatureInfo);

    @Override
    public String getFeatures() {
        return null;
    }

    // native callback
    @Override
    public native void onServerRegisterStatus(@NonNull ServiceName serviceName, int errorCode);

    @Override
    public native void onRequestSocketPort(@NonNull String deviceId, @NonNull ServiceName serviceName,
            int csidExt);

    @Override
    public native void onChannelRelease(int identifier, int errorCode);

    @Override
    public native void onException(int exceptionCode);

    /**
     * Assigned false once in the constructor and final, so it stays false for every instance.
     */
    private final boolean mDiscarded;

    public NConnMgrChannelListener() {
        mDiscarded = false;
    }
}
