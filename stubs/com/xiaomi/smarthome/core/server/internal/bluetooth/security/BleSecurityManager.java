// Stand-in for the Bluetooth security manager of the smart-home SDK (outside code), which binds and
// authenticates devices over its own BLE stack and the maker's cloud. Here it does so over the SDK's
// link to the device (ble.connection.BleConnectionCache) and the smart-home cloud (auth.NetworkManager):
// pskAuthBind registers a device not yet registered: the device hands out its did and a new token
// (OP_REGISTER), the cloud binds the did with the model and product id the scan recognised
// (CloudKeyStore), the MAC and the token (/v2/device/bind), and the link logs in with that token
// (OP_LOGIN); secureBind logs a registered device in with the token the SDK keeps for it
// (CloudKeyStore.getPropToken). Each step answers 0 (connect, bind, auth) and onLastResponse(0) ends
// it; a refusal of the link, the device or the cloud, or a cancel, ends it with -1 and closes the
// link. comboConnect (Wi-Fi combo devices) reaches no device: -1.
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import com.xiaomi.smarthome.core.entity.net.NetError;
import com.xiaomi.smarthome.core.entity.net.NetResult;
import com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo.BleComboWifiConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.net.ResultCallback;
import app.storage.CloudKeyStore;
import auth.NetworkManager;
import ble.connection.BleConnectionCache;
import device.RequestFactory;
import go.BleConnectListener;

public final class BleSecurityManager {
    public static final int CODE_NOT_AVAILABLE = -1;

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private BleSecurityManager() {
    }

    public static void secureBind(String mac, SecureConnectOptions options, BleConnectListener listener) {
        run(mac, new SecureConnectHandler(), listener, false);
    }

    public static SecureConnectHandler pskAuthBind(String mac, SecureConnectOptions options, BleConnectListener listener) {
        return run(mac, new SecureConnectHandler(), listener, true);
    }

    public static SecureConnectHandler comboConnect(String mac, BleComboWifiConfig config, SecureConnectOptions options, BleConnectListener listener) {
        SecureConnectHandler handler = new SecureConnectHandler();
        if (listener != null) {
            listener.onResponse(CODE_NOT_AVAILABLE, null);
        }
        return handler;
    }

    private static SecureConnectHandler run(String mac, SecureConnectHandler handler, BleConnectListener listener, boolean register) {
        WORKER.execute(() -> {
            BleConnectionCache links = BleConnectionCache.getInstance();
            int code = 0;
            try {
                links.open(mac);
                step(handler, listener).onConnectResponse(0, null);
                String token = CloudKeyStore.getPropToken(mac);
                if (register) {
                    byte[] answer = check(links.request(mac, new byte[] {BleConnectionCache.OP_REGISTER}));
                    token = new String(Arrays.copyOfRange(answer, 1, 33), StandardCharsets.UTF_8);
                    String did = new String(answer, 33, answer.length - 33, StandardCharsets.UTF_8);
                    bindAtCloud(mac, did, token);
                    step(handler, listener).onBindResponse(0, null);
                }
                byte[] tokenBytes = token == null ? new byte[0] : token.getBytes(StandardCharsets.UTF_8);
                byte[] login = new byte[1 + tokenBytes.length];
                login[0] = BleConnectionCache.OP_LOGIN;
                System.arraycopy(tokenBytes, 0, login, 1, tokenBytes.length);
                check(links.request(mac, login));
                step(handler, listener).onAuthResponse(0, null);
            } catch (Exception e) {
                links.close(mac);
                code = CODE_NOT_AVAILABLE;
            }
            if (listener != null) {
                listener.onLastResponse(code, null);
            }
        });
        return handler;
    }

    /** The listener for the next step, or a refusal when the flow was cancelled. */
    private static BleConnectListener step(SecureConnectHandler handler, BleConnectListener listener) throws IOException {
        if (handler.isCancelled()) {
            throw new IOException("cancelled");
        }
        return listener != null ? listener : new BleConnectListener() {
        };
    }

    private static byte[] check(byte[] answer) throws IOException {
        if (answer.length < 1 || answer[0] != 0) {
            throw new IOException("refused by the device");
        }
        return answer;
    }

    private static void bindAtCloud(String mac, String did, String token) throws Exception {
        JSONObject body = new JSONObject().put("did", did).put("mac", mac).put("token", token)
                .put("model", CloudKeyStore.getModel(mac)).put("pid", CloudKeyStore.getProductId(mac));
        BlockingQueue<Object> answer = new LinkedBlockingQueue<>();
        NetworkManager.getInstance().sendRequest(RequestFactory.create(body, "/v2/device/bind"), new ResultCallback<NetResult, NetError>() {
            @Override
            public void onResponse(NetResult response) {
            }

            @Override
            public void onSuccess(NetResult response) {
                answer.add(response);
            }

            @Override
            public void onError(NetError error) {
                answer.add(error);
            }
        });
        Object result = answer.poll(30, TimeUnit.SECONDS);
        if (!(result instanceof NetResult) || new JSONObject(((NetResult) result).response).optInt("code", -1) != 0) {
            throw new IOException("bind refused by the cloud: " + result);
        }
    }
}
