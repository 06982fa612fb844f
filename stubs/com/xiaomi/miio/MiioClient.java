// Stand-in for com.xiaomi.miio.MiioClient of the smart-home SDK (outside code): the miIO client that
// talks to devices on the local network over UDP. Plain stand-in: no network is reached, so a probe
// or request gets no answer (a probe's socket is already closed).
package com.xiaomi.miio;

import java.net.InetAddress;

import miio.MiioResponseListener;

public final class MiioClient {
    private MiioClient() {
    }

    /** Sends a discovery probe to target; each answer goes to listener. */
    public static MiioDeviceSocket probe(InetAddress target, MiioResponseListener listener, int timeoutMs) {
        MiioDeviceSocket socket = new MiioDeviceSocket();
        socket.close();
        return socket;
    }

    /** Asks the device at ip for its did and token. */
    public static Cancelable requestToken(String ip, MiioResponseListener listener, int retry) {
        return () -> {
        };
    }

    /** Sends the JSON-RPC request json to the device at ip. */
    public static void rpcAsync(String ip, String json, long did, String token, MiioResponseListener listener) {
    }

    /** A running request; cancel drops it. */
    public interface Cancelable {
        void cancel();
    }

    /** The socket of a running probe; close ends it. */
    public static class MiioDeviceSocket {
        private volatile boolean closed;

        public void close() {
            closed = true;
        }

        public boolean isClosed() {
            return closed;
        }
    }
}
