/*
 * Bridges callbacks from the ChannelInnerListener2 stub and ContinuityListener onto one
 * ChannelInnerListener, with one adapter per channel id. Most callbacks pass straight through. Raw
 * ChannelInfo and ConfirmInfo are wrapped in their V2 types first; plain data gets an empty
 * PayloadInfo, and a disconnect becomes exception code 502. The adapter adds itself to, and
 * removes itself from, a ContinuityConnectionManager as a service listener, and reports its
 * feature set as JSON when asked.
 */
package com.xiaomi.continuity.channel;

import android.os.ParcelFileDescriptor;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.weltara.PayloadInfo;

import app.continuity.ContinuityListener;
import app.continuity.FeatureRegistry;

import androidx.annotation.NonNull;

import java.util.Objects;
import java.util.Set;

public class ChannelListenerAdapter extends ChannelInnerListener2.ChannelInnerListenerStub implements ContinuityListener {


    /**
     * Fixed at construction; onChannelRelease forwards its own channelId argument as given and
     * never compares it with this field.
     */
    public final int channelId;

    @NonNull
    public final ChannelInnerListener listener;

    /**
     * Filled from the FeatureRegistry defaults at construction; getFeatures serializes this set on
     * each call.
     */
    public final Set<String> features;

    public ChannelListenerAdapter(int channelId, @NonNull ChannelInnerListener listener) {
        this.channelId = channelId;
        // A null listener fails here with a NullPointerException rather than at the first
        // callback.
        this.listener = Objects.requireNonNull(listener, "invalid null lListener");
        this.features = FeatureRegistry.getDefaultFeatures();
    }

    @Override
    public void onReceivedPayload(int xid, byte[] rawData, PayloadInfo rawInfo, int status) {
        listener.onReceived(xid, rawData, rawInfo, status);
    }

    @NonNull
    public ChannelInnerListener getListener() {
        return listener;
    }

    @Override
    public void onChannelInfoReceived(String callbackKey, ServiceName svrName, ChannelInfo rawInfo) {

        // The listener receives the V2 wrapper; rawInfo's trans key is wiped only after
        // onChannelCreated returns.
        ChannelInfoV2 channelInfo = new ChannelInfoV2(rawInfo);
        listener.onChannelCreated(callbackKey, svrName, channelInfo);

        // wipe transkey of raw channelInfo
        rawInfo.WipeTransKey();
    }
    public int getChannelId() {
        return channelId;
    }

    public void registerService(@NonNull ContinuityConnectionManager connectionManager) {
        connectionManager.addServiceListener(this);
    }

    public void unregisterService(@NonNull ContinuityConnectionManager connectionManager) {
        connectionManager.removeServiceListener(this);
    }
    @Override
    public void onReceivedData(int xid, byte[] data, int flags) {
        // Plain data has no payload metadata, so an empty PayloadInfo fills that slot and flags is
        // passed where onReceivedPayload passes status.
        PayloadInfo info = new PayloadInfo();

        listener.onReceived(xid, data, info, flags);
    }
    @Override
    public void onDisconnected() {
        listener.onException(502);
    }

    @Override
    public String getFeatures() {
        // inject service features
        return FeatureRegistry.buildFeaturesJson(features);
    }


    @Override
    public void onChannelInfoV2Received(String callbackKey, ServiceName svrName, ChannelInfoV2 channelInfo) {

        // The object handed to the listener is the one wiped afterwards, so a listener that keeps
        // a reference will find its trans key cleared.
        listener.onChannelCreated(callbackKey, svrName, channelInfo);

        // wipe transkey of channelInfo
        channelInfo.WipeTransKey();
    }

    @Override
    public void onChannelConfirm(String callbackKey, ServiceName svrName, int result, ConfirmInfo rawInfo) {
        // Wrapping lets the listener handle both confirm versions as ConfirmInfoV2; unlike the
        // channel-info paths, nothing is wiped here.
        ConfirmInfoV2 confirmInfo = new ConfirmInfoV2(rawInfo);
        listener.onChannelConfirm(callbackKey, svrName, result, confirmInfo);
    }

    @Override
    public void onChannelConfirmV2(String callbackKey, ServiceName svrName, int result, ConfirmInfoV2 confirmInfo) {

        listener.onChannelConfirm(callbackKey, svrName, result, confirmInfo);

    }

    @Override
    public void onChannelCreateFailed(String callbackKey, ServiceName svrName, int reason, int errorCode) {
        listener.onChannelCreateFailed(callbackKey, svrName, reason, errorCode);

    }

    @Override
    public void onChannelFeatureChanged(String callbackKey, int isChannelAlive, ChannelFeatureInfo changedFeatureInfo) {
        listener.onChannelFeatureChanged(callbackKey, isChannelAlive, changedFeatureInfo);
    }

    @Override
    public void onChannelRelease(int channelId, int reason) {
        listener.onChannelRelease(channelId, reason);
    }
    @Override
    public void onReceivedSharedMemory(int xid, ParcelFileDescriptor memoryData, PayloadInfo info, int flags) {
        listener.onReceivedSharedMemory(xid, memoryData, info, flags);
    }

    @Override
    public void onRequestSocketPort(String callbackKey, ServiceName serviceName, int port) {

        listener.onRequestSocketPort(callbackKey, serviceName, port);
    }

    @Override
    public void onServerRegisterStatus(ServiceName serviceName, int result) {
        listener.onServerRegisterStatus(serviceName, result);
    }
}
