/*
 * Immutable outcome of an RPC call: a status code, an optional typed payload and an optional
 * message, where code zero means success. The one-argument constructor builds a success, and the
 * two-argument one builds a failure without data.
 */
package com.xiaomi.json.rpc;

import androidx.annotation.Nullable;

public final class RpcResult<T> {
    public static final int SUCCESS = 0;

    public final int code;
    @Nullable
    public final T data;
    @Nullable
    public final String message;

    public RpcResult(@Nullable T data) {
        this.code = SUCCESS;
        this.data = data;
        this.message = null;
    }

    public RpcResult(int code, @Nullable String message) {
        this.code = code;
        this.message = message;
        this.data = null;
    }

    public RpcResult(int code, @Nullable String message, @Nullable T data) {
        this.code = code;
        this.data = data;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public T getData() {
        return data;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    /**
     * Only the code decides success, so a zero-code result that carries a message still counts as
     * success.
     */
    public boolean isSuccess() {
        return code == SUCCESS;
    }
}
