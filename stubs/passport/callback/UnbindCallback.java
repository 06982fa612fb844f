// Stand-in for passport.callback.UnbindCallback of the sign-in (SNS) SDK (outside code): told how
// unbinding a SNS account from the signed-in account went.
package passport.callback;

public interface UnbindCallback {
    void onUnbindSuccess();

    void onNotBound();

    void onUnbindError(Throwable error);
}
