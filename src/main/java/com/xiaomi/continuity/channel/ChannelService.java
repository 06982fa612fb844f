/*
 * Declares the channel API offered to callers. It covers client channels toward a LinkAddress or
 * an address name, server channels for a ServiceName, sending data, and queries for channel info,
 * capability, link quality and version. It also offers helpers to run work on a worker or the main
 * thread, and a release call. Client and server creation each come in a V2-options form and a
 * legacy-options form, which take the same service name, listener and executor arguments.
 */
package com.xiaomi.continuity.channel;

import android.os.Bundle;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.weltara.LinkAddress;
import com.xiaomi.continuity.weltara.FutureResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

@SuppressWarnings("WeakerAccess")
public interface ChannelService {
    /**
     * Takes ClientChannelOptionsV2; createLegacyClientChannel is the same call with the older
     * ClientChannelOptions type.
     */
    int createClientChannel(@NonNull LinkAddress address, @NonNull ServiceName serviceName,
                            @NonNull ClientChannelOptionsV2 channelOptions,
                            @NonNull ChannelListener listener,
                            @NonNull Executor listenerExecutor);

    /**
     * Addresses the peer by a name string instead of a LinkAddress; otherwise its arguments match
     * createClientChannel.
     */
    int createClientChannelByName(@NonNull String addressName, @NonNull ServiceName serviceName,
                                  @NonNull ClientChannelOptionsV2 channelOptions,
                                  @NonNull ChannelListener listener,
                                  @NonNull Executor listenerExecutor);

    /**
     * A server channel needs no address, only the ServiceName it is offered under and its options.
     */
    int createServerChannel(@NonNull ServiceName serviceName,
                            @NonNull ServerChannelOptionsV2 channelOptions,
                            @NonNull ChannelListener listener,
                            @NonNull Executor listenerExecutor);

    /**
     * Unlike the creation calls, this one is keyed by an int client token, as are
     * getChannelInfoExt and getLinkQuality.
     */
    int sendData(int clientToken, int dataType, @Nullable String data);

    Bundle getChannelInfoExt(int clientToken, int queryType);

    int getCapability(int dataType);

    @Deprecated
    int getLinkQuality(int clientToken, int channelMode);

    int removeService(@NonNull ServiceName serviceName);

    @Deprecated
    int createLegacyClientChannel(@NonNull LinkAddress address, @NonNull ServiceName serviceName,
                                  @NonNull ClientChannelOptions channelOptions,
                                  @NonNull ChannelListener listener,
                                  @NonNull Executor listenerExecutor);

    @Deprecated
    int createLegacyClientChannelByName(@NonNull String addressName, @NonNull ServiceName serviceName,
                                        @NonNull ClientChannelOptions channelOptions,
                                        @NonNull ChannelListener listener,
                                        @NonNull Executor listenerExecutor);

    int createLegacyServerChannel(@NonNull ServiceName serviceName,
                                  @NonNull ServerChannelOptions channelOptions,
                                  @NonNull ChannelListener listener,
                                  @NonNull Executor listenerExecutor);

    /**
     * Unlike the other queries, this one returns a FutureResult instead of a plain value and takes
     * its own Executor.
     */
    FutureResult<Integer> queryChannelCapability(@NonNull String deviceId,
                                                 @NonNull BusinessProfile profile,
                                                 @NonNull Executor executor);

    String getVersionName();

    void runOnWorkThread(@NonNull Runnable runnable);

    void runOnMainThread(@NonNull Runnable runnable);

    void release();

}
