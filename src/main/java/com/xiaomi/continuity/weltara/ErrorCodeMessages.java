package com.xiaomi.continuity.weltara;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import errorcodes.LyraErrorCodes;
import errorcodes.MixChannelErrorCodes;
import errorcodes.NetworkingErrorCodes;
import errorcodes.NfcErrorCodes;
import errorcodes.PublishErrorCodes;
import errorcodes.RuntimeErrorCodes;
import errorcodes.SdkErrorCodes;

/**
 * The messages the client side itself knows for the continuity error codes, gathered from the
 * code tables in the errorcodes package. ErrorCodeManager falls back on it when the service's own
 * message table has no entry for a code.
 */
public final class ErrorCodeMessages {
    private static volatile ErrorCodeMessages instance;

    /** Keys are the decimal code strings, as in the tables' message bundles. */
    private final Bundle messages = new Bundle();

    private ErrorCodeMessages() {
        messages.putAll(SdkErrorCodes.toMessageBundle());
        messages.putAll(RuntimeErrorCodes.toMessageBundle());
        messages.putAll(NetworkingErrorCodes.toMessageBundle());
        messages.putAll(PublishErrorCodes.toMessageBundle());
        messages.putAll(MixChannelErrorCodes.toMessageBundle());
        messages.putAll(LyraErrorCodes.toMessageBundle());
        messages.putAll(NfcErrorCodes.toMessageBundle());
    }

    public static ErrorCodeMessages getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (ErrorCodeMessages.class) {
                if (instance == null) {
                    instance = new ErrorCodeMessages();
                }
            }
        }
        return instance;
    }

    /** The message for the code, or null when no table defines it. */
    public String getMessage(int errorCode) {
        return messages.getString(Integer.toString(errorCode));
    }
}
