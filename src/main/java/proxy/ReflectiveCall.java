package proxy;

import java.lang.reflect.Method;

import logging.ErrorLogger;

/**
 * Holds a target, a method and its arguments so the call can be run later,
 * either directly or from a handler message.
 */
public class ReflectiveCall {
    /**
     * Fields are public and mutable; invokeMethod reads them at call time, so changes before a
     * posted call runs take effect.
     */
    public Object target;
    public Method method;
    public Object[] args;

    public ReflectiveCall(Object target, Method method, Object[] args) {
        this.target = target;
        this.method = method;
        this.args = args;
    }

    /**
     * The receiver must be a ReflectiveCall, or the cast throws ClassCastException.
     */
    public static Object invokeFrom(Object receiver) {
        ReflectiveCall rc = (ReflectiveCall) receiver;
        return rc.invokeMethod();
    }

    /**
     * Method to be reused in sync and async calls
     */
    public Object invokeMethod() {
        Object ret = null;
        try {
            ret = method.invoke(target, args);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

        return ret;
    }
}
