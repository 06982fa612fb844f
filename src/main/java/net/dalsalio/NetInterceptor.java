/*
 * Hook that receives a network request with its result callback and returns a WeakCall handle for
 * that request.
 */
package net.dalsalio;

import app.net.ResultCallback;
import app.net.WeakCall;
import com.xiaomi.smarthome.core.entity.net.NetError;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.core.entity.net.NetResult;

public interface NetInterceptor {
    WeakCall intercept(NetRequest request, ResultCallback<NetResult, NetError> callback);
}
