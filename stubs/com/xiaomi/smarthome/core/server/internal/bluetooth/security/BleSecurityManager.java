// Stand-in for the Bluetooth security manager of the smart-home SDK (outside code), which binds and
// authenticates devices over its own BLE stack and the maker's cloud. That stack is not here: every
// flow ends at once with onLastResponse(-1), so callers waiting on it fail instead of hanging.
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import com.xiaomi.smarthome.core.server.internal.bluetooth.security.combo.BleComboWifiConfig;

import go.BleConnectListener;

public final class BleSecurityManager {
    public static final int CODE_NOT_AVAILABLE = -1;

    private BleSecurityManager() {
    }

    public static void secureBind(String mac, SecureConnectOptions options, BleConnectListener listener) {
        if (listener != null) {
            listener.onLastResponse(CODE_NOT_AVAILABLE, null);
        }
    }

    public static SecureConnectHandler pskAuthBind(String mac, SecureConnectOptions options, BleConnectListener listener) {
        SecureConnectHandler handler = new SecureConnectHandler();
        if (listener != null) {
            listener.onLastResponse(CODE_NOT_AVAILABLE, null);
        }
        return handler;
    }

    public static SecureConnectHandler comboConnect(String mac, BleComboWifiConfig config, SecureConnectOptions options, BleConnectListener listener) {
        SecureConnectHandler handler = new SecureConnectHandler();
        if (listener != null) {
            listener.onResponse(CODE_NOT_AVAILABLE, null);
        }
        return handler;
    }
}
