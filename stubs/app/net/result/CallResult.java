// Stand-in for app.net.result.CallResult of the cloud transfer library (outside this tree): the
// outcome of one network call, with the error it ended in (null on success) and a label for it.
package app.net.result;

public interface CallResult {
    Throwable getError();

    String getLabel();
}
