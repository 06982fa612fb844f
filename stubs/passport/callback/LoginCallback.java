// Stand-in for passport.callback.LoginCallback of the sign-in (SNS) SDK (outside code): told how a
// SNS sign-in started from an activity went.
package passport.callback;

public interface LoginCallback {
    void onLoginError(Throwable error);

    void onAuthFailed();

    void onAuthStart();

    void onAuthCancelled();
}
