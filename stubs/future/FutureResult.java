// Stand-in for future.FutureResult of the sign-in (account) SDK (outside code, no file of the
// package in the tree): a future that the code completes itself, with a result or a failure.
package future;

import java.util.concurrent.FutureTask;

public class FutureResult<T> extends FutureTask<T> {
    public FutureResult() {
        super(() -> {
            throw new IllegalStateException("not set");
        });
    }

    public void setResult(T result) {
        set(result);
    }

    public void setFailure(Throwable failure) {
        setException(failure);
    }
}
