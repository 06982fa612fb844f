/*
 * Lays out each child with the params it already holds, applying no per-area preset table.
 */
package miuix.flexible.template;

import android.view.View;

import miuix.flexible.view.HyperCellLayout;

public class SimpleMarkTemplate extends AbstractMarkTemplate {

    @Override
    public HyperCellLayout.LayoutParams getLayoutParams(View child) {
        return getChildViewLayoutParamsSafe(child);
    }
}
