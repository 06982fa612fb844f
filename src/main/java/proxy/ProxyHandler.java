/*
 * Forwards dynamic-proxy calls to a target, optionally held through a WeakReference. Each call
 * first passes the optional InvocationFilter. Calls that are not filtered are wrapped in a
 * ReflectiveCall and either run at once with all throwables swallowed, or posted to a main-Looper
 * Handler and run in handleMessage.
 */
package proxy;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import logging.ErrorLogger;

public class ProxyHandler implements InvocationHandler, InvocationFilter, Handler.Callback {
    public boolean useWeakRef;
    public InvocationFilter filter;
    public boolean async;
    public Object target;
    public Handler handler;

    public ProxyHandler(Object target) {
        this(target, null);
    }

    public ProxyHandler(Object target, InvocationFilter filter) {
        this(target, filter, false);
    }

    public ProxyHandler(Object target, InvocationFilter filter, boolean useWeakRef) {
        this(target, filter, useWeakRef, false);
    }

    public ProxyHandler(Object target, InvocationFilter filter, boolean byWeakRef, boolean async) {
        // useWeakRef must be assigned before wrapTarget runs, because wrapTarget reads it to
        // decide whether to wrap.
        this.useWeakRef = byWeakRef;
        this.filter = filter;
        this.async = async;
        this.target = wrapTarget(target);
        this.handler = new Handler(Looper.getMainLooper(), this);
    }

    public final Object getTarget() {
        return useWeakRef?
                ((WeakReference)target).get() :
                target;
    }

    public final Object wrapTarget(Object target) {
        return useWeakRef?
            new WeakReference(target) :
            target;
    }

    /**
     * Returns null at once; the call runs later on the main thread and its result is dropped.
     */
    public final Object postCall(ReflectiveCall rc) {
        handler
        .obtainMessage(0, rc)
        .sendToTarget();
        return null;
    }

    public final Object callDirect(ReflectiveCall rc) {
        Object forReturn = null;
        try {
            forReturn = rc.invokeMethod();
        } catch (Throwable e) {
            // consume all errors
        }
        return forReturn;
    }

    @Override
    public boolean handleMessage(Message msg) {
        ReflectiveCall rc = (ReflectiveCall) msg.obj;
        rc.invokeMethod();
        return true;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object forReturn = null;
        Object target = getTarget();
        // An intercepted call is not forwarded, and the proxy returns null.
        if(!shouldIntercept(target, method, args)) {
            ReflectiveCall rc = new ReflectiveCall(target, method, args);
            // Only methods returning an object or void are posted, because a proxy method with a
            // primitive return type cannot return the null that postCall gives back. For example,
            // a method returning int is always called directly.
            forReturn = async && (!method.getReturnType().isPrimitive() || method.getReturnType() == void.class)?
                postCall(rc) :
                callDirect(rc);
        }
        return forReturn;
    }

    @Override
    public boolean shouldIntercept(Object who, Method method, Object[] args) {
        if (filter != null) {
            try {
                return filter.shouldIntercept(who, method, args);
            } catch (Exception e) {
                // A filter that throws is logged and treated as not intercepting, so the call
                // still goes through.
                ErrorLogger.log(e);
            }
        }
        return false;

    }
}
