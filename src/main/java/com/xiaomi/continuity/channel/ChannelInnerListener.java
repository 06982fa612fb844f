/*
 * Lower-level callback contract for channel events, keyed by raw channel ids and carrying
 * ChannelInfoV2, ConfirmInfoV2, PayloadInfo and shared-memory descriptors instead of Channel and
 * Packet objects. Every method except onException must be implemented; onException does nothing by
 * default.
 */
package com.xiaomi.continuity.channel;

import android.os.ParcelFileDescriptor;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.weltara.PayloadInfo;

import androidx.annotation.NonNull;

public interface ChannelInnerListener {
    String getFeatures();
    void onChannelConfirm(@NonNull String deviceId, @NonNull ServiceName serviceName, int errCode, @NonNull ConfirmInfoV2 confirmInfo);
    /**
     * Receives the whole ChannelInfoV2, including any keys, tunnel info and medium type it was
     * read with.
     */
    void onChannelCreated(@NonNull String deviceId, @NonNull ServiceName serviceName, @NonNull ChannelInfoV2 channelInfo);
    void onChannelCreateFailed(String deviceId, @NonNull ServiceName serviceName, int errCode, int channelId);
    void onRequestSocketPort(@NonNull String deviceId, @NonNull ServiceName serviceName, int channelId);
    void onChannelRelease(int reason, int channelId);
    void onReceived(int channelId, @NonNull byte[] data, @NonNull PayloadInfo info, int pulse);
    void onServerRegisterStatus(@NonNull ServiceName serviceName, int isRegisteredOrUnregister);
    default void onException(int exception) {
    }

    void onReceivedSharedMemory(int channelId, @NonNull ParcelFileDescriptor fd, @NonNull PayloadInfo info, int pulse);

    void onChannelFeatureChanged(@NonNull String deviceId, int channelId, @NonNull ChannelFeatureInfo featureInfo);
}
