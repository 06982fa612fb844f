/*
 * Decides per call whether a proxied method is swallowed, returning null, instead of being
 * forwarded to its target.
 */
package proxy;

import java.lang.reflect.Method;

public interface InvocationFilter {
    boolean shouldIntercept(Object who, Method method, Object[] args);
}
