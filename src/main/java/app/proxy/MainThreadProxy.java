/*
 * Moves proxied calls onto the Android main thread: invoke packs the method and arguments into a
 * MethodCall message and returns at once, and the handler later runs it through the base
 * ProxyHandler on the main looper, where exceptions are only logged because the caller has moved
 * on.
 */
package app.proxy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.reflect.Method;

/**
 * 主线程代理类
 */
public class MainThreadProxy<T> extends ProxyHandler<T> {
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MethodCall call = (MethodCall) msg.obj;
            MainThreadProxy.this.dispatchCall(call.method, call.args);
        }
    };

    public MainThreadProxy(Class<T> cls, T obj) {
        super(cls, obj);
    }

    @Override
    public Object invoke(Method method, Object[] args) throws Throwable {
        Message message = this.handler.obtainMessage();
        message.obj = new MethodCall(method, args);
        message.sendToTarget();
        // The call only runs later, so callers always get null, even from methods declaring a
        // return value.
        return null;
    }

    public void dispatchCall(Method method, Object[] args) {
        try {
            // Runs on the main thread, in the order messages were queued.
            super.invoke(method, args);
        } catch (Throwable unused) {
            Logger.error("Exception in callback, but unable to propagate to the original thread. ");
        }
    }

    /**
     * 方法调用类
     */
    public static class MethodCall {

        public Method method;

        public Object[] args;

        public MethodCall(Method method, Object[] args) {
            this.method = method;
            this.args = args;
        }
    }
}
