/*
 * Error value pairing an integer code with a detail text, both public and mutable, with a readable
 * toString.
 */
package app.net;

/**
 * Http请求基本的错误返回
 *
 */
public class CoreError {

    public int mCode;
    public String mDetail;

    public CoreError(int code, String detail) {
        this.mCode = code;
        this.mDetail = detail;
    }

    public final int getCode() {
        return mCode;
    }

    public final String getDetail() {
        return mDetail;
    }

    @Override
    public String toString() {
        // The detail is wrapped in single quotes, and a null detail prints as null.
        return "CoreError{" +
                "mCode=" + mCode +
                ", mDetail='" + mDetail + '\'' +
                '}';
    }
}
