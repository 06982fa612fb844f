// Stand-in for the secure-connect listener of the smart-home SDK's Bluetooth layer (outside code).
// The bind flows get one response per step of a connect, bind and authenticate flow
// (onLastResponse always ends it); the combo connect gets its end result (onResponse), progress,
// state changes and notifications. Every call does nothing unless the listener overrides it.
package go;

import android.os.Bundle;

public interface BleConnectListener {
    default void onConnectResponse(int code, Bundle data) {
    }

    default void onBindResponse(int code, Bundle data) {
    }

    default void onAuthResponse(int code, Bundle data) {
    }

    default void onLastResponse(int code, Bundle data) {
    }

    default void onResponse(int code, Bundle data) {
    }

    default void onProgress(int code, Bundle data) {
    }

    default void onStateChanged(int code, Bundle data) {
    }

    default void onNotify(int code, Bundle data) {
    }
}
