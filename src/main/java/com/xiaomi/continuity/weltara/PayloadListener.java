package com.xiaomi.continuity.weltara;

import androidx.annotation.NonNull;

/**
 * Receives the payloads sent over a connection of a registered service. The callback is run
 * through {@link #execute(Runnable)}.
 */
public interface PayloadListener extends DirectExecutor {
    void onReceivePayload(@NonNull String connectionId, @NonNull byte[] payload);
}
