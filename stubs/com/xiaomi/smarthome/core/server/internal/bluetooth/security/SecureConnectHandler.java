// Stand-in for the handle of a running secure connect in the smart-home SDK (outside code): cancel
// marks it cancelled.
package com.xiaomi.smarthome.core.server.internal.bluetooth.security;

public class SecureConnectHandler {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
