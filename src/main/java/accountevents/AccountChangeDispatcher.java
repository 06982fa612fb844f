/*
 * Delivers account-change notices to listeners held in a static set, or, when the set is empty,
 * writes the account straight to the system account through the account manager wrapper.
 * Registering and unregistering throw unless called on the main thread, and broadcasting reposts
 * itself there, so these three methods touch the set only from that thread.
 */
package accountevents;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.accountmanager.AccountManagerWrapper;

import java.util.HashSet;
import java.util.Set;

public class AccountChangeDispatcher {
    /**
     * A HashSet, so registering the same listener twice keeps one entry, and listeners are called
     * in no fixed order.
     */
    public static final Set<AccountChangeListener> listeners = new HashSet<>();

    public static void registerListener(AccountChangeListener listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("only allow main thread");
        }
        listeners.add(listener);
    }

    public static void unregisterListener(AccountChangeListener listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("only allow main thread");
        }
        listeners.remove(listener);
    }

    public static void broadcastAccountChange(final Context context, final AccountInfo account, final boolean matchGuestIfLogout) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main thread the same call is reposted and this one returns at once, so
            // listeners run later, not before the caller continues.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    broadcastAccountChange(context, account, matchGuestIfLogout);
                }
            });
            return;
        }

        if (listeners.isEmpty()) {
            // No listener registered: hand the account directly to the account manager.
            AccountManagerWrapper.get(context).updateSystemAccount(account);
        } else {
            for (AccountChangeListener listener : listeners) {
                listener.onAccountChanged(account, matchGuestIfLogout);
            }
        }
    }

    public interface AccountChangeListener {
        void onAccountChanged(AccountInfo account, boolean matchGuestIfLogout);
    }
}
