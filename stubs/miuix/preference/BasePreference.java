// Stand-in for the miuix UI library class miuix.preference.BasePreference, built on
// androidx.preference.Preference.
package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityManager;

public class BasePreference extends androidx.preference.Preference {

    public BasePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** Whether an accessibility service is on, so the row should describe itself. */
    public boolean isAccessibilityEnabled() {
        AccessibilityManager am = getContext().getSystemService(AccessibilityManager.class);
        return am != null && am.isEnabled();
    }

    /** Whether the row shows its items as a carousel; subclasses that can, say so. */
    public boolean isCarouselEnabled() {
        return false;
    }

    /** Whether the row is drawn as a card; subclasses that can, say so. */
    public boolean isCardEnable() {
        return false;
    }
}
