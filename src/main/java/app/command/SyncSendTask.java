/*
 * Performs one synchronous send for buildRequest, either directly on the caller's thread or on a
 * pool thread after binding. It shares the latch, result references and released flag with the
 * waiting caller and with SyncResultCallback. Whichever path finishes first wakes the waiter, and
 * the reference count is released once across the callback, error and timeout paths.
 */
package app.command;

import android.os.Bundle;
import android.os.RemoteException;

import com.xiaomi.finddevice.externalservice.IFindBinderChannel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

import app.device.command.ChannelInfo;
import app.proxy.Logger;
import response.ResponseSpecResult;
import wearable.protocol.LocalData;

public class SyncSendTask implements Runnable {
    public final FindBinderChannelManager manager;
    public final String key;
    public final CountDownLatch latch;
    public final ChannelInfo channelInfo;
    public final byte[] data;
    public final LocalData localData;
    public final AtomicReference<ResponseSpecResult> response;
    public final AtomicReference<byte[]> rawResponse;
    /**
     * Shared with buildRequest's timeout path and SyncResultCallback; the first to set it performs
     * the release.
     */
    public final AtomicBoolean released;

    public SyncSendTask(FindBinderChannelManager manager,
                        String key,
                        CountDownLatch latch,
                        ChannelInfo channelInfo,
                        byte[] data,
                        LocalData localData,
                        AtomicReference<ResponseSpecResult> response,
                        AtomicReference<byte[]> rawResponse,
                        AtomicBoolean released) {
        this.manager = manager;
        this.key = key;
        this.latch = latch;
        this.channelInfo = channelInfo;
        this.data = data;
        this.localData = localData;
        this.response = response;
        this.rawResponse = rawResponse;
        this.released = released;
    }

    @Override
    public void run() {
        IFindBinderChannel service = manager.channels.get(key);
        // Without a proxy, the latch opens at once without taking a reference, so buildRequest
        // returns an empty result instead of waiting 20 seconds.
        if (service == null) {
            Logger.warn("FindBinderChannelManager", "Service not found for key: " + key);
            latch.countDown();
            return;
        }

        try {
            // The reference is taken before building the request, so the catch can give it back
            // through releaseOnce using the same flag as the timeout path.
            manager.acquireRef(key);
            Bundle findRequest = manager.buildRawRequest(channelInfo, data);
            service.sendCmd(findRequest, new SyncResultCallback(this));
        } catch (JSONException | RemoteException e) {
            Logger.warn("FindBinderChannelManager", "sendCmdInner error : " + e);
            latch.countDown();
            manager.releaseOnce(key, released);
        }
    }
}
