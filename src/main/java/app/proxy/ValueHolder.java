package app.proxy;

/**
 * 值持有者
 */
public class ValueHolder<T> {

    /**
     * Public field with no synchronization; set and read it on one thread.
     */
    public T value;

    /**
     * 获取值
     *
     * @return 值
     */
    public T getValue() {
        return this.value;
    }

    /**
     * 设置值
     *
     * @param t 新值
     */
    public void setValue(T t) {
        this.value = t;
    }

    /**
     * A new value is in force: the holder takes it, so later reads see it.
     *
     * @param t 新值
     */
    public void notifyChanged(T t) {
        setValue(t);
    }
}
