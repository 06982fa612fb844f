// Stand-in for the result-future type of the bound-service task helper (package app.binder,
// absent from the tree): the caller waits on get() for the value a ServiceTask delivers.
package app.binder;

import java.util.concurrent.ExecutionException;

public interface ResultFuture<T> {

    T get() throws InterruptedException, ExecutionException;

    void setResult(T result);

    void setException(Throwable error);
}
