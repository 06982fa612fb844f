/*
 * Boxes one replaceable value; getValue and setValue lock on the holder, while the public field
 * bypasses that lock.
 */
package app.util;

/**
 * 临时值保存类型
 */
public class ValueHolder<T> {

    public T value;

    public ValueHolder(T v) {
        value = v;
    }

    public synchronized T getValue() {
        return value;
    }

    public synchronized void setValue(T v) {
        value = v;
    }
}
