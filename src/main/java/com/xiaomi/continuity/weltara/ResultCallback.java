/*
 * Functional interface receiving a non-null Result, so one lambda handles success and failure.
 */
package com.xiaomi.continuity.weltara;

import androidx.annotation.NonNull;

@FunctionalInterface
public interface ResultCallback<T> {
    void onResult(@NonNull Result<T> result);
}
