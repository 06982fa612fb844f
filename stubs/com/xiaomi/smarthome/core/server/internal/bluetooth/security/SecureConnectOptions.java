// Stand-in for the secure-connect options of the smart-home SDK's Bluetooth security layer (outside
// code): wraps the BLE connect options; it only holds them.
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

import com.xiaomi.smarthome.library.bluetooth.BleConnectOptions;

public class SecureConnectOptions {
    public final BleConnectOptions bleConnectOptions;

    private SecureConnectOptions(Builder builder) {
        this.bleConnectOptions = builder.bleConnectOptions;
    }

    @Override
    public String toString() {
        return "SecureConnectOptions{" + bleConnectOptions + "}";
    }

    public static class Builder {
        private BleConnectOptions bleConnectOptions;

        public Builder setBleConnectOptions(BleConnectOptions options) {
            this.bleConnectOptions = options;
            return this;
        }

        public SecureConnectOptions build() {
            return new SecureConnectOptions(this);
        }
    }
}
