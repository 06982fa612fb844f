package app.guestaccount;

import android.app.Activity;
import android.content.Context;
import app.account2.GuestAccountFuture;
import app.account2.GuestAccountResult;

/**
 * Entry point for the guest account login flow.
 */
public interface GuestLoginClient
{
  /**
   * Declares a guest-login client with setup and teardown calls, listener, callback and config
   * setters, and session and login requests that return a GuestAccountFuture. The login request
   * takes a context and a sid, and an optional token variant.
   */
  void init();

  void setLoginStateListener(Ai2000CommandFactory listener);

  void setListener(GuestAccountManager.AccountListener listener);

  void showLogin(Activity activity, GuestAccountResult result);

  GuestAccountFuture checkGuestAccount(Context context, String sid);

  void setCallback(AccountCallback callback);

  void setGuestConfig(CloudRequest config);

  GuestAccountFuture getSession();

  GuestAccountFuture requestLoginWithToken(Context context, String sid, String token);

  GuestAccountFuture requestLogin(Context context, String sid);

  void reset();

  void release();
}
