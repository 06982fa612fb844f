/*
 * Pluggable on/off control for sync, taking a Context.
 */
package account.binding;

import android.content.Context;

public interface SyncSwitch {
    void setSyncEnabled(Context context, boolean isEnabled);

    boolean isSyncEnabled(Context context);
}
