package widget;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps the bottom of a page clear of the navigation bar: the view at the bottom of the page gets
 * the bar's height added to its own bottom padding whenever the root receives window insets.
 */
public class ViewInsetHelper {

    public static void applyInsets(View root, View bottomView) {
        if (root == null || bottomView == null) {
            return;
        }
        final int initialBottom = bottomView.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            bottomView.setPadding(bottomView.getPaddingLeft(), bottomView.getPaddingTop(),
                    bottomView.getPaddingRight(), initialBottom + bars.bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(root);
    }
}
