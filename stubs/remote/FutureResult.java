// Stand-in for remote.FutureResult of the sign-in (account) SDK (outside code, no file of the package
// in the tree): the pending answer of a call to a bound account service, completed by the call
// with a result or a failure.
package remote;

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
