package app.ui.compat;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Tells screen readers where a list row stands: row {@code position} of {@code count}.
 */
public final class ListAccessibilityUtils {
    private ListAccessibilityUtils() {
    }

    /** Rows are recycled, so this runs on every bind with the row's current position. */
    public static void setAccessibilityItem(View view, final int position, final int count) {
        if (view == null) {
            return;
        }
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setCollectionItemInfo(
                    AccessibilityNodeInfo.CollectionItemInfo.obtain(position, 1, 0, 1, false));
            }
        });
    }

    /** Same as {@link #setAccessibilityItem}. */
    public static void setListItemInfo(View view, int position, int count) {
        setAccessibilityItem(view, position, count);
    }
}
