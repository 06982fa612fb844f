package callback;

import com.xiaomi.accountsdk.account.data.InvitedMemberResult;

/**
 * Told how an invitation through an invite channel went.
 */
public interface InviteCallback {
    void onSuccess(InvitedMemberResult result);

    void onError(Throwable error);
}
