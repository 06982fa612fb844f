// Stand-in for miui.cloud.common.XWrapper of the OS vendor's cloud framework (the host on a real
// phone): a holder of one value.
package miui.cloud.common;

public class XWrapper<T> {
    private volatile T mValue;

    public XWrapper() {
    }

    public XWrapper(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        mValue = value;
    }
}
