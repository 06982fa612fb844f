/*
 * Unchecked channel error, so callers need not declare it; the constructors take a message, a
 * cause or both.
 */
package com.xiaomi.continuity.channel;

import androidx.annotation.NonNull;

public class ChannelException extends RuntimeException{

    public ChannelException(@NonNull String message) {
        super(message);
    }

    public ChannelException(@NonNull Throwable cause) {
        super(cause);
    }

    public ChannelException(@NonNull String message, @NonNull Throwable cause) {
        super(message, cause);
    }
}
