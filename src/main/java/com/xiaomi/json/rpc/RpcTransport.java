/*
 * Wraps a continuity ChannelManager as the JSON-RPC Transport for both ends of a connection. The
 * factory methods build an RpcClientTransport or an RpcServerTransport from a service name and
 * RpcOptions, and both read their medium, trust-confirmation, package-override and extras helpers
 * from the "annotation_options" option. A client requests a channel by name in
 * setClientEventListener, and a server registers its service in setServerEventListener. The
 * library then drives each side through its ChannelListener: confirm, create success or failure,
 * receive and release. During confirm, each side passes a TransportExtraData JSON string with the
 * service version and user data, which ends up in the ChannelContext handed to upper layers as
 * SessionAttributes, while outgoing bytes from both concrete transports go through sendPacket.
 */
package com.xiaomi.json.rpc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.channel.Channel;
import com.xiaomi.continuity.channel.ChannelListener;
import com.xiaomi.continuity.channel.ClientChannelOptionsV2;
import com.xiaomi.continuity.channel.ConfirmInfo;
import com.xiaomi.continuity.channel.ConfirmInfoV2;
import com.xiaomi.continuity.channel.Packet;
import com.xiaomi.continuity.channel.PacketTransferProgress;
import com.xiaomi.continuity.channel.ServerChannelOptionsV2;
import com.xiaomi.continuity.channel.ChannelManager;

import feature.errorcode.ErrorCodeManager;

import rpc.RpcJsonCodec;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RpcTransport {
    public static final String TAG = "LyraRpcTransport";
    /**
     * Bundle keys that sendPacket puts on each outgoing packet's extras, depending on the
     * MediumConfig.
     */
    public static final String EXTRA_RFCOMM_CLASS_TYPE = "com.xiaomi.continuity.bluetooth.EXTRA_RFCOMM_CLASS_TYPE";
    public static final String EXTRA_GATT_ENABLE = "com.xiaomi.continuity.bluetooth.EXTRA_GATT_ENABLE";

    /**
     * JSON payload exchanged as channel user data during confirmation: version is filled from the
     * service_version option and userData from the client extras, and either may be null when
     * absent or when parsing failed.
     */
    public static final class TransportExtraData {
        public String version;
        public String userData;

        public TransportExtraData() {

        }

        @NonNull
        public static TransportExtraData parse(String jsonStr) {
            // Null or empty input yields an object whose fields are null rather than null itself,
            // so callers such as ChannelContext, which rejects a null extra data, can use the
            // result directly.
            if (jsonStr == null || jsonStr.isEmpty()) {
                Log.w(TAG, "parse TransportExtraData failed, jsonStr is null");
                return new TransportExtraData();
            }

            TransportExtraData extraData;
            // Any exception from the codec is logged and swallowed, so malformed text gives the
            // same empty object as missing text.
            try {
                extraData = RpcJsonCodec.createDateGson().fromJson(jsonStr, TransportExtraData.class);
            } catch (Exception e) {
                Log.e(TAG, "Failed to parse TransportExtraData: " + e.getMessage(), e);
                extraData = null;
            }

            // Gson returns null for the JSON literal null, so this check covers that case as well
            // as the caught exceptions.
            if (extraData == null) {
                extraData = new TransportExtraData();
            }

            return extraData;
        }

        /**
         * Serializes with the same codec that parse uses, so a string produced here can be read
         * back by parse.
         */
        public String toJson2() {
            return RpcJsonCodec.createDateGson().toJson(this);
        }
    }

    /**
     * Each call asks ChannelManager.getInstance for the manager; the code in this class fetches it
     * again at each use rather than keeping it in a field.
     */
    @NonNull
    public static ChannelManager createChannelManager(@NonNull Context context) {
        return ChannelManager.getInstance(context);
    }

    /**
     * get channel manager
     */
    public static ChannelManager getChannelManager(Context context) {
        return createChannelManager(context);
    }

    /**
     * Looks up a readable reason through errorReasonOf, logs it as, for example, "createChannel(),
     * code:-3, reason:..." and returns the reason so callers can put it into their exception
     * message.
     */
    public static String logErrorWithReason(@NonNull Context context, @NonNull String prefix,
                                            int errorCode) {
        String errorReason = errorReasonOf(context, errorCode);
        Log.e(TAG, String.format("%s, code:%s, reason:%s", prefix, errorCode, errorReason));
        return errorReason;
    }

    public static String logTransportError(Context context, String prefix, int errorCode) {
        return logErrorWithReason(context, prefix, errorCode);
    }

    /**
     * Same as logErrorWithReason but with the channel id in the message; used by listener
     * callbacks and by destroy paths where a channel is known.
     */
    public static String logChannelErrorWithReason(@NonNull Context context, @NonNull String prefix,
                                                   int channelId, int errorCode) {
        String errorReason = errorReasonOf(context, errorCode);
        Log.e(TAG, String.format("%s, channel id:%s, code:%s, reason:%s", prefix, channelId, errorCode, errorReason));
        return errorReason;
    }

    public static String logChannelError(Context context, String prefix, int channelId, int errorCode) {
        return logChannelErrorWithReason(context, prefix, channelId, errorCode);
    }

    /**
     * Never throws: if ErrorCodeManager fails for a code, the exception is logged and the literal
     * "unknown" is returned, so the error paths that build exception messages still complete.
     */
    public static String errorReasonOf(Context context, int errorCode) {
        try {
            String errorReason = ErrorCodeManager.getErrorMessage(context, errorCode);
            return errorReason;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return "unknown";
        }
    }

    /**
     * create client transport
     */
    public static Transport.ClientTransport createClientTransport(
            @NonNull String clientId,
            @NonNull RpcCore.ServiceName serviceName,
            @NonNull Context context,
            @NonNull RpcOptions options) {
        // The client id and the package and name parts of the service name are passed separately,
        // because the constructor may replace the package through the configured override.
        return new RpcClientTransport(context, clientId, serviceName.getPackageName(), serviceName.getName(),
                options);
    }

    /**
     * create server transport
     */
    public static Transport.ServerTransport createServerTransport(
            @NonNull RpcCore.ServiceName serviceName,
            @NonNull Context context,
            @NonNull RpcOptions options) {
        // Takes no client id; inside the constructor the server's package may be replaced by the
        // override or by the context's package.
        return new RpcServerTransport(context, serviceName.getPackageName(), serviceName.getName(),
                options);
    }

    /**
     * Shared base holding the context, the options and the incoming MessageListener. send and
     * sendBytes refuse by default, and each subclass overrides the ones it supports.
     */
    public abstract static class RpcBaseTransport implements Transport {
        public final @NonNull Context context;
        public final @NonNull RpcOptions options;
        /**
         * Volatile because upper layers set it while channel callbacks read it, possibly on
         * another thread; the callbacks copy it into a local once before using it.
         */
        public volatile @Nullable MessageListener receiver;

        public RpcBaseTransport(@NonNull Context context, @NonNull RpcOptions options) {
            this.context = context;
            this.options = options;
        }

        @Override
        public final void setMessageListener(@NonNull MessageListener receiver) {
            // A null listener is rejected, so receiver is null only while no listener has been
            // set.
            Objects.requireNonNull(receiver);
            this.receiver = receiver;
        }

        @Override
        public void send(@NonNull byte[] bytes, @NonNull SessionAttributes sessionAttributes) throws TransportException {
            throw new TransportException("not support");
        }

        @Override
        public void sendBytes(@NonNull byte[] data) throws TransportException {
            throw new TransportException("not support");
        }

        /**
         * Requires a service_version option; without one, orElseThrow raises NullPointerException,
         * during setClientEventListener on the client or during a confirm callback on the server.
         */
        public RpcOptions.ServiceVersion getServiceVersion() {
            RpcOptions.ServiceVersion serviceVersion = (RpcOptions.ServiceVersion) options.getOption("service_version")
                    .orElseThrow(NullPointerException::new);
            return serviceVersion;
        }
    }

    /**
     * The implementation of Channel client side transport.
     */
    public static class RpcClientTransport extends RpcBaseTransport implements Transport.ClientTransport {
        public static final String TAG = "LyraRpcClientTransport";
        /**
         * Set by disconnect, including the one made after a failed create with one of the listed
         * codes. It is never reset, so a closed client transport cannot connect again.
         */
        public final @NonNull AtomicBoolean closed = new AtomicBoolean(false);
        public final @NonNull String clientId;
        public final @NonNull ServiceName serviceName;
        public final @NonNull RpcOptions.ClientOptions clientOptions;
        public final @NonNull RpcOptions.MediumConfig mediumConfig;
        public final @NonNull RpcOptions.TrustedConfirmation trustedConfirmation;
        public final @Nullable RpcOptions.ClientExtras<?> clientExtras;
        /**
         * Listener currently registered with the manager for this client; disconnect clears it.
         */
        public @Nullable ChannelListener channelListener;
        /**
         * Volatile because onChannelCreateSuccess writes it while sendBytes and disconnect read
         * it, possibly on other threads; it stays null until the channel is created.
         */
        public @Nullable volatile Channel channel;

        public RpcClientTransport(@NonNull Context context,
                                  @NonNull String clientId,
                                  @NonNull String packageName,
                                  @NonNull String serviceName,
                                  @NonNull RpcOptions options) {
            super(context, options);
            Objects.requireNonNull(context);
            Objects.requireNonNull(options);
            Objects.requireNonNull(packageName);
            Objects.requireNonNull(serviceName);

            this.clientId = clientId;
            Objects.requireNonNull(clientId);

            // The annotation_options option must hold ClientOptions; if it is missing,
            // NullPointerException is raised before any helper is built.
            clientOptions = (RpcOptions.ClientOptions) options.getOption("annotation_options")
                    .orElseThrow(NullPointerException::new);

            // Each helper is a class named in the options and created reflectively; any failure,
            // including a helper's own exception, is wrapped in a RuntimeException.
            try {
                mediumConfig = ((RpcOptions.MediumConfiguration) clientOptions.mediumConfiguration().newInstance())
                        .getMediumConfig();
                trustedConfirmation = (RpcOptions.TrustedConfirmation) clientOptions.trustedConfirm().newInstance();
                String packageLastName = ((RpcOptions.ClientPackageOverwrite) clientOptions.packageOverwrite()
                        .newInstance()).overwritePackage(clientId, context);
                // A null override keeps the packageName argument; otherwise the returned package
                // replaces it in the ServiceName used to create the channel.
                this.serviceName = new ServiceName(packageLastName != null ? packageLastName : packageName,
                        serviceName);
                clientExtras = ((RpcOptions.ClientExtrasSupplier) clientOptions.extrasSupplier().newInstance())
                        .getExtras(context, clientId);
            } catch (Exception e) {
                throw new RuntimeException("failed to parse options.", e);
            }
        }

        @Override
        public void send(@NonNull byte[] bytes, @NonNull SessionAttributes sessionAttributes) throws TransportException {
            // Session attributes are ignored: a client owns a single channel, so every send goes
            // to it.
            sendBytes(bytes);
        }

        @Override
        public void disconnect() throws TransportException {
            Log.d(TAG, "disconnect()");
            // Read the volatile field once so the null test and the destroy call see the same
            // channel.
            Channel channelObj = channel;
            // compareAndSet lets only the first call tear down. If no channel exists yet, the
            // transport is still marked closed, and onChannelCreateSuccess then destroys any
            // channel that arrives later.
            if (closed.compareAndSet(false, true) && channelObj != null) {
                Log.d(TAG, "destroyChannel()");
                channelListener = null;
                ChannelManager channelManager = getChannelManager(context);
                int code = channelManager.destroyChannel(channelObj.getChannelId());
                // A nonzero result from destroyChannel is logged and raised, but closed stays
                // true, so calling disconnect again does nothing.
                if (code != 0) {
                    String reason = logChannelError(context, "destroyChannel()", channelObj.getChannelId(), code);
                    throw new TransportException(String.format("destroy server transport failed code:%s reason:%s",
                            code, reason));
                }
            }
        }

        @Override
        public void sendBytes(@NonNull byte[] data) throws TransportException {
            Objects.requireNonNull(data);
            // When the transport is open but not yet connected, channel is still null, and
            // sendPacket fails with a NullPointerException "channel is null" rather than a
            // TransportException.
            if (isClosed()) {
                throw new TransportException("Json Rpc client transport channel is released");
            }
            sendPacket(data, channel, mediumConfig);
        }

        @Override
        @SuppressLint({"MissingPermission", "WrongConstant"})
        public void setClientEventListener(@NonNull ClientEventListener eventListener) throws TransportException {
            Objects.requireNonNull(eventListener);
            Log.d(TAG, "connect()," + "channel close: " + closed.get());
            if (isClosed()) {
                throw new TransportException("Json Rpc client transport channel is released");
            }

            // Builds the channel request from the annotation options: trust level, medium type,
            // timeout, and the user-data JSON that travels with the request.
            ClientChannelOptionsV2 options = new ClientChannelOptionsV2();
            options.setTrustLevel(clientOptions.trustLevel().getLevel());
            // A connection_medium_type set in the RpcOptions overrides the connectionMediaType
            // default from the annotation options.
            options.setConnectMediumType(((RpcOptions.ConnectionMediumType) this.options
                    .getOption("connection_medium_type")
                    .orElse(clientOptions.connectionMediaType())).getType());
            options.setTimeout((int) clientOptions.connectionTimeout());
            TransportExtraData transportExtraData = new TransportExtraData();
            // Carries this side's service version in the user data; without a service_version
            // option this line throws before any channel is requested.
            transportExtraData.version = getServiceVersion().version();
            // Extras are optional: without them only the version is sent and no optional values
            // are set.
            if (clientExtras != null) {
                transportExtraData.userData = clientExtras.getUserData();
                options.setOptionalValues((Bundle) clientExtras.getExtras());
            }
            options.setUserData(transportExtraData.toJson2());

            Log.d(TAG, "createChannel()");

            // The listener is stored before the request so it exists when the manager calls back;
            // Runnable::run runs each callback directly on the thread that delivers it.
            channelListener = new ClientListener(eventListener);
            int code = getChannelManager(context).createClientChannelByName(clientId, serviceName,
                    options, channelListener, Runnable::run);
            // Only negative codes count as failure here, so zero or a positive return is accepted;
            // the connection itself is reported later through ClientListener.
            if (code < 0) {
                String reason = logTransportError(context, "createChannel()", code);
                throw new TransportException(String.format("create client transport failed code:%s reason:%s",
                        code, reason));
            }
        }

        @Override
        public boolean isClosed() {
            return closed.get();
        }

        /**
         * Turns the channel lifecycle for this client into ClientEventListener calls, and holds
         * the ChannelContext that every incoming packet is paired with.
         */
        public class ClientListener implements ChannelListener {
            public static final int FAILURE_CODE_15016 = 15016;
            public static final int FAILURE_CODE_15034 = 15034;
            public static final int FAILURE_CODE_15033 = 15033;
            public final @NonNull ClientEventListener callback;
            /**
             * Replaced with the peer's parsed user data in onChannelConfirmV2, then copied into
             * the ChannelContext when the channel is created.
             */
            public @NonNull TransportExtraData transportExtraData;
            /**
             * Null until onChannelCreateSuccess; onChannelReceive drops packets while it is null.
             */
            public @Nullable ChannelContext connection;

            public ClientListener(@NonNull ClientEventListener callback) {
                this.callback = callback;
                this.transportExtraData = new TransportExtraData();
            }

            /**
             * Left empty: only the V2 confirm callback does any work.
             */
            @Override
            public void onChannelConfirm(@NonNull String peerId, @NonNull ServiceName serviceName,
                                         int channelId, @NonNull ConfirmInfo confirmInfo) {
            }

            @Override
            public void onChannelConfirmV2(@NonNull String peerId, @NonNull ServiceName serviceName,
                                           int channelId, @NonNull ConfirmInfoV2 confirmInfoV2) {
                Log.i(TAG, String.format("%s, channel id:%s", "onChannelConfirmV2()",
                        channelId));
                // A closed transport returns without parsing the data or calling the
                // TrustedConfirmation.
                if (isClosed()) {
                    return;
                }

                String userData = confirmInfoV2.getUserData();
                if (Log.isLoggable(TAG, 3)) {
                    Log.d(TAG, "user data:" + userData);
                }
                // parse never throws, so bad or missing data leaves an empty TransportExtraData.
                transportExtraData = TransportExtraData.parse(userData);
                // The configured TrustedConfirmation decides, and the result code it passes to the
                // callback goes to confirmChannel through reportCode.
                trustedConfirmation.confirm(context, peerId, serviceName,
                        confirmInfoV2.toConfirmInfo(), (code) ->
                                reportCode(channelId, code));
            }

            @Override
            public void onChannelCreateSuccess(@NonNull Channel channel) {
                Log.i(TAG, String.format("%s, channel id:%s", "onChannelCreateSuccess()",
                        channel.getChannelId()));
                // Covers a disconnect that happened before creation finished: closed is already
                // true when the channel arrives, so the channel is destroyed and no callback is
                // made.
                if (isClosed()) {
                    //release channel when the transport closed.
                    ChannelManager channelManager = getChannelManager(context);
                    channelManager.destroyChannel(channel.getChannelId());
                    return;
                }
                // The channel is published before onConnected so that sends made from inside the
                // callback find it.
                RpcClientTransport.this.channel = channel;
                this.connection = new ChannelContext(channel, RpcClientTransport.this, transportExtraData);
                callback.onConnected(connection);
            }

            @Override
            public void onChannelCreateFailed(@NonNull String peerId, @NonNull ServiceName serviceName,
                                              int channelId, int code) {
                String reason = logChannelError(context, "onChannelCreateFailed()", channelId, code);
                if (isClosed()) {
                    return;
                }

                // For code 1 and the three named codes, the transport closes itself before
                // reporting, so later calls to setClientEventListener throw; any other code leaves
                // it open for another attempt.
                if (code == 1 || code == FAILURE_CODE_15016 || code == FAILURE_CODE_15034
                        || code == FAILURE_CODE_15033) {
                    try {
                        // With no channel yet, this only sets closed; a destroy failure is logged
                        // so that onFailure still runs.
                        disconnect();
                    } catch (TransportException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                callback.onFailure(code, reason);
            }

            @Override
            public void onChannelReceive(@NonNull Channel channel, @NonNull Packet packet) {
                Log.i(TAG, String.format("%s, channel id:%s", "onChannelReceive()",
                        channel.getChannelId()));
                // Packets are dropped after close, when no listener is set, or before
                // onChannelCreateSuccess has built the connection.
                if (isClosed()) {
                    return;
                }
                MessageListener listener = RpcClientTransport.this.receiver;
                if (listener == null || this.connection == null) {
                    return;
                }
                listener.onMessage(packet.asBytes(), this.connection);
            }

            @Override
            public void onChannelRelease(@NonNull Channel channel, int code) {
                logChannelError(context, "onChannelRelease()", channel.getChannelId(), code);
                // After disconnect the release is only logged, so onDisconnected is not reported
                // for a teardown this client started.
                if (isClosed()) {
                    return;
                }
                callback.onDisconnected();
            }

            /**
             * Once the transport is closed, the confirmation's code is replaced by 1 before
             * confirmChannel, whatever the confirmation decided; for example, a 0 that arrives
             * after disconnect is sent as 1.
             */
            public final void reportCode(int channelId, int code) {
                ChannelManager channelManager = getChannelManager(context);
                if (RpcClientTransport.this.isClosed()) {
                    code = 1;
                }
                channelManager.confirmChannel(channelId, code);
            }
        }
    }

    /**
     * The implementation of Channel server side transport.
     */
    public static class RpcServerTransport extends RpcBaseTransport implements Transport.ServerTransport {
        public static final String TAG = "LyraRpcServerTransport";
        /**
         * Set by listen(), which removes the service; after that, send and setServerEventListener
         * throw.
         */
        public final @NonNull AtomicBoolean closed = new AtomicBoolean(false);
        public final @NonNull RpcOptions.ServerOptions serverOptions;
        /**
         * Open channels keyed by channel id: filled on create success and emptied on release, and
         * send refuses any channel missing from it. The map is synchronized because callbacks and
         * sends may run on different threads.
         */
        public final @NonNull Map<Integer, ChannelContext> connections;
        public final @NonNull ServiceName serviceName;
        public final @NonNull RpcOptions.MediumConfig mediumConfig;
        public final @NonNull RpcOptions.TrustedConfirmation trustedConfirmation;
        public final @Nullable RpcOptions.ServerExtras<?> serverExtras;
        /**
         * Slot for at most one ConnectionListener, which onRuntimeDied notifies through onClose.
         */
        public @Nullable ConnectionListener deathRecipient;
        public @Nullable ChannelListener channelListener;
        /**
         * Volatile flag raised by onRuntimeDied; addConnectionListener checks it so that a
         * listener added afterwards gets onClose at once.
         */
        public volatile boolean runtimeDied = false;

        /**
         * One Runnable instance, handed to runOnWorkThread in setServerEventListener and to
         * runOnMainThread in listen.
         */
        public final Runnable runtimeDeathHandler = () -> {
            onRuntimeDied();
        };

        public RpcServerTransport(@NonNull Context context, @NonNull String packageName,
                                  @NonNull String serviceName,
                                  @NonNull RpcOptions options) {
            super(context, options);
            Objects.requireNonNull(context);
            Objects.requireNonNull(options);
            Objects.requireNonNull(packageName);
            Objects.requireNonNull(serviceName);

            // The annotation_options option must hold ServerOptions; if it is missing,
            // NullPointerException is raised before the helpers are created reflectively below.
            serverOptions = (RpcOptions.ServerOptions) options.getOption("annotation_options")
                    .orElseThrow(NullPointerException::new);
            connections = Collections.synchronizedMap(new HashMap<>());

            try {
                mediumConfig = ((RpcOptions.MediumConfiguration) serverOptions.mediumConfiguration().newInstance())
                        .getMediumConfig();
                trustedConfirmation = (RpcOptions.TrustedConfirmation) serverOptions.trustedConfirm().newInstance();
                String packageLastName = ((RpcOptions.ServerPackageOverwrite) serverOptions.packageOverwrite()
                        .newInstance()).overwritePackage(context);
                // A null override uses the context's package name, not the packageName argument,
                // which is only null-checked.
                this.serviceName = new ServiceName(packageLastName == null ? context.getPackageName() : packageLastName,
                        serviceName);
                serverExtras = ((RpcOptions.ServerExtrasSupplier) serverOptions.extrasSupplier().newInstance())
                        .getExtras(context);
            } catch (Exception e) {
                throw new RuntimeException("failed to parse options.", e);
            }
        }

        /**
         * Marks the runtime as dead, then notifies the registered listener if there is one. The
         * listener is copied into a local so a concurrent removeConnectionListener cannot clear it
         * between the test and the call.
         */
        public final void onRuntimeDied() {
            Log.e(TAG, "transport runtime died");
            runtimeDied = true;
            ConnectionListener deathRecipient = this.deathRecipient;
            if (deathRecipient != null) {
                deathRecipient.onClose();
            }
        }

        @Override
        public void send(@NonNull byte[] bytes, @NonNull SessionAttributes sessionAttributes) throws TransportException {
            Objects.requireNonNull(bytes);
            Objects.requireNonNull(sessionAttributes);

            if (isClosed()) {
                throw new TransportException("Json Rpc server transport not setup or closed");
            }

            // The session must carry its Channel under "channel", as ChannelContext does; a
            // session without one yields null and a NullPointerException on the next line.
            Channel channel = sessionAttributes.getValue("channel");
            // A channel already released, or never reported as created, is refused; for example,
            // replying on channel 7 after its release throws instead of writing to it.
            if (!connections.containsKey(channel.getChannelId())) {
                Log.e(TAG, String.format("context channel has released, channel id: %s", channel.getChannelId()));
                throw new TransportException("Json Rpc client transport has released");
            }
            sendPacket(bytes, channel, this.mediumConfig);
        }

        @Override
        public void addConnectionListener(@NonNull ConnectionListener listener) throws TransportException {
            // Only one listener is kept; a second one is rejected, even the same instance, until
            // removeConnectionListener clears the slot.
            if (deathRecipient != null) {
                throw new TransportException("death recipient has already exists");
            }
            // A listener added after the runtime died is told at once and is not stored.
            if (runtimeDied) {
                listener.onClose();
                return;
            }
            deathRecipient = listener;
        }

        @Override
        public void removeConnectionListener(@NonNull ConnectionListener deathRecipient) {
            // Clears the slot whatever listener is passed in.
            this.deathRecipient = null;
        }

        @Override
        public void setServerEventListener(@NonNull ServerEventListener eventListener) throws TransportException {
            Log.d(TAG, "setupServer()");
            if (isClosed()) {
                throw new TransportException("Json Rpc server transport channel is released");
            }

            // The trust level comes from the annotation options, and the extras, when present,
            // become the optional values.
            ServerChannelOptionsV2 serverChannelOptions = new ServerChannelOptionsV2(serverOptions.trustLevel().getLevel());
            if (serverExtras != null) {
                serverChannelOptions.setOptionalValues((Bundle) serverExtras.getExtras());
            }

            // A new listener is built on each call, so calling this twice replaces the stored
            // listener before registering again.
            this.channelListener = new ServerListener(eventListener);

            Log.d(TAG, "registerChannelListener()");
            ChannelManager channelManager = getChannelManager(context);
            int code = channelManager.createServerChannel(serviceName, serverChannelOptions,
                    channelListener, Runnable::run);
            // Unlike the client, any nonzero code counts as a failure here.
            if (code != 0) {
                String reason = logTransportError(context, "registerChannelListener()", code);
                throw new TransportException(String.format("setup server transport failed code:%s reason:%s",
                        code, reason));
            }
            // Reached only after the service is registered; runtimeDeathHandler, which runs
            // onRuntimeDied, is handed to the manager's runOnWorkThread.
            channelManager.runOnWorkThread(runtimeDeathHandler);
        }

        @Override
        public void listen() throws TransportException {
            Log.d(TAG, "closeServer()");
            // Tears the server down: only the first call clears the listener, passes
            // runtimeDeathHandler to runOnMainThread and removes the service.
            if (closed.compareAndSet(false, true)) {
                Log.d(TAG, "unregisterChannelListener()");
                channelListener = null;
                ChannelManager channelManager = getChannelManager(context);
                channelManager.runOnMainThread(runtimeDeathHandler);
                int code = channelManager.removeService(serviceName);
                // closed stays true even when removeService fails, so a second call does not
                // retry.
                if (code != 0) {
                    String reason = logTransportError(context, "unregisterChannelListener()", code);
                    throw new TransportException(String.format("close server transport failed code:%s reason:%s",
                            code, reason));
                }
            }
        }

        @Override
        public boolean isClosed() {
            return closed.get();
        }

        /**
         * Serves many channels at once; each channel's client data is held from confirm until the
         * channel is released or its creation fails.
         */
        public class ServerListener implements ChannelListener {
            public final @NonNull ServerEventListener callback;
            /**
             * Peer user data parsed at confirm time, keyed by channel id, and read when the
             * channel is created.
             */
            public final @NonNull Map<Integer, TransportExtraData> extraDataByChannel;

            public ServerListener(@NonNull ServerEventListener callback) {
                this.callback = callback;
                Objects.requireNonNull(callback);
                this.extraDataByChannel = Collections.synchronizedMap(new HashMap<>());
            }

            @Override
            public void onChannelConfirm(@NonNull String peerId, @NonNull ServiceName serviceName,
                                         int channelId, @NonNull ConfirmInfo confirmInfo) {
            }

            @Override
            public void onChannelConfirmV2(@NonNull String peerId, @NonNull ServiceName serviceName,
                                           int channelId, @NonNull ConfirmInfoV2 confirmInfoV2) {
                Log.i(TAG, String.format("%s, channel id:%s", "onChannelConfirmV2()",
                        channelId));
                String userData = confirmInfoV2.getUserData();
                if (Log.isLoggable(TAG, 3)) {
                    Log.d(TAG, "user data:" + userData);
                }
                // Stored before confirming so that onChannelCreateSuccess can attach it; a
                // repeated confirm for the same id overwrites the entry.
                extraDataByChannel.put(channelId, TransportExtraData.parse(userData));

                // The reply payload carries only this server's version; userData stays null.
                TransportExtraData transportExtraData = new TransportExtraData();
                transportExtraData.version = getServiceVersion().version();
                trustedConfirmation.confirm(context, peerId, serviceName,
                        confirmInfoV2.toConfirmInfo(), (code) -> reportConfirm(channelId,
                                transportExtraData, code));
            }

            @Override
            public void onChannelCreateSuccess(@NonNull Channel channel) {
                Log.i(TAG, String.format("%s, channel id:%s", "onChannelCreateSuccess()",
                        channel.getChannelId()));
                // A channel created without a prior confirm entry still gets an empty extra data
                // object, because ChannelContext rejects null; the entry itself stays in the map
                // until release.
                TransportExtraData transportExtraData = extraDataByChannel.get(channel.getChannelId());
                ChannelContext connection = new ChannelContext(channel, RpcServerTransport.this,
                        transportExtraData == null ? new TransportExtraData() : transportExtraData);
                connections.put(channel.getChannelId(), connection);
                // Reports the new channel to the event listener with its id as text and the peer's
                // device id.
                callback.onResponse(String.valueOf(channel.getChannelId()), channel.getDeviceId());
            }

            @Override
            public void onChannelCreateFailed(@NonNull String peerId, @NonNull ServiceName serviceName,
                                              int channelId, int code) {
                logChannelError(context, "onChannelCreateFailed()", channelId, code);
                //排除onChannelCreateSuccess未成功情况
                extraDataByChannel.remove(channelId);
                callback.onError(String.valueOf(channelId), peerId, code);
            }

            @Override
            public void onChannelReceive(@NonNull Channel channel, @NonNull Packet packet) {
                Log.i(TAG, String.format("%s, channel id:%s", "onChannelReceive()",
                        channel.getChannelId()));
                // Unlike the client, the closed flag is not checked; a packet for a channel not
                // yet in connections is delivered with a null session.
                MessageListener receiver = RpcServerTransport.this.receiver;
                if (receiver != null) {
                    int channelId = channel.getChannelId();
                    SessionAttributes connection = connections.get(channelId);
                    receiver.onMessage(packet.asBytes(), connection);
                }
            }

            @Override
            public void onChannelRelease(@NonNull Channel channel, int code) {
                logChannelError(context, "onChannelRelease()", channel.getChannelId(), code);
                // Both per-channel entries are removed before notifying, so send for this id
                // throws from now on.
                extraDataByChannel.remove(channel.getChannelId());
                connections.remove(channel.getChannelId());
                callback.onRequest(String.valueOf(channel.getChannelId()), channel.getDeviceId());
            }

            /**
             * As in the client's reportCode, a closed transport answers 1; the server also
             * attaches its own version JSON as the user data of its reply.
             */
            public final void reportConfirm(int channelId, TransportExtraData transportExtraData, int code) {
                ChannelManager channelManager = getChannelManager(context);
                if (RpcServerTransport.this.isClosed()) {
                    code = 1;
                }
                channelManager.confirmChannel(channelId, code, transportExtraData.toJson2());
            }
        }
    }

    /**
     * Per-channel session view handed to the MessageListener and event callbacks; values are
     * looked up by name from the channel and from the peer's TransportExtraData.
     */
    public static class ChannelContext implements Transport.SessionAttributes {
        public final @NonNull Channel channel;
        public final @NonNull Transport transport;
        public final @NonNull TransportExtraData extraData;

        public ChannelContext(@NonNull Channel channel, @NonNull Transport transport,
                              @NonNull TransportExtraData transportExtraData) {
            this.channel = channel;
            Objects.requireNonNull(channel);

            this.transport = transport;
            Objects.requireNonNull(transport);

            this.extraData = transportExtraData;
            Objects.requireNonNull(transportExtraData);
        }

        @Override
        public <T> T getValue(@NonNull String name) {
            Objects.requireNonNull(name);
            switch (name) {
                case "device_id":
                    return (T) channel.getDeviceId();
                case "user_data":
                    return (T) extraData.userData;
                case "client_id":
                    return (T) String.valueOf(channel.getChannelId());
                case "version":
                    return (T) extraData.version;
                case "channel":
                    return (T) channel;
                case "transport":
                    return (T) transport;
                default:
                    return null;
            }
        }
    }

    /**
     * Target of the progress callback set up in sendPacket; it does nothing with the progress.
     */
    public static void onPacketProgress(Packet packet, PacketTransferProgress progress) {
    }

    /**
     * Shared by both transports: wraps the bytes in a Packet, adds medium hints as extras, and
     * sends with progress reported to onPacketProgress.
     */
    public static void sendPacket(@NonNull byte[] data, @NonNull Channel channel,
                                  @NonNull RpcOptions.MediumConfig mediumConfig) {
        Objects.requireNonNull(data);
        Objects.requireNonNull(channel, "channel is null");
        Objects.requireNonNull(mediumConfig);
        Packet packet = Packet.fromBytes(data);

        Bundle extras = new Bundle();
        // BLE half-open only adds the GATT flag; when it is disabled, the key is absent rather
        // than false.
        if (mediumConfig.isEnableBleHalfOpen()) {
            extras.putBoolean(EXTRA_GATT_ENABLE, true);
        }
        // Only positive channel numbers are set; 0 or a negative value leaves the RFCOMM key out.
        if (mediumConfig.getBtChannel() > 0) {
            extras.putInt(EXTRA_RFCOMM_CLASS_TYPE, mediumConfig.getBtChannel());
        }
        packet.putExtras(extras);

        // Runnable::run runs progress callbacks directly on the thread that delivers them.
        channel.send(packet, (p, progress) ->
                onPacketProgress(p, progress), Runnable::run);
    }
}
