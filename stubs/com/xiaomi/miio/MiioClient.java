// Stand-in for com.xiaomi.miio.MiioClient of the smart-home SDK (outside code): the miIO client that
// talks to devices on the local network over UDP. Plain stand-in: no network is reached, so a probe
// gets no answer and its socket is already closed.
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
