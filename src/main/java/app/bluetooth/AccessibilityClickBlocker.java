package app.bluetooth;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Accessibility click helper.
 **/
public class AccessibilityClickBlocker {

    /**
     * Removes the click and long-click accessibility actions from the view.
     * @param view view whose click actions are removed
     **/


    public static void disableClickActions(View view) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                // The default node info is built first, so the changes below override what the
                // view itself reports.
                super.onInitializeAccessibilityNodeInfo(host, info);

                info.setClickable(false);
                info.setLongClickable(false);

                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK);

            }
        });
    }
}
