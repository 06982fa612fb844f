/*
 * Keeps binder connections to external services, keyed by intent action and package, and exchanges
 * JSON requests and responses with them inside Bundles. bindChannel binds a service; once it
 * connects, the executor stores the proxy in channels and then runs the follow-up task, while
 * unbindKey clears both that proxy and its ServiceConnection. A per-key reference count unbinds
 * the service when the count drops to zero, and a per-request AtomicBoolean keeps each request to
 * one release. sendCommand checks its input and hands off to the executor, whereas buildRequest
 * blocks its caller for up to 20 seconds on a latch.
 */
package app.command;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.xiaomi.aivsbluetoothsdk.interfaces.CommandCallback;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.finddevice.externalservice.IFindBinderChannel;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.device.command.ChannelInfo;
import app.device.command.KeyInfo;
import app.device.KeyPacketFactory;
import app.bluetooth.util.AppContext;
import app.proxy.Logger;
import app.crypto.CommandDispatcher;
import app.crypto.ResponseParser;
import protocol.spec.RequestSpecParams;
import response.ResponseSpecResult;
import wearable.protocol.KeyType;
import wearable.protocol.LocalData;
import callback.CommandCallback2;

import org.json.JSONException;
import org.json.JSONObject;

public class FindBinderChannelManager extends ChannelCmdManager {

    public static final String TAG = "FindBinderChannelManager";

    public static FindBinderChannelManager instance;

    // 线程池：用于异步处理绑定与发送
    public final ExecutorService executor = Executors.newFixedThreadPool(10);

    // 已绑定的服务存储 (Key: action|pkg, Value: 服务代理)
    public final ConcurrentHashMap<String, IFindBinderChannel> channels = new ConcurrentHashMap<>();

    // 存储 ServiceConnection 以便后期 unbindService
    public final ConcurrentHashMap<String, ServiceConnection> connections = new ConcurrentHashMap<>();

    /**
     * Synchronized so that concurrent first callers cannot each create a separate instance.
     */
    public static synchronized FindBinderChannelManager getInstance() {
        if (instance == null) {
            instance = new FindBinderChannelManager();
        }
        return instance;
    }

    /**
     * 核心绑定逻辑：通过 Key 区分多渠道
     */
    public final void bindChannel(Intent intent, String key, Runnable onBound) {
        Logger.info(TAG, "bindFindBinderChannelService for key: " + key);

        // The connection captures key and onBound, so each binding reports to its own key and runs
        // its own follow-up.
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.info(TAG,"onServiceConnected: " + name + ", key: " + key);
                // 在线程池中保存代理并执行后续任务
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The proxy is stored before onBound runs, so a follow-up that looks up
                        // channels by this key finds it.
                        channels.put(key, IFindBinderChannel.Stub.asInterface(service));
                        onBound.run(); // 绑定成功后的后续任务（如发送指令）
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.info(TAG,"onServiceDisconnected: " + name + ", key: " + key);
                // Dropping the connection handle and the proxy makes the next buildRequest find no
                // proxy and bind again; the counter in counters is left as it is.
                unbindKey(key);
            }
        };

        // 存储连接句柄
        connections.put(key, connection);

        // 使用 Android 标准 API 绑定 Service
        AppContext.getContext().bindService(
                intent,
                connection,
                Context.BIND_AUTO_CREATE
        );
    }

    /**
     * Reported to callbacks for invalid parameters, missing results and exceptions.
     */
    private static final int ERROR_CODE = -6003;

    // 引用计数器
    public final ConcurrentHashMap<String, AtomicInteger> counters = new ConcurrentHashMap<>();

    /**
     * 引用计数：加 1
     */
    public final void acquireRef(String key) {
        // The lookup and the increment hold the lock releaseRef takes, so a release that drops the
        // count to zero cannot remove the counter in between.
        // 使用 synchronized 确保初始化的原子性，防止并发创建多个 counter
        synchronized (counters) {
            // The first acquire for a key creates the counter at 0 and raises it to 1.
            AtomicInteger counter = counters.get(key);
            if (counter == null) {
                counter = new AtomicInteger(0);
                counters.put(key, counter);
            }
            counter.incrementAndGet();
        }
    }

    /**
     * 引用计数：减 1，归零时解绑
     */
    public final void releaseRef(String key) {
        // Read outside the lock; with no counter (never acquired, or already removed at zero) the
        // key is unbound at once.
        AtomicInteger counter = counters.get(key);
        if (counter == null) {
            unbindKey(key);
            return;
        }

        // At zero or below the counter is dropped before unbinding, so the next acquire starts
        // again from zero. The decrement holds the lock acquireRef takes.
        synchronized (counters) {
            // Example: two acquires give 2; the first release leaves 1, the second reaches 0, so
            // the counter is removed and the service unbound.
            if (counter.decrementAndGet() <= 0) {
                counters.remove(key);
                unbindKey(key);
            }
        }
    }

    /**
     * 实际解绑操作：清理 Map 并解除 Service 连接
     */
    public final void unbindKey(String key) {
        // 1. 清理 ServiceConnection
        ServiceConnection connection = connections.remove(key);
        // connections.remove returns the handle only once, so a repeated unbindKey for the same
        // key does not call unbindService again.
        if (connection != null) {
            AppContext.getContext().unbindService(connection);
        }

        // 2. 清理接口代理
        channels.remove(key);

        Logger.info(TAG, "Service unbind successfully for key: " + key);
    }

    @Override
    public boolean isChannelReady(ChannelInfo channelInfo) {
        // Always true: no readiness check is made here, because the channel is bound on demand
        // when a request is sent.
        return true;
    }

    @Override
    public void sendCommand(ChannelInfo channelInfo, KeyInfo protocol, long timestamp, byte[] payload, RequestSpecParams keyInfo, CommandCallback2 responseCallback, int messageType, BaseParam baseParam, CommandCallback commandCallback) {
        Logger.warn(TAG, "--------> sendCmd <------");
        // Invalid channel info is reported on the caller's thread; valid requests run as a
        // ConnectAndSendTask on the executor.
        if (checkChannelInfo(channelInfo)){
            executor.submit(new ConnectAndSendTask(this, channelInfo, responseCallback, protocol, payload, keyInfo));
        } else {
            responseCallback.onErrCode(null, null, null, ERROR_CODE, "params error");
        }
    }

    /**
     * The intent is required because buildKey and bindService both read it, and the EDR address
     * goes into every request.
     */
    public final boolean checkChannelInfo(ChannelInfo channelInfo) {
        if (channelInfo == null) {
            Logger.warn(TAG, "sendCmd channelInfo is null");
            return false;
        }
        ChannelInfo info = channelInfo;
        if (info.getEdrAddress() == null) {
            Logger.warn(TAG, "sendCmd edrAddress is null");
            return false;
        }
        if (info.getIntent() == null) {
            Logger.warn(TAG, "sendCmd startIntent is null");
            return false;
        }
        return true;
    }

    /**
     * Turns the service's Bundle into a callback: a null bundle or a missing businessResponse
     * becomes ERROR_CODE, code 0 is decoded and parsed, and any other code is passed on as is.
     */
    public final void handleAsyncResult(ChannelInfo channelInfo, KeyInfo protocol, Bundle result, CommandCallback2 responseCallback, String key, AtomicBoolean released) {
        try{
            Logger.info(TAG, "handleAsyncResult start");
            if (result == null) {
                Logger.warn(TAG, "handleAsyncResult result is null");
                responseCallback.onErrCode(null, null, null, ERROR_CODE, "result is null");
                return;
            }

            String responseJson = result.getString("businessResponse");
            if (responseJson == null) {
                Logger.warn(TAG, "handleAsyncResult businessResponse is null");
                responseCallback.onErrCode(null, null, null, ERROR_CODE, "businessResponse is null");
                return;
            }

            final JSONObject json = new JSONObject(responseJson);
            final int code = json.getInt("code");
            // On success rspData is Base64-decoded and parsed; for a non-zero code such as 5, the
            // callback gets 5 and the "message" field, or an empty string if it is absent.
            if (code == 0) {
                JSONObject data = json.getJSONObject("data");
                String address = data.getString("edrAddress");
                byte[] rspData = android.util.Base64.decode(data.getString("rspData"), android.util.Base64.NO_WRAP);

                // The response is parsed with a packet built from the session key stored for this
                // device's fid.
                ResponseSpecResult responseSpecResult = ResponseParser.parse(rspData, KeyPacketFactory.newSuperLocalPacket(protocol,
                        super.getSessionKey(getFidByMac(channelInfo))));

                responseCallback.onCommandResponse(address, null, responseSpecResult, rspData);
                Logger.info(TAG, "handleAsyncResult end");
            } else {
                Logger.warn(TAG, "handleAsyncResult responseJson code != 0");
                responseCallback.onErrCode(null, null, null, code, json.optString("message"));
            }
        } catch (Exception e) {
            // Any JSON, decoding or parsing failure is reported as ERROR_CODE with the exception
            // message.
            Logger.warn(TAG, "handleAsyncResult exception: " + e);
            responseCallback.onErrCode(null, null, null, ERROR_CODE, e.getMessage());
        } finally {
            // Runs on every path, early returns included; the shared flag keeps this release from
            // adding to any other release made for the same request.
            if (released != null && released.compareAndSet(false, true)) {
                releaseRef(key);
            }
        }
    }

    @Override
    public CommandResult buildRequest(ChannelInfo channelInfo, byte[] data, LocalData localData) {
        Logger.info(TAG, "-------> sendCmdSync <------");
        // The result stays empty on timeout, on interruption, or when no parsed response was
        // produced.
        CommandResult cmdResult = new CommandResult();
        // 构建key
        String key = buildKey(channelInfo.getIntent());

        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<ResponseSpecResult> response = new AtomicReference<>();
        AtomicReference<byte[]> rawResponse = new AtomicReference<>();
        AtomicBoolean released = new AtomicBoolean(false);

        Runnable sendAction;

        sendAction = new SyncSendTask(this, key, latch, channelInfo, data, localData, response, rawResponse, released);

        // Without a proxy, the send runs only after the service connects; with one, it runs at
        // once on the calling thread.
        if (channels.get(key) == null) {
            bindChannel(channelInfo.getIntent(), key, sendAction);
        } else {
            sendAction.run();
        }

        try {
            // After 20 seconds without a countdown, the request's reference is released here, and
            // any later release for it is skipped.
            if (!latch.await(20000, TimeUnit.MILLISECONDS)) {
                Logger.warn(TAG, "sendCmdSync timeout");
                releaseOnce(key, released);
            } else if (response.get() != null) {
                cmdResult.response=response.get();
                cmdResult.rawData=rawResponse.get();
            }
        } catch (InterruptedException e) {
            Logger.warn(TAG, "sendCmdSync interrupted: " + e);
            // Restores the interrupt flag that await cleared, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
            releaseOnce(key, released);
        }

        return cmdResult;
    }

    // 每个请求只释放一次引用计数
    public final void releaseOnce(String key, AtomicBoolean released) {
        // compareAndSet lets only the first of the timeout, interrupt or response paths decrement
        // the count.
        if (released != null && released.compareAndSet(false, true)) {
            releaseRef(key);
        }
    }

    public final void putSessionKey(ChannelInfo channelInfo) {
        // Derives a fresh session key through verify and stores it under the fid mapped from this
        // channel's MAC.
        String fid = getFidByMac(channelInfo);
        byte[] sessionKey = verify(channelInfo);
        Logger.warn(TAG, "doVerify putSessionKey" + fid);
        putSessionKey(fid, sessionKey);
    }

    public final String buildKey(Intent channelInfo) {
        // Example: action "a.FIND" and package "com.x" give "a.FIND|com.x"; a null package becomes
        // the text "null".
        return channelInfo.getAction() + "|" + channelInfo.getPackage();
    }

    /**
     * A raw payload takes precedence over spec parameters; when both are null the request has no
     * specData.
     */
    public final Bundle buildFindRequest(ChannelInfo channelInfo, KeyInfo protocol, byte[] payload, RequestSpecParams requestSpecParams) throws JSONException, GeneralSecurityException, IOException {
        Logger.info(TAG, "------> buildFindRequest <------");
        final Bundle bundle = new Bundle();
        final JSONObject json = new JSONObject();
        if (payload != null) {
            json.put("specData", Base64.encodeToString(payload, Base64.NO_WRAP));
        } else if (requestSpecParams != null) {
            // Order matters: the old session key is removed and the MAC, fid and key info are
            // recorded before verify derives the new key, so the packet built below uses the new
            // key.
            if (requestSpecParams.getKeyType() == KeyType.SESSION_KEY) {
                removeSessionKey( getFidByMac(channelInfo));
                putMacFid(channelInfo);
                putKeyInfo(channelInfo, protocol);
                // 初始化会话密钥
                putSessionKey(channelInfo);
            }
            LocalData packet = KeyPacketFactory.newSuperLocalPacket(protocol,
                    super.getSessionKey(getFidByMac(channelInfo)));
            byte[] contents = CommandDispatcher.dispatch(requestSpecParams, packet);
            json.put("specData", Base64.encodeToString(contents, Base64.NO_WRAP));
        }
        // edrAddress is always set; action and uniDid are added only when they are non-null.
        json.put("edrAddress", channelInfo.getEdrAddress());
        String action = channelInfo.getTag();
        if (action != null) {
            json.put("action", action);
        }
        String sid = channelInfo.getSessionId();
        if (sid != null) {
            json.put("uniDid", sid);
        }
        bundle.putString("findRequest", json.toString());
        return bundle;
    }

    /**
     * Same envelope as buildFindRequest, but the bytes are encoded as given, with no session-key
     * handling.
     */
    public final Bundle buildRawRequest(ChannelInfo channelInfo, byte[] data) throws JSONException {
        final Bundle bundle = new Bundle();
        final JSONObject json = new JSONObject();
        json.put("edrAddress", channelInfo.getEdrAddress());
        json.put("specData", Base64.encodeToString(data, Base64.NO_WRAP));
        String action = channelInfo.getTag();
        if (action != null) {
            json.put("action", action);
        }
        String sid = channelInfo.getSessionId();
        if (sid != null) {
            json.put("uniDid", sid);
        }
        bundle.putString("findRequest", json.toString());
        return bundle;
    }

    /**
     * Returns true only when code is 0 and parsing succeeds, setting both references; it neither
     * reports to a callback nor releases a reference, and it parses with the caller's localData.
     */
    public final boolean parseSyncResult(ChannelInfo channelInfo, Bundle result, LocalData localData, AtomicReference<ResponseSpecResult> response, AtomicReference<byte[]> rawResponse) {
        if (result == null) {
            Logger.warn(TAG, "sendCmdInner result is null");
            return false;
        }
        String responseJson = result.getString("businessResponse");
        if (responseJson == null) {
            Logger.warn(TAG, "sendCmdInner businessResponse is null");
            return false;
        }

        try {
            final JSONObject json = new JSONObject(responseJson);
            int code = json.getInt("code");
            if (code == 0) {
                byte[] rspData = android.util.Base64.decode(
                        json.getJSONObject("data").getString("rspData"),
                        android.util.Base64.NO_WRAP);

                response.set(ResponseParser.parse(rspData, localData));
                rawResponse.set(rspData);
                return true;
            } else {
                Logger.warn(TAG, "sendCmdInner responseJson code != 0");
            }
        } catch (JSONException | GeneralSecurityException | IOException e) {
            Logger.warn(TAG, "parseSyncResult exception: " + e);
        }
        return false;
    }
}
