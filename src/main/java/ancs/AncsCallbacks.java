package ancs;

import androidx.annotation.NonNull;

/**
 * Callbacks for handling ANCS (Apple Notification Center Service) events and data.
 */
public final class AncsCallbacks {

    /**
     * Callback interface for handling ANCS subscription events.
     */
    public interface SubscriptionCallback {

        /**
         * Called when ANCS connection fails.
         *
         * @param deviceId The device ID
         * @param errorCode Error code indicating the failure reason
         */
        void onAncsConnectFailed(@NonNull String deviceId, int errorCode);

        /**
         * Called when ANCS is successfully connected.
         *
         * @param deviceId The device ID
         */
        void onAncsConnected(@NonNull String deviceId);

        /**
         * Called when ANCS is disconnected.
         *
         * @param deviceId The device ID
         * @param errorCode Error code indicating the disconnection reason
         */
        void onAncsDisconnected(@NonNull String deviceId, int errorCode);
    }

    /**
     * Callback interface for handling ANCS data events.
     */
    public interface DataCallback {

        /**
         * Called when data source data is received.
         *
         * @param deviceId The device ID
         * @param data The received data as a byte array
         */
        void onDataSourceReceived(@NonNull String deviceId, @NonNull byte[] data);

        /**
         * Called when notification source data is received.
         *
         * @param deviceId The device ID
         * @param data The received data as a byte array
         */
        void onNotificationSourceReceived(@NonNull String deviceId, @NonNull byte[] data);

        /**
         * Called when control point write state changes.
         *
         * @param deviceId The device ID
         * @param state The new write state
         * @param reason The reason for the state change
         */
        void onControlPointWriteState(@NonNull String deviceId, int state, @NonNull String reason);
    }
}
