package com.xiaomi.continuity.channel;

import android.os.Bundle;

import com.xiaomi.continuity.ServiceName;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.Key;
import java.util.concurrent.Executor;

/**
 * channel
 */
public interface Channel {
    /**
     * keyboard mouse scenario
     */
    String SCENARIO_CTR_KEYBOARD_MOUSE = "SCENARIO_CTR_KEYBOARD_MOUSE";

    /**
     * Default invalid value.
     * <p>
     * This value represents that a specific ID is invalid.
     */
    int INVALID_ID = -1;

    /**
     * Get channel information.
     *
     * @return {@code ChannelInfo}
     */
    @Nullable
    ChannelInfo getChannelInfo();

    /**
     * Set channel options.
     *
     * @param bundle parameter bundle
     * @return the result of setting the options
     */
    int setChannelOptional(@Nullable Bundle bundle);

    /**
     * Get channel options.
     *
     * @param bundle parameter bundle
     * @return the result of getting the options
     */
    int getChannelOptional(@Nullable Bundle bundle);

    /**
     * Get the channel ID.
     *
     * @return the channel ID
     */
    int getChannelId();

    /**
     * Get peer device ID.
     *
     * @return Device Id
     */
    @NonNull
    String getDeviceId();

    /**
     * Get peer address.
     *
     * @return peer address
     */
    @NonNull
    String getAddress();

    /**
     * Get channel role.
     *
     * @return the channel role
     */
    int getChannelRole();

    /**
     * Get the name of the service.
     *
     * @return the name of the service
     */
    @NonNull
    ServiceName getServiceName();

    /**
     * Implementations without tunnel data return null.
     */
    default TunnelInfo getTunnelInfo() {
        return null;
    }

    /*
     * Send data to peer.
     *
     * @param packet a data packet
     */
    void send(@NonNull Packet packet);

    /**
     * Send data to peer synchronously.
     *
     * @param packet a data packet
     * @return device data
     * @throws ChannelException channelException
     */
    Packet syncSend(@NonNull Packet packet) throws ChannelException;

    /**
     * Send data to peer.
     *
     * @param packet a data packet
     * @param progress a packet progress callback
     * @param executor a packet transport worker thread
     */
    void send(@NonNull Packet packet, @NonNull PacketTransferProgressCallback progress,
            @NonNull Executor executor);

    /**
     * Returns null unless an implementation provides a key.
     */
    default Key getChannelKey() {
        return null;
    }

    @Nullable
    ChannelFeatureInfo getChannelStatus(@Nullable String channelFeatureName);

    /**
     * Set the transform capacity.
     *
     * @param capacity the transform capacity
     * @return the result of set transform capacity
     */
    default int setTransCapacity(String capacity) {
        // Returns -1 when the implementation does not support it.
        return -1;
    }

    /**
     * Set the bypass channel.
     *
     * @param bypassChannel the bypass channel
     * @return the result of setting bypass channel
     */
    default int setBypassChannel(int bypassChannel) {
        // Returns -1 when the implementation does not support it.
        return -1;
    }

    /**
     * Checks whether the channel is active or not.
     *
     * @return {@code true} if the channel is active
     */
    boolean isActive();

    /**
     * Checks whether the channel is normal channel or mix channel. Returns true if it is mix channel, otherwise false.
     *
     * @return {@code true} if it is mix channel.
     */
    default boolean isMixChannel() {
        // A plain channel unless overridden.
        return false;
    }

    /**
     * Checks whether the channel has fragment capacity. Returns true if it has fragment capacity, otherwise false.
     *
     * @return {@code true} if it has fragment capacity.
     */
    boolean hasFragmentSupport();

    /**
     * Checks whether the channel has SyncSend capacity. Returns true if it has SyncSend capacity, otherwise false.
     *
     * @return {@code true} if it has SyncSend capacity.
     */
    default boolean hasSyncSendSupport() {
        // Channels report no sync send support unless overridden. syncSend should be guarded by
        // this check.
        return false;
    }
}
