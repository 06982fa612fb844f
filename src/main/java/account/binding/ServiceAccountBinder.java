/*
 * Binding strategy that targets the account service of one fixed package, trying two intent
 * actions in turn.
 */
package account.binding;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public class ServiceAccountBinder implements BindingStrategy {
  public static boolean bindWithAction(Context context, String action, ServiceConnection conn) {
    Intent intent = new Intent(action);
    intent.setPackage("com.xiaomi.account");
    // BIND_AUTO_CREATE creates the service if needed while the binding exists.
    return context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
  }

  @Override
  public boolean bind(Context context, ServiceConnection conn) {
    // The second action is tried only when the first bind returns false.
    return bindWithAction(context, "com.xiaomi.account.action.BIND_XIAOMI_ACCOUNT_SERVICE", conn)
         || bindWithAction(context, "android.intent.action.BIND_XIAOMI_ACCOUNT_SERVICE", conn);
  }
}
