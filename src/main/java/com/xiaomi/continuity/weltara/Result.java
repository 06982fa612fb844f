/*
 * Carries a status code with an optional message and payload; success means code 0, whichever
 * constructor set it.
 */
package com.xiaomi.continuity.weltara;

import androidx.annotation.Nullable;

public final class Result<T> {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ERROR = -1;


    public final int code;
    public final String message;
    public final T data;

    /**
     * Success with code CODE_SUCCESS and a null message.
     */
    public Result(@Nullable T data) {
        this.code = CODE_SUCCESS;
        this.message = null;
        this.data = data;
    }

    /**
     * An errorCode of 0 still makes isSuccess true, since only the code is compared.
     */
    public Result(int errorCode, String errorMessage) {
        this.code = errorCode;
        this.message = errorMessage;
        this.data = null;
    }

    public Result(int code, String message, @Nullable T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    @Nullable
    public T getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return this.code == CODE_SUCCESS;
    }
}
