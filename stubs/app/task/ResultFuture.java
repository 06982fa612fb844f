// Stand-in for app.task.ResultFuture of the sign-in UI SDK (outside code, not in the tree): a future
// whose answer is made from a model value handed in later (setModel runs transform), with a callback
// told when it is done.
package app.task;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public abstract class ResultFuture<M, U> extends FutureTask<U> {
    public interface Callback<U> {
        void call(Future<U> future);
    }

    private final Callback<U> callback;

    public ResultFuture(Callback<U> callback) {
        super(() -> {
            throw new IllegalStateException("no model set");
        });
        this.callback = callback;
    }

    public abstract U transform(M model) throws Throwable;

    /** Completes the future with transform(model), or with what transform threw. */
    public void setModel(M model) {
        try {
            set(transform(model));
        } catch (Throwable t) {
            setException(t);
        }
    }

    @Override
    protected void done() {
        if (callback != null) {
            callback.call(this);
        }
    }
}
