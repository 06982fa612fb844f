package app.guestaccount;

import app.account2.GuestAccountResult;

/**
 * What a guest account request answers when it failed without a result of its own: no account,
 * an unknown error.
 */
public class GuestAccountClient {
    public static final int ERROR_UNKNOWN = -1;

    public static final GuestAccountResult rootView =
            new GuestAccountResult().setErrorCode(ERROR_UNKNOWN).setErrorMsg("unknown error");
}
