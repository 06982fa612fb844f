/*
 * Runs the seeker side of a device-to-device link on the continuity framework: it advertises a
 * named service, watches for matching peer devices and accepts incoming channels for that service.
 * init must run first, registering the service info, a discovery listener and a server channel
 * whose callbacks arrive on the shared executor. Channel callbacks keep the current channel and
 * connect flag up to date and forward state changes and received bytes to one registered
 * ChannelListener. sendMessage serializes a ChannelMessage to UTF-8 JSON and sends it on whichever
 * channel is current, dropping it when none is open.
 */
package com.xiaomi.finddevice.coreserver.business.watchseeker.lyra;

import com.google.gson.Gson;
import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.channel.Channel;
import com.xiaomi.continuity.channel.ConfirmInfo;
import com.xiaomi.continuity.channel.Packet;
import com.xiaomi.continuity.channel.ServerChannelOptionsV2;
import com.xiaomi.continuity.channel.ChannelManager;
import com.xiaomi.continuity.networking.BusinessServiceInfo;
import com.xiaomi.continuity.networking.NetworkingManager;
import com.xiaomi.continuity.networking.TrustedDeviceInfo;
import com.xiaomi.continuity.networking.DeviceServiceListener;
import com.xiaomi.continuity.networking.DiscoveryFilter;
import com.xiaomi.finddevice.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.proxy.Logger;

public class SeekerLyraManager implements com.xiaomi.continuity.channel.ChannelListener, DeviceServiceListener {

    private final String TAG = "WatchSeekerLyrManager";

    /**
     * The JVM creates INSTANCE once, when Holder is first loaded by getInstance, so construction
     * is lazy and happens a single time without explicit locking.
     */
    public static class Holder {
        private static final SeekerLyraManager INSTANCE = new SeekerLyraManager();

        private Holder() {
        }

        public static SeekerLyraManager getInstance() {
            return INSTANCE;
        }
    }

    private SeekerLyraManager() {

    }

    public static SeekerLyraManager getInstance() {
        return Holder.getInstance();
    }

    private NetworkingManager mNetworkingManager;
    private ChannelManager mChannelManager;

    public static String WATCH_FIND_SERVICE_NAME = "findDeviceService_watch_seeker";
    ServiceName serviceName = new ServiceName(WATCH_FIND_SERVICE_NAME);

    /**
     * 给搜索端使用的服务过滤器
     */
    @NonNull
    private DiscoveryFilter getServiceFilter() {
        List<Integer> trusts = new ArrayList<>();
        trusts.add(1);
        trusts.add(2);

        List<Integer> types = new ArrayList<>();
        types.add(6);
        types.add(16777218);
        types.add(16777220);
        types.add(11);

        // Only peers offering the same service name and matching one of the listed trust types and
        // device types are reported to the discovery callbacks.
        DiscoveryFilter filter = new DiscoveryFilter();
        filter.setServiceName(serviceName);
        filter.setTrustedTypes(trusts);
        filter.setDeviceTypes(types);
        return filter;
    }

    /**
     * Nothing guards against a second call, which would register the service, listener and server
     * channel again.
     */
    public void init() {
        Logger.info(TAG, "init");

        mNetworkingManager = NetworkingManager.getInstance(Application.getCurrent());
        BusinessServiceInfo businessServiceInfo = new BusinessServiceInfo();
        businessServiceInfo.setServiceName(WATCH_FIND_SERVICE_NAME);
        businessServiceInfo.setPackageName(Application.getCurrent().getPackageName());
        businessServiceInfo.setServiceData(new byte[0]);
        mNetworkingManager.addServiceInfo(businessServiceInfo);
        // The returned ids are only logged; nothing keeps them for later unregistration.
        int addServiceListenerId = mNetworkingManager.addServiceListener(getServiceFilter(), this);
        mChannelManager = ChannelManager.getInstance(Application.getCurrent());
        // This object receives all channel callbacks, which run on the executor from ExecutorUtils
        // rather than on the caller's thread.
        int channelListenerId = mChannelManager.createServerChannel(serviceName,
                new ServerChannelOptionsV2(16), this, ExecutorUtils.getExecutor());
        Logger.info("Register Success addServiceListener " + addServiceListenerId);
        Logger.info("Register Success registerChannelListener " + channelListenerId);
    }

    /**
     * Set by the channel callbacks and read by sendMessage; channel is null whenever no link is
     * open.
     */
    boolean isConnect;
    Channel channel;

    @Override
    public void onChannelConfirm(String deviceId, ServiceName serviceName,
                                 int channelId, ConfirmInfo confirmInfo) {
        Logger.info(TAG, "onChannelConfirm " + deviceId + " " +
                mChannelManager.getLinkQuality(channelId, 0));
    }

    @Override
    public void onChannelCreateFailed(@Nullable String deviceId, @NonNull ServiceName serviceName,
                                      int channelId, int errorCode) {
        Logger.info(TAG, "onChannelCreateFailed result " + errorCode);
        isConnect = false;
        channel = null;
    }

    @Override
    public void onChannelCreateSuccess(@NonNull Channel channel) {
        Logger.info(TAG, "onChannelCreateSuccess result ");
        isConnect = true;
        // The channel is stored before the listener is told, so a listener that sends from
        // onChannelChange(true) finds the channel ready.
        this.channel = channel;
        if (channelListener != null) channelListener.onChannelChange(true);
    }

    @Override
    public void onChannelReceive(@NonNull Channel channel, @NonNull Packet packet) {
        // The payload is logged decoded with the platform default charset, while sendMessage
        // encodes outgoing JSON as UTF-8.
        Logger.info(TAG, "onChannelReceive: " + new String(packet.asBytes()));
        if (channelListener != null) {
            channelListener.onReceiveMessageBytes(packet.asBytes());
        }
    }

    @Override
    public void onChannelRelease(@NonNull Channel channel, int reason_code) {
        Logger.info(TAG, "onChannelRelease: ");
        isConnect = false;
        // The listener is notified before channel is cleared, so during onChannelChange(false) the
        // field still points at the released channel.
        if (channelListener != null) channelListener.onChannelChange(false);
        this.channel = null;
    }


    @Override
    public void onDeviceChanged(TrustedDeviceInfo trustedDeviceInfo) {
        Logger.info(TAG, "onServiceOnline:" + trustedDeviceInfo);
    }

    @Override
    public void onServiceChanged(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo) {
        Logger.info(TAG, "onServiceOnline:" + trustedDeviceInfo);
    }

    @Override
    public void onServiceOffline(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo, int i) {
        Logger.info(TAG, "onServiceOffline:" + trustedDeviceInfo);
        // Cleared on any offline event, without checking that the departing device is the one
        // stored.
        onlineDevice = null;
    }

    /**
     * Holds the last device reported online; it is written by the discovery callbacks and not read
     * in this class.
     */
    TrustedDeviceInfo onlineDevice;

    @Override
    public void onServiceOnline(BusinessServiceInfo businessServiceInfo, TrustedDeviceInfo trustedDeviceInfo) {
        Logger.info(TAG, "onServiceOnline:" + trustedDeviceInfo);
        onlineDevice = trustedDeviceInfo;
    }

    public void sendMessage(ChannelMessage message) {

        Logger.info(TAG, "sendMessage:" + message);
        // Copied to a local first so a concurrent onChannelRelease nulling the field cannot cause
        // a null dereference between the check and the send.
        Channel current = channel;
        if (current != null) {
            Gson gson = new Gson();
            // Gson writes the envelope's fields as JSON, so the peer must decode the same JSON
            // field layout.
            String result = gson.toJson(message);
            byte[] bytes = result.getBytes(StandardCharsets.UTF_8);
            current.send(Packet.fromBytes(bytes));
        } else {
            // The message is discarded here, with no queue or retry.
            Logger.info(TAG, "error!sendMessage channel is null!");
        }

    }

    /**
     * A single listener; setting a new one replaces the old, and null turns notifications off.
     */
    ChannelListener channelListener;

    public void setChannelListener(ChannelListener channelListener) {
        this.channelListener = channelListener;
    }

    public interface ChannelListener {
        /**
         * 当前 channel 的连接状态改变了
         *
         * @param connect
         *      {@code true}->connect
         *      {@code false}->DisConnect
         */
        void onChannelChange(boolean connect);


        void onReceiveMessageBytes(byte[] bytes);
    }
}
