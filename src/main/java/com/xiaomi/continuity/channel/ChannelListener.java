package com.xiaomi.continuity.channel;

import com.xiaomi.continuity.ServiceName;

import g.o0_2;
import g.q0_2;

/**
 * Client callbacks for channel lifecycle, data and sub-channel events. Only onChannelConfirm and
 * the create, receive and release callbacks must be implemented.
 */
public interface ChannelListener {
    void onChannelConfirm(String deviceId, ServiceName serviceName, int errCode, ConfirmInfo confirmInfo);

    /**
     * By default converts the info and forwards to
     * {@link #onChannelConfirm(String, ServiceName, int, ConfirmInfo)}.
     */
    default void onChannelConfirmV2(String deviceId, ServiceName serviceName, int errCode, ConfirmInfoV2 confirmInfoV2) {
        onChannelConfirm(deviceId, serviceName, errCode, confirmInfoV2.toConfirmInfo());
    }

    void onChannelCreateSuccess(@o0_2 Channel channel);

    void onChannelCreateFailed(@q0_2 String deviceIdHash,
                               @o0_2 ServiceName serviceName,
                               int errCode,
                               int channelId);

    void onChannelReceive(@o0_2 Channel channel, @o0_2 Packet packet);

    void onChannelRelease(@o0_2 Channel channel, int reason);

    /**
     * The default implementations below do nothing, so implementers override only the events they
     * need.
     */
    default void onChannelTransferProgressUpdate(@o0_2 Channel channel,
                                                 @o0_2 Packet packet,
                                                 PacketTransferProgress progress) {

    }

    default void onSubChannelConnect(@o0_2 Channel channel, @o0_2 Channel subChannel,
                                     int errCode) {

    }

    default void onSubChannelCreateFail(@o0_2 Channel channel,
                                        int errRole,
                                        int errCode,
                                        int reason) {

    }

    default void onSubChannelRelease(@o0_2 Channel channel,
                                     int errRole,
                                     int errCode,
                                     int reason) {

    }

    /**
     * data is valid only within [offset, offset + length).
     */
    default void onDirectReceive(@o0_2 Channel channel,
                                 int errRole,
                                 byte[] data,
                                 int offset,
                                 int length) {

    }

    default void onChannelFeatureChanged(@o0_2 Channel channel,
                                         @o0_2 ChannelFeatureInfo channelFeatureInfo) {

    }

    /**
     * @return true to enable direct mode; false by default.
     */
   default boolean directMode() {
           return false;
   }
}
