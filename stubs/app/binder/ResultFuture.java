// Stand-in for app.binder.ResultFuture of the host's binder-call helpers (outside code the tree
// lacks): the pending result of a call to another app's service, completed by its ServiceTask.
package app.binder;

import java.util.concurrent.Future;

public interface ResultFuture<T> extends Future<T> {
    boolean complete(T value);

    boolean completeExceptionally(Throwable error);
}
