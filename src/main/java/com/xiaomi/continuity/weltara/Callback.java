/*
 * Reports an asynchronous outcome: onSuccess with nullable data, or onError with a code and
 * message.
 */
package com.xiaomi.continuity.weltara;

import androidx.annotation.Nullable;

public interface Callback<T> {
    void onSuccess(@Nullable T data);

    void onError(int code, @Nullable String message);
}
