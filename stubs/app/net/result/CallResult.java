// Stand-in for app.net.result.CallResult of the network/transfer library (outside code: the package
// has no file in the tree): what a finished call hands back. ExceptionUtils.throwIfError reads the
// call's error (null when it succeeded) and its label, which goes into the TransferException.
package app.net.result;

public interface CallResult {
    Throwable getError();

    String getLabel();
}
