/*
 * Default strategy for AccountBinder that never binds and always reports false.
 */
package account.binding;

import android.content.Context;
import android.content.ServiceConnection;

public class NoOpAccountBinder implements BindingStrategy {
  @Override
  public boolean bind(Context context, ServiceConnection conn) {
    return false;
  }
}
