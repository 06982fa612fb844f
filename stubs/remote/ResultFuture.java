// Stand-in for remote.ResultFuture of the sign-in (account) SDK (outside code): the plain
// FutureResult a ServiceTask completes.
package remote;

public class ResultFuture<T> extends FutureResult<T> {
}
