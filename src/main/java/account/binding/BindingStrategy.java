/*
 * Pluggable binding step that AccountBinder delegates to, reporting success as a boolean.
 */
package account.binding;

import android.content.Context;
import android.content.ServiceConnection;

public interface BindingStrategy {
    boolean bind(Context context, ServiceConnection conn);
}
