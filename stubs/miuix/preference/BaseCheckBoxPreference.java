// Stand-in for the miuix UI library class miuix.preference.BaseCheckBoxPreference, built on
// androidx.preference.CheckBoxPreference.
package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityManager;

public class BaseCheckBoxPreference extends androidx.preference.CheckBoxPreference {

    public BaseCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** Whether an accessibility service is on, so the row should describe itself. */
    public boolean isAccessibilityEnabled() {
        AccessibilityManager am = getContext().getSystemService(AccessibilityManager.class);
        return am != null && am.isEnabled();
    }
}
