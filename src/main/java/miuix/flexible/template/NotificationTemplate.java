/*
 * Lays out the areas of a notification cell from one of two static parameter tables, chosen by
 * whether the template's level is 1. Besides the title, content, comment and end areas, the tables
 * place two auxiliary views, view_auxiliary and view_auxiliary2, which onAddAuxiliaryViews adds to
 * the parent. getLayoutParams maps each child's area to its table entry or keeps the child's own
 * parameters, and onPreBuildViewTree passes both to the inherited gravity, margin and priority
 * setters for every child.
 */
package miuix.flexible.template;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import config2.CellAreas.Area;
import miuix.flexible.view.HyperCellLayout;

public class NotificationTemplate extends AbstractMarkTemplate {
    /**
     * Level 1 table: area_comment follows view_auxiliary2 with the same first argument, 3, as the
     * title row, and area_head uses top gravity.
     */
    private static final SparseArray<HyperCellLayout.LayoutParams> NORMAL_PARAMS = new SparseArray<>();

    static {
        NORMAL_PARAMS.put(Area.area_head, generateLayoutParams(1, 0.0F, 0.0F, Gravity.TOP, 0).withMargins(0, 0, 16, 0));
        NORMAL_PARAMS.put(Area.view_auxiliary, generateLayoutParams(2, 0.0F, 1.0F, 0, 1));
        NORMAL_PARAMS.put(Area.area_title, generateLayoutParams(3, 0.0F, 0.0F, Gravity.CENTER_VERTICAL, 2).withMargins(0, 0, 0, 0));
        NORMAL_PARAMS.put(Area.area_title_comment, generateLayoutParams(3, 0.0F, 0.0F, Gravity.CENTER_VERTICAL, 3).withMargins(8, 0, 0, 0).withFlag(1));

        NORMAL_PARAMS.put(Area.view_auxiliary2, generateLayoutParams(3, 1.0F, 0.0F, 0, 4));
        NORMAL_PARAMS.put(Area.area_comment, generateLayoutParams(3, 0.0F, 0.0F, Gravity.CENTER_VERTICAL, 5).withMargins(8, 0, 0, 0).withFlag(1));

        NORMAL_PARAMS.put(Area.area_content, generateLayoutParams(2, 0.0F, 0.0F, 0, 6).withMargins(0, 10, 0, 0));
        NORMAL_PARAMS.put(Area.area_end, generateLayoutParams(1, 0.0F, 0.0F, Gravity.CENTER, 7).withMargins(10, 0, 0, 0));

    }


    /**
     * Table for every level except 1, built once and shared by all instances; area_comment moves
     * after area_content, takes first argument 2 and margins (0, 4, 0, 0) instead of (8, 0, 0, 0),
     * and area_head switches to vertical-center gravity.
     */
    private static final SparseArray<HyperCellLayout.LayoutParams> LARGE_PARAMS = new SparseArray<>();

    static {
        LARGE_PARAMS.put(Area.view_auxiliary, generateLayoutParams(2, 0.0F, 1.0F, 0, 0));
        LARGE_PARAMS.put(Area.area_head, generateLayoutParams(3, 0.0F, 0.0F, Gravity.CENTER_VERTICAL, 1).withMargins(0, 0, 16, 0));
        LARGE_PARAMS.put(Area.area_title, generateLayoutParams(3, 0.0F, 0.0F, Gravity.CENTER_VERTICAL, 2).withMargins(0, 0, 0, 0));
        LARGE_PARAMS.put(Area.area_title_comment, generateLayoutParams(2, 0.0F, 0.0F, Gravity.CENTER_VERTICAL, 3).withMargins(0, 4, 0, 0).withFlag(1));

        LARGE_PARAMS.put(Area.view_auxiliary2, generateLayoutParams(2, 0.0F, 0.0F, 0, 4));
        LARGE_PARAMS.put(Area.area_content, generateLayoutParams(2, 0.0F, 0.0F, 0, 5).withMargins(0, 10, 0, 0));
        LARGE_PARAMS.put(Area.area_comment, generateLayoutParams(2, 0.0F, 0.0F, 0, 6).withMargins(0, 4, 0, 0).withFlag(1));
        LARGE_PARAMS.put(Area.area_end, generateLayoutParams(1, 0.0F, 0.0F, Gravity.CENTER, 7).withMargins(10, 0, 0, 0));
    }

    @Override
    public HyperCellLayout.LayoutParams getLayoutParams(View child) {
        HyperCellLayout.LayoutParams originalParams = getChildViewLayoutParamsSafe(child);
        int state = originalParams.getArea();
        HyperCellLayout.LayoutParams params;
        if (getLevel() == 1) {
            params = NORMAL_PARAMS.get(state);
        } else {
            params = LARGE_PARAMS.get(state);
        }
        return (params != null ? params : originalParams);
    }

    @Override
    public void onAddAuxiliaryViews(ViewGroup out) {
        // Both auxiliary views are appended after whatever the base class adds, view_auxiliary
        // first, each with the same -1 and 0 arguments.
        super.onAddAuxiliaryViews(out);
        addAuxiliaryView(out, mContext, Area.view_auxiliary, -1, 0);
        addAuxiliaryView(out, mContext, Area.view_auxiliary2, -1, 0);
    }

    @Override
    public void onPreBuildViewTree(ViewGroup out) {
        super.onPreBuildViewTree(out);
        // The child count is read after super.onPreBuildViewTree returns, so every child present
        // at that point goes through the loop.
        final int childCount = out.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = out.getChildAt(i);
            HyperCellLayout.LayoutParams lp = getChildViewLayoutParamsSafe(child);
            // For an area missing from the active table, childLp is the same object as lp.
            HyperCellLayout.LayoutParams childLp = getLayoutParams(child);

            setGravity(lp, childLp);

            setMargin(lp, childLp);

            setPriority(lp, childLp);
        }
    }

}
