// Small replacement for rootGroup.ReflectUtils, a reflection helper library (outside code, obfuscated
// package with no file in the tree): reads a field, private or inherited, of an object.
package rootGroup;

import java.lang.reflect.Field;

public final class ReflectUtils {
    private ReflectUtils() {
    }

    /** The value of the named field, looked up along the class hierarchy; null if it can't be read. */
    public static Object getFieldValue(Object target, String name) {
        if (target == null) {
            return null;
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (ReflectiveOperationException | RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}
