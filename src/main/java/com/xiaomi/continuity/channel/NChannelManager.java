/*
 * Wraps a native channel manager. The constructor hands the context's class loader to NObject and
 * then initializes the native side with the context, the connection manager and a DirectExecutor.
 * Every other method is a native call. Channels are opened toward a device id or a link address
 * and are later destroyed or confirmed by an int identifier. Server listeners are registered and
 * unregistered per service name.
 */
package com.xiaomi.continuity.channel;

import android.content.Context;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.jni.NObject;
import com.xiaomi.continuity.weltara.LinkAddress;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

// channel manager internal use only
class NChannelManager extends NObject {
    /**
     * Runs each command synchronously on the thread that calls execute, and ignores a null
     * command.
     */
    public static class DirectExecutor implements Executor {
        @Override
        public void execute(Runnable command) {
            if (command != null) {
                command.run();
            }
        }
    }

    public NChannelManager(Context context, ContinuityConnectionManager connectionManager) {
        // Set before initialize, so the class loader is already in place when the first native
        // call in this constructor runs.
        NObject.setClassLoader(context.getClassLoader());
        initialize(context, connectionManager, new DirectExecutor());
    }

    private native void initialize(Context context, ContinuityConnectionManager connectionManager, Executor executor);

    public native int createChannel(@NonNull String deviceId, @NonNull ServiceName serviceName,
            @NonNull ClientChannelOptionsV2 clientOptions, @NonNull ChannelListener listener,
            @NonNull Executor executor);

    public native int createChannel2(@NonNull LinkAddress linkInfo, @NonNull ServiceName serviceName,
            @NonNull ClientChannelOptionsV2 clientOptions, @NonNull ChannelListener listener,
            @NonNull Executor executor);

    public native int destroyChannel(int identifier);

    // Register the channel listener with server options
    public native int registerChannelListener(@NonNull ServiceName serviceName,
            @NonNull ServerChannelOptionsV2 options, @NonNull ChannelListener listener,
            @NonNull Executor executor);

    // Unregister the channel listener
    public native int unregisterChannelListener(@NonNull ServiceName serviceName);

    public native int confirmChannel(int identifier, int errorCode, @Nullable String reason);
}
