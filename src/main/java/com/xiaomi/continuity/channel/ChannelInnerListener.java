package com.xiaomi.continuity.channel;

import android.os.ParcelFileDescriptor;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.weltara.PayloadInfo;

import g.o0_2;

/**
 * Internal callbacks that carry the V2 info types.
 */
public interface ChannelInnerListener {
    String getFeatures();
    void onChannelConfirm(@o0_2 String deviceId, @o0_2 ServiceName serviceName, int errCode, @o0_2 ConfirmInfoV2 confirmInfo);
    void onChannelCreated(@o0_2 String deviceId, @o0_2 ServiceName serviceName, @o0_2 ChannelInfoV2 channelInfo);
    void onChannelCreateFailed(String deviceId, @o0_2 ServiceName serviceName, int errCode, int channelId);
    void onRequestSocketPort(@o0_2 String deviceId, @o0_2 ServiceName serviceName, int channelId);
    void onChannelRelease(int reason, int channelId);
    void onReceived(int channelId, @o0_2 byte[] data, @o0_2 PayloadInfo info, int pulse);
    void onServerRegisterStatus(@o0_2 ServiceName serviceName, int isRegisteredOrUnregister);
    /**
     * Optional; ignored unless overridden.
     */
    default void onException(int exception) {
    }

    void onReceivedSharedMemory(int channelId, @o0_2 ParcelFileDescriptor fd, @o0_2 PayloadInfo info, int pulse);

    void onChannelFeatureChanged(@o0_2 String deviceId, int channelId, @o0_2 ChannelFeatureInfo featureInfo);
}
