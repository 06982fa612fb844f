// Stand-in for the result future of the bound-service task helper (package app.binder, absent
// from the tree): completed once by the task with a value or an error.
package app.binder;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

public class FutureResult<T> implements ResultFuture<T> {
    private final CompletableFuture<T> future = new CompletableFuture<>();

    @Override
    public T get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    @Override
    public void setResult(T result) {
        future.complete(result);
    }

    @Override
    public void setException(Throwable error) {
        future.completeExceptionally(error);
    }
}
