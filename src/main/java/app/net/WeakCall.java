/*
 * Wraps an okhttp Call weakly so cancel does nothing once the call is gone. ChainedCancel instead
 * records cancellation and forwards it to a next WeakCall.
 */
package app.net;

import java.lang.ref.WeakReference;

import app.request.CancelableRequest;
import okhttp3.Call;

/**
 * 持有WeakReference形式的Call，是对okhttp的Call的包装
 *
 */
public class WeakCall implements CancelableRequest {
    public final WeakReference<Call> ref;

    public WeakCall(Call call) {
        ref = new WeakReference<>(call);
    }

    @Override
    public void cancel() {
        Call call = ref.get();
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * 记录取消状态，并在取消时一并取消下一个请求
     */
    public static class ChainedCancel extends WeakCall {
        public WeakCall next;
        public boolean cancelled;

        public ChainedCancel() {
            // No call is held, so the weak reference is always empty.
            super(null);
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void setNext(WeakCall next) {
            this.next = next;
        }

        @Override
        public void cancel() {
            // Set before forwarding so isCancelled is true even with no next link; a next set
            // afterwards is not cancelled.
            cancelled = true;
            if (next != null) {
                next.cancel();
            }
        }
    }
}
