package app.bluetooth;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflective calls to framework methods that are not in the public API.
 */
public final class ReflectUtils {

    public static final String TAG = "ReflectUtils";

    private ReflectUtils() {
    }

    /**
     * Calls the static method of that name whose parameters accept the arguments (boxed values
     * match their primitive types). Returns null when the class or method is missing or the call
     * fails.
     */
    public static Object invokeStatic(String className, String methodName, Object... args) {
        try {
            Class<?> clazz = Class.forName(className);
            for (Method method : clazz.getDeclaredMethods()) {
                if (!method.getName().equals(methodName) || !Modifier.isStatic(method.getModifiers())
                        || method.getParameterCount() != args.length) {
                    continue;
                }
                method.setAccessible(true);
                try {
                    return method.invoke(null, args);
                } catch (IllegalArgumentException e) {
                    // another overload with the same parameter count; try the next one
                }
            }
            Log.w(TAG, "invokeStatic: no " + className + "." + methodName);
        } catch (Exception e) {
            Log.w(TAG, "invokeStatic " + className + "." + methodName + " failed: " + e);
        }
        return null;
    }

    /**
     * Calls the method with exactly these parameter types on the target; exceptions of the lookup
     * and of the call are thrown to the caller.
     */
    public static Object invoke(Class<?> clazz, Object target, String methodName,
                                Class<?>[] parameterTypes, Object[] args) throws Exception {
        Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    /**
     * Value of a static field (any visibility), or null when it cannot be read.
     */
    public static Object getStaticField(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            Log.w(TAG, "getStaticField " + clazz.getName() + "." + name + " failed: " + e);
            return null;
        }
    }
}
