// Stand-in for the account cache of the smart-home (IoT) SDK (outside code): valid from the moment
// an account is saved in AccountController until it is cleared.
package al;

public class AccountCache {
    private static final AccountCache INSTANCE = new AccountCache();

    private volatile boolean valid;

    public static AccountCache getInstance() {
        return INSTANCE;
    }

    public void clearAccountCache() {
        valid = false;
    }

    public void markValid() {
        valid = true;
    }

    public boolean isAccountCacheValid() {
        return valid;
    }
}
