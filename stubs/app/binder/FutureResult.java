// Stand-in for app.binder.FutureResult of the host's binder-call helpers (outside code the tree
// lacks): a ResultFuture on CompletableFuture.
package app.binder;

import java.util.concurrent.CompletableFuture;

public class FutureResult<T> extends CompletableFuture<T> implements ResultFuture<T> {
}
