/*
 * Supplies layout parameters for each area of a cell laid out by HyperCellLayout, choosing between
 * two static tables by the template level. getLayoutParams looks up a child's area in the table
 * for the current level and falls back to the child's own parameters when the area has no entry.
 * onPreBuildViewTree runs that lookup for every child and passes both parameter objects to the
 * inherited gravity, margin and priority setters. onAddAuxiliaryViews adds the view_auxiliary
 * child that both tables describe.
 */
package miuix.flexible.template;

import static miuix.flexible.template.TemplateSpacing.largeSpacing;
import static miuix.flexible.template.TemplateSpacing.mediumSpacing;
import static miuix.flexible.template.TemplateSpacing.smallSpacing;
import static miuix.flexible.template.TemplateSpacing.tinySpacing;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import miuix.flexible.view.HyperCellLayout;
import tx.R;

public class StandardTemplate extends AbstractMarkTemplate {
    /**
     * Filled once in the static block and shared by every instance; keys are area ids, and this
     * table is read only when getLevel() is 1.
     */
    private final static SparseArray<HyperCellLayout.LayoutParams> NORMAL_PARAMS = new SparseArray<>();
    /**
     * Read for any level other than 1; it has the same six keys as NORMAL_PARAMS.
     */
    private final static SparseArray<HyperCellLayout.LayoutParams> LARGE_PARAMS = new SparseArray<>();

    static {
        NORMAL_PARAMS.put(R.id.area_head, generateLayoutParams(1, 0f, 0f, Gravity.CENTER_VERTICAL, 0).withMargins(0, 0, largeSpacing, 0));
        NORMAL_PARAMS.put(R.id.view_auxiliary, generateLayoutParams(2, 0f, 1f, Gravity.CENTER_VERTICAL, 1));
        NORMAL_PARAMS.put(R.id.area_title, generateLayoutParams(3, 0f, 0f, Gravity.CENTER_VERTICAL, 2).withMargins(0,0,0,0));
        NORMAL_PARAMS.put(R.id.area_title_comment, generateLayoutParams(3, 0f, 0f, Gravity.CENTER_VERTICAL, 3).withMargins(smallSpacing, 0, 0, 0).withFlag(1));
        NORMAL_PARAMS.put(R.id.area_content, generateLayoutParams(2, 0f, 0f, Gravity.NO_GRAVITY, 4).withMargins(0, mediumSpacing, 0, 0));
        NORMAL_PARAMS.put(R.id.area_end, generateLayoutParams(1, 0f, 0f, Gravity.END | Gravity.CENTER_VERTICAL, 5).withMargins(mediumSpacing, 0, 0, 0));

        // Compared with the normal table, view_auxiliary and area_head swap their last argument (0
        // and 1), and area_head's first argument goes from 1 to 3.
        LARGE_PARAMS.put(R.id.view_auxiliary, generateLayoutParams(2, 0f, 1f, Gravity.CENTER_VERTICAL, 0));
        LARGE_PARAMS.put(R.id.area_head, generateLayoutParams(3, 0f, 0f, Gravity.CENTER_VERTICAL, 1).withMargins(0, 0, largeSpacing, 0));
        LARGE_PARAMS.put(R.id.area_title, generateLayoutParams(3, 0f, 0f, Gravity.CENTER_VERTICAL, 2).withMargins(0,0,0,0));
        // In the large table the title comment takes first argument 2 and NO_GRAVITY, and its
        // margin moves from the first withMargins slot (smallSpacing) to the second (tinySpacing).
        LARGE_PARAMS.put(R.id.area_title_comment, generateLayoutParams(2, 0f, 0f, Gravity.NO_GRAVITY, 3).withMargins(0, tinySpacing, 0, 0).withFlag(1));
        LARGE_PARAMS.put(R.id.area_content, generateLayoutParams(2, 0f, 0f, Gravity.NO_GRAVITY, 4).withMargins(0, mediumSpacing, 0, 0));
        LARGE_PARAMS.put(R.id.area_end, generateLayoutParams(1, 0f, 0f, Gravity.END | Gravity.CENTER_VERTICAL, 5).withMargins(mediumSpacing, 0, 0, 0));
    }


    @Override
    public HyperCellLayout.LayoutParams getLayoutParams(View childView) {
        HyperCellLayout.LayoutParams defaultParams = getChildViewLayoutParamsSafe(childView);
        // The lookup key is the area reported by the child's params, not the view's own id.
        int id = defaultParams.getArea();
        HyperCellLayout.LayoutParams newParams = null;
        if (getLevel() == 1) {
            newParams = NORMAL_PARAMS.get(id);
        } else {
            newParams = LARGE_PARAMS.get(id);
        }
        // Table entries are returned as the shared static objects, so a change made to one reaches
        // every instance of this class; an area with no entry keeps the child's own params.
        return newParams != null ? newParams : defaultParams;
    }

    @Override
    public void onAddAuxiliaryViews(ViewGroup parent) {
        // The parent's auxiliary views are added first, then view_auxiliary, whose id is a key in
        // both tables.
        super.onAddAuxiliaryViews(parent);
        addAuxiliaryView(parent, mContext, R.id.view_auxiliary);
    }

    @Override
    public void onPreBuildViewTree(ViewGroup parent) {
        super.onPreBuildViewTree(parent);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = parent.getChildAt(i);
            HyperCellLayout.LayoutParams defaultParams = getChildViewLayoutParamsSafe(childView);
            // For an area missing from the table this is the same object as defaultParams, so the
            // three setters below receive one object twice.
            HyperCellLayout.LayoutParams newParams = getLayoutParams(childView);
            setGravity(defaultParams, newParams);
            setMargin(defaultParams, newParams);
            setPriority(defaultParams, newParams);
        }
    }
}
