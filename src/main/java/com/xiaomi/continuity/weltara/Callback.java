package com.xiaomi.continuity.weltara;

import g.q0_2;

/**
 * Two-path callback: onSuccess with possibly-null data, or onError with a code.
 */
public interface Callback<T> {
    void onSuccess(@q0_2 T data);

    void onError(int code, @q0_2 String message);
}
