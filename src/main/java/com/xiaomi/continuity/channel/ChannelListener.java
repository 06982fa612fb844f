/*
 * App-facing callbacks for channel life cycle, data and sub-channel events, expressed with Channel
 * and Packet objects. Five methods must be implemented: confirm, create success, create failure,
 * receive and release. The rest are no-ops by default, and directMode returns false. A
 * confirmation in V2 form reaches the V1 onChannelConfirm unless onChannelConfirmV2 is overridden.
 */
package com.xiaomi.continuity.channel;

import com.xiaomi.continuity.ServiceName;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ChannelListener {
    void onChannelConfirm(String deviceId, ServiceName serviceName, int errCode, ConfirmInfo confirmInfo);

    /**
     * By default converts the info and forwards to
     * {@link #onChannelConfirm(String, ServiceName, int, ConfirmInfo)}.
     */
    default void onChannelConfirmV2(String deviceId, ServiceName serviceName, int errCode, ConfirmInfoV2 confirmInfoV2) {
        // confirmInfoV2 is dereferenced here, so a null argument throws. An override that does not
        // call onChannelConfirm keeps V2 confirmations from reaching the V1 callback.
        onChannelConfirm(deviceId, serviceName, errCode, confirmInfoV2.toConfirmInfo());
    }

    void onChannelCreateSuccess(@NonNull Channel channel);

    /**
     * The device argument is marked nullable, unlike the other identifiers in this callback.
     */
    void onChannelCreateFailed(@Nullable String deviceIdHash,
                               @NonNull ServiceName serviceName,
                               int errCode,
                               int channelId);

    void onChannelReceive(@NonNull Channel channel, @NonNull Packet packet);

    void onChannelRelease(@NonNull Channel channel, int reason);

    default void onChannelTransferProgressUpdate(@NonNull Channel channel,
                                                 @NonNull Packet packet,
                                                 PacketTransferProgress progress) {

    }

    default void onSubChannelConnect(@NonNull Channel channel, @NonNull Channel subChannel,
                                     int errCode) {

    }

    default void onSubChannelCreateFail(@NonNull Channel channel,
                                        int errRole,
                                        int errCode,
                                        int reason) {

    }

    default void onSubChannelRelease(@NonNull Channel channel,
                                     int errRole,
                                     int errCode,
                                     int reason) {

    }

    default void onDirectReceive(@NonNull Channel channel,
                                 int errRole,
                                 byte[] data,
                                 int offset,
                                 int length) {

    }

    default void onChannelFeatureChanged(@NonNull Channel channel,
                                         @NonNull ChannelFeatureInfo channelFeatureInfo) {

    }

    /**
     * @return true to enable direct mode; false by default.
     */
   default boolean directMode() {
           return false;
   }
}
