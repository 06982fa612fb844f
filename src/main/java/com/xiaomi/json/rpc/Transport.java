/*
 * Declares the byte channel the RPC layer sends and receives over. It also declares the failure
 * type, the per-connection attributes, and the client and server variants a TransportFactory
 * creates. Incoming data reaches the MessageListener set on the transport together with the
 * SessionAttributes of its connection. A reply goes back through send with those same attributes,
 * and JsonRpcSession finds the Transport itself among them under TRANSPORT_KEY.
 */
package com.xiaomi.json.rpc;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Transport {

    void setMessageListener(
            @NonNull MessageListener messageListener);

    /**
     * Addresses the connection described by sessionInfo, unlike sendBytes, which takes no
     * connection attributes.
     */
    void send(
            @NonNull byte[] data,
            @NonNull Transport.SessionAttributes sessionInfo)
            throws Transport.TransportException;

    void sendBytes(@NonNull byte[] data)
            throws Transport.TransportException;

    boolean isClosed();

    class TransportException extends Exception {
        public TransportException(@NonNull String message) {
            // Delegates with a null cause.
            this(message, null);
        }

        public TransportException(@NonNull String message, @Nullable Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * JsonRpcSession answers every key here except TRANSPORT_KEY from these attributes, and reads
     * TRANSPORT_KEY to find the Transport that sends replies.
     */
    interface SessionAttributes {
        String TRANSPORT_KEY = "transport";
        String CLIENT_ID_KEY = "client_id";
        String DEVICE_ID_KEY = "device_id";
        String VERSION_KEY = "version";
        String CHANNEL_KEY = "channel";
        String USER_DATA_KEY = "user_data";

        <T> T getValue(@NonNull String key);

    }

    @FunctionalInterface
    interface MessageListener {
        void onMessage(@NonNull byte[] data,
                       @NonNull Transport.SessionAttributes sessionInfo);
    }

    interface TransportFactory {
        /**
         * Clients take a clientId on top of what servers need; both receive the RpcOptions.
         */
        Transport.ClientTransport newClient(@NonNull String clientId,
                                                     @NonNull RpcCore.ServiceName serviceName,
                                                     @NonNull Context context,
                                                     @NonNull RpcOptions rpcOptions);

        Transport.ServerTransport newServer(@NonNull RpcCore.ServiceName serviceName,
                                                     @NonNull Context context,
                                                     @NonNull RpcOptions rpcOptions);
    }

    interface ClientTransport extends Transport {

        void disconnect()
                throws Transport.TransportException;

        void setClientEventListener(@NonNull Transport.ClientTransport.ClientEventListener clientEventListener)
                throws Transport.TransportException;

        interface ClientEventListener {
            void onConnected(Transport.SessionAttributes transport);

            void onFailure(int timeout, @Nullable String cause);

            void onDisconnected();
        }
    }

    interface ServerTransport extends Transport {

        void listen()
                throws Transport.TransportException;

        void setServerEventListener(@NonNull Transport.ServerTransport.ServerEventListener serverEventListener)
                throws Transport.TransportException;

        void addConnectionListener(@NonNull Transport.ServerTransport.ConnectionListener connectionListener)
                throws Transport.TransportException;

        void removeConnectionListener(@NonNull Transport.ServerTransport.ConnectionListener connectionListener);

        interface ServerEventListener {
            void onRequest(@NonNull String clientId,
                           @NonNull String request);

            void onResponse(@NonNull String clientId,
                            @NonNull String response);

            /**
             * The default does nothing, so a listener need only handle requests and responses.
             */
            default void onError(@NonNull String clientId,
                                 @NonNull String response,
                                 int code) {

            }
        }

        interface ConnectionListener {
            void onClose();
        }
    }
}
