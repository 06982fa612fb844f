/*
 * Supplies a fixed layout-parameter table for each cell area of a head-and-button cell, picking
 * one of two static tables by the template's level. getLayoutParams looks up the child's area in
 * the active table and falls back to the child's own parameters when the area is not listed.
 * onPreBuildViewTree walks every child and hands both parameter objects to the inherited gravity,
 * margin and priority setters. onAddAuxiliaryViews adds the view_auxiliary child that both tables
 * place.
 */
package miuix.flexible.template;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import config2.CellAreas.Area;
import miuix.flexible.view.HyperCellLayout;

public class HeadButtonTemplate extends AbstractMarkTemplate {
    /**
     * Used when getLevel() returns 1; keyed by area id, built once and shared by every instance,
     * so an entry returned from getLayoutParams must not be mutated.
     */
    private static final SparseArray<HyperCellLayout.LayoutParams> NORMAL_PARAMS = new SparseArray<>();

    static {
        NORMAL_PARAMS.put(Area.area_head, generateLayoutParams(1, 0.0F, 0.0F, Gravity.CENTER_VERTICAL, 0).withMargins(0, 0, 16, 0));
        NORMAL_PARAMS.put(Area.view_auxiliary, generateLayoutParams(2, 0.0F, 1.0F, Gravity.CENTER_VERTICAL, 1));
        NORMAL_PARAMS.put(Area.area_title, generateLayoutParams(3, 0.0F, 0.0F, Gravity.CENTER_VERTICAL, 2).withMargins(0, 0, 0, 0));
        NORMAL_PARAMS.put(Area.area_title_comment, generateLayoutParams(3, 0.0F, 0.0F, Gravity.CENTER_VERTICAL, 3).withMargins(8, 0, 0, 0).withFlag(1));
        NORMAL_PARAMS.put(Area.area_content, generateLayoutParams(2, 0.0F, 0.0F, 0, 4).withMargins(0, 10, 0, 0));
        NORMAL_PARAMS.put(Area.area_text_button, generateLayoutParams(1, 0.0F, 0.0F, Gravity.END | Gravity.CENTER_VERTICAL, 5).withMargins(10, 0, 0, 0));
        NORMAL_PARAMS.put(Area.area_end, generateLayoutParams(1, 0.0F, 0.0F, Gravity.END | Gravity.CENTER_VERTICAL,  6).withMargins(10, 0, 0, 0));
    }

    /**
     * Used for any level other than 1, with the same seven areas; view_auxiliary and area_head
     * swap their last arguments, and the title comment and text button get gravity 0 and margins
     * (0, 4, 0, 0) and (0, 10, 0, 0) in place of (8, 0, 0, 0) and (10, 0, 0, 0).
     */
    private static final SparseArray<HyperCellLayout.LayoutParams> LARGE_PARAMS = new SparseArray<>();

    static {
        LARGE_PARAMS.put(Area.view_auxiliary, generateLayoutParams(2, 0.0F, 1.0F, Gravity.CENTER_VERTICAL, 0));
        LARGE_PARAMS.put(Area.area_head, generateLayoutParams(3, 0.0F, 0.0F, Gravity.CENTER_VERTICAL, 1).withMargins(0, 0, 16, 0));
        LARGE_PARAMS.put(Area.area_title, generateLayoutParams(3, 0.0F, 0.0F, Gravity.CENTER_VERTICAL, 2).withMargins(0, 0, 0, 0));
        LARGE_PARAMS.put(Area.area_title_comment, generateLayoutParams(2, 0.0F, 0.0F, 0, 3).withMargins(0, 4, 0, 0).withFlag(1));
        LARGE_PARAMS.put(Area.area_content, generateLayoutParams(2, 0.0F, 0.0F, 0, 4).withMargins(0, 10, 0, 0));
        LARGE_PARAMS.put(Area.area_text_button, generateLayoutParams(2, 0.0F, 0.0F, 0, 5).withMargins(0, 10, 0, 0));
        LARGE_PARAMS.put(Area.area_end, generateLayoutParams(1, 0.0F, 0.0F, Gravity.END | Gravity.CENTER_VERTICAL,  6).withMargins(10, 0, 0, 0));
    }

    @Override
    public HyperCellLayout.LayoutParams getLayoutParams(View child) {
        HyperCellLayout.LayoutParams originalParams = getChildViewLayoutParamsSafe(child);
        int state = originalParams.getArea();
        HyperCellLayout.LayoutParams params;
        // Example: an area_text_button child gets end and vertical-center gravity at level 1 but
        // gravity 0 at any other level; for an area in neither table SparseArray.get returns null
        // and the child keeps its own parameters.
        if (getLevel() == 1) {
            params = NORMAL_PARAMS.get(state);
        } else {
            params = LARGE_PARAMS.get(state);
        }
        return (params != null ? params : originalParams);
    }

    @Override
    public void onAddAuxiliaryViews(ViewGroup out) {
        super.onAddAuxiliaryViews(out);
        addAuxiliaryView(out, mContext, Area.view_auxiliary);

    }

    @Override
    public void onPreBuildViewTree(ViewGroup out) {
        super.onPreBuildViewTree(out);
        final int childCount = out.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = out.getChildAt(i);

            // When the child's area has no table entry, getLayoutParams returns this same object,
            // so lp and childLp are identical for that child.
            HyperCellLayout.LayoutParams lp = getChildViewLayoutParamsSafe(child);
            HyperCellLayout.LayoutParams childLp = getLayoutParams(child);

            setGravity(lp, childLp);

            setMargin(lp, childLp);

            setPriority(lp, childLp);
        }
    }
}
