/*
 * Wraps reflective lookups of declared fields, methods and classes. A missing member or class
 * prints its stack trace and returns null, so callers must check for null.
 */
package app.cloud.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {

    public static Field getDeclaredFieldOrNull(Class clazz, String name) {
        Field field;
        try {
            // Declared lookups search only this class, not its superclasses.
            field = clazz.getDeclaredField(name);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return null;
        }
        return field;
    }

    public static Method getDeclaredMethodOrNull(Class clazz, String name, Class<?>... parameterTypes) {
        Method method;
        try {
            method = clazz.getDeclaredMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        }
        return method;
    }

    public static int getStaticIntField(Class clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            // This allows private fields to be read. Unlike the lookups above, any failure here,
            // such as a missing field or one that cannot be read statically as an int, is rethrown
            // wrapped in RuntimeException.
            field.setAccessible(true);
            return field.getInt(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Class loadClassOrNull(String class_name) {
        try {
            // Uses the loader that loaded ReflectUtils, so classes visible only to another loader
            // are not found.
            return ReflectUtils.class.getClassLoader().loadClass(class_name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
