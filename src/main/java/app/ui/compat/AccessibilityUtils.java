/*
 * Reports whether touch exploration is active, which needs both the system accessibility manager
 * and its touch exploration mode to be switched on.
 */
package app.ui.compat;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

public class AccessibilityUtils {

    public static boolean isTouchAccessibilityEnabled(Context context) {
        final AccessibilityManager manager = (AccessibilityManager) context.getSystemService(
                Context.ACCESSIBILITY_SERVICE);
        return manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

}
