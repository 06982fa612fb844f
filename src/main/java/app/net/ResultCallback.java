package app.net;

/**
 * Http请求回结果回调接口
 *
 */
public interface ResultCallback<R, E extends com.xiaomi.smarthome.core.entity.Error> {
    /**
     * 各路回复回调，不区分是正确还是错误
     */
    void onResponse(R response);

    /**
     * 正确的结果回复回调
     */
    void onSuccess(R response);

    /**
     * 错误的结果回复回调
     */
    void onError(E error);
}
