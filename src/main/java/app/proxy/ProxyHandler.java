package app.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 代理调用处理类
 *
 * Forwards every call made on a proxy of the interface cls to obj. A call that obj throws from
 * reaches the caller as the original exception, not wrapped.
 */
public class ProxyHandler<T> implements InvocationHandler {

    public final Class<T> cls;

    public final T obj;

    public ProxyHandler(Class<T> cls, T obj) {
        this.cls = cls;
        this.obj = obj;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return invoke(method, args);
    }

    public Object invoke(Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(this.obj, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
