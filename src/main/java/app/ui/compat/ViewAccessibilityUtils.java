package app.ui.compat;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

/**
 * Makes clickable rows and icons readable by screen readers.
 */
public final class ViewAccessibilityUtils {
    private ViewAccessibilityUtils() {
    }

    /** The view is announced on its own and can take accessibility focus. */
    public static void makeAccessible(View view) {
        if (view == null) {
            return;
        }
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        view.setFocusable(true);
    }

    /** A list row: announced as one item. */
    public static void setupAccessibility(View view) {
        makeAccessible(view);
    }

    /** The view is announced as a button. */
    public static void setAccessibilityButton(View view) {
        if (view == null) {
            return;
        }
        makeAccessible(view);
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(Button.class.getName());
            }
        });
    }
}
