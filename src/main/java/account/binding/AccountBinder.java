/*
 * Routes account-service binding through a static, swappable BindingStrategy that starts as
 * NoOpAccountBinder, so bindAccountService returns false until setStrategy installs another.
 */
package account.binding;

import android.content.Context;
import android.content.ServiceConnection;

public class AccountBinder {
  public static BindingStrategy strategy;

  static {
    strategy = new NoOpAccountBinder();
  }

  public static boolean bindAccountService(Context context, ServiceConnection conn) {
    return strategy.bind(context, conn);
  }

  public static void setStrategy(BindingStrategy strategy) {
    AccountBinder.strategy = strategy;
  }
}
