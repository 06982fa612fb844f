/*
 * Holds a target weakly so a request can be cancelled without keeping it alive. cancel2 checks
 * Cancelable, then WeakCall, then okhttp Call, and calls the first matching cancel.
 */
package app.net;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import okhttp3.Call;

/**
 * 对请求取消的包装，方便取消请求
 */
public class CancelHolder<T> {
    public final WeakReference<T> ref;

    public CancelHolder(T o) {
        ref = new WeakReference<>(o);
    }

    /**
     * 外部调用的取消方法
     */
    public final void cancel2() {
        if (ref == null) {
            return;
        }
        // Null once the target has been collected, and then nothing is cancelled.
        T val = ref.get();
        if (val != null) {
            if (val instanceof Cancelable) {
                ((Cancelable) val).cancel();
            } else if (val instanceof WeakCall) {
                ((WeakCall) val).cancel();
            } else if (val instanceof Call) {
                ((Call) val).cancel();
            }
        }
    }

    public interface Cancelable {
        void cancel();
    }
}
