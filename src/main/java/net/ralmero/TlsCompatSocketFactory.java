/*
 * Wraps an SSLSocketFactory and passes every cipher-suite query and socket creation to a delegate
 * factory. Each socket it creates is narrowed to the fixed PROTOCOLS list. create builds the
 * delegate from a "TLS" SSLContext initialised with only the given trust manager.
 */
package net.ralmero;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class TlsCompatSocketFactory extends SSLSocketFactory {

    /**
     * The provider must support every name here, or setEnabledProtocols throws
     * IllegalArgumentException on each socket created.
     */
    public static final String[] PROTOCOLS = {"TLSv1", "TLSv1.1", "TLSv1.2"};
    public static final String TAG = "TlsCompatSocketFactory";
    /**
     * Not checked for null; a null delegate fails with NullPointerException on the first call.
     */
    public final SSLSocketFactory delegate;

    public TlsCompatSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTlsProtocols(this.delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTlsProtocols(this.delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress address, int localPort) throws IOException {
        return enableTlsProtocols(this.delegate.createSocket(host, port, address, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTlsProtocols(this.delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress address, int localPort) throws IOException {
        return enableTlsProtocols(this.delegate.createSocket(host, port, address, localPort));
    }

    /**
     * Null and non-SSL sockets pass through unchanged. The protocol list is set right after the
     * delegate returns the socket, before the caller can start a handshake.
     */
    public final Socket enableTlsProtocols(Socket socket) {
        if (socket != null && (socket instanceof SSLSocket)) {
            ((SSLSocket) socket).setEnabledProtocols(PROTOCOLS);
        }

        return socket;
    }

    /**
     * A GeneralSecurityException from getInstance or init becomes an AssertionError with no
     * message or cause, so callers never handle a checked exception.
     */
    public static SSLSocketFactory create(X509TrustManager trustManager) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustManager}, null);
            return new TlsCompatSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new AssertionError();
        }
    }
}
