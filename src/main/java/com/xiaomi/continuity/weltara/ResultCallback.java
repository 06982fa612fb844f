package com.xiaomi.continuity.weltara;

import g.o0_2;

/**
 * Single-method callback that always receives a Result, success or error.
 */
@FunctionalInterface
public interface ResultCallback<T> {
    void onResult(@o0_2 Result<T> result);
}
