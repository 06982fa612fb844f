/*
 * Builds java.lang.reflect.Proxy instances that route every call through ProxyHandler. The
 * overloads choose the interfaces, the filter, weak or strong holding of the target, and whether
 * calls run inline or are posted to the main looper. newProxy and newProxyPlain with async false
 * run calls inline. newProxyDefault, newProxyAllInterfaces, newProxyAsync and newProxyWeak post
 * them, so their callers always receive null.
 */
package proxy;

import java.lang.reflect.Proxy;

public class ProxyFactory {

    public static <T> T newProxy(Object target, Class<?> iface, InvocationFilter filter) {
        return newProxyPlain(target, iface, filter, false, false);
    }

    public static <T> T newProxyPlain(Object target, Class<?> iface, InvocationFilter filter, boolean useWeakRef, boolean async) {
        return newProxyFor(target, new Class[] { iface }, filter, useWeakRef, async);
    }

    public static <T> T newProxyAllInterfaces(Object target, InvocationFilter filter) {
        // getInterfaces lists only the interfaces declared directly on the target's own class, not
        // those of its superclasses.
        Class<?>[] ifaces = target.getClass().getInterfaces();
        return newProxyForInterfaces(target, ifaces, filter);
    }

    public static <T> T newProxyFor(
            Object  target,
            Class<?>[] ifaces,
            InvocationFilter filter,
            boolean useWeakRef,
            boolean async
        ) {
        // The target's class loader must be able to see every interface in ifaces. The cast to T
        // is unchecked, so a wrong type fails only at the caller's assignment.
        return (T) Proxy.newProxyInstance(
            target.getClass().getClassLoader(),
            ifaces,
            new ProxyHandler(target, filter, useWeakRef, async)
        );
    }

    public static <T> T newProxyDefault(Object target) {
        return newProxyForInterfaces(target, target.getClass().getInterfaces(), null);
    }

    public static <T> T newProxyAsync(Object target, Class<?> iface, InvocationFilter filter) {
        return newProxyPlain(target, iface, filter, false, true);
    }

    public static <T> T newProxyForInterfaces(
            Object target,
            Class<?>[] ifaces,
            InvocationFilter filter
        ) {
        // by default is async and with strong reference
        return newProxyFor(target, ifaces, filter, false, true);
    }

    public static <T> T newProxyWeak(Object target, Class<?> iface) {
        return newProxyPlain(target, iface, null, true, true);
    }
}
