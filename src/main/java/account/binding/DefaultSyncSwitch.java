/*
 * Fallback sync switch that ignores every setting and always reports sync as enabled.
 */
package account.binding;

import android.content.Context;

public class DefaultSyncSwitch implements SyncSwitch {
    @Override
    public void setSyncEnabled(Context context, boolean isEnabled) {
    }

    @Override
    public boolean isSyncEnabled(Context context) {
        return true;
    }
}
