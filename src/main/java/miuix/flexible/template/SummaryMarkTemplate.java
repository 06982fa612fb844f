/*
 * Maps each area of a summary-style cell to layout parameters from one of two static tables,
 * picked by the template level. It follows the same flow as StandardTemplate: the lookup falls
 * back to the child's own params, onPreBuildViewTree feeds both objects to the inherited setters
 * for every child, and onAddAuxiliaryViews adds view_auxiliary after the parent's views.
 */
package miuix.flexible.template;

import static miuix.flexible.template.TemplateSpacing.mediumSpacing;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import miuix.flexible.view.HyperCellLayout;
import tx.R;

public class SummaryMarkTemplate extends AbstractMarkTemplate {
    /**
     * Built once and shared by every instance; keyed by area id and read when getLevel() is 1.
     */
    private final static SparseArray<HyperCellLayout.LayoutParams> NORMAL_PARAMS = new SparseArray<>();
    private final static SparseArray<HyperCellLayout.LayoutParams> LARGE_PARAMS = new SparseArray<>();


    static {
        // Margins here go through the longer generateLayoutParams overload as four trailing ints
        // rather than through withMargins.
        NORMAL_PARAMS.put(R.id.area_title, generateLayoutParams(2, 0, 1f, Gravity.CENTER_VERTICAL, 0));
        NORMAL_PARAMS.put(R.id.area_content, generateLayoutParams(2, 0, 0, Gravity.NO_GRAVITY, 1, 0, mediumSpacing, 0, 0));
        NORMAL_PARAMS.put(R.id.view_auxiliary, generateLayoutParams(3, 0, 0, Gravity.NO_GRAVITY, 2));
        // area_title and area_comment are the only normal entries with 1f in the third argument.
        NORMAL_PARAMS.put(R.id.area_comment, generateLayoutParams(3, 0, 1f, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 3, 0, mediumSpacing, 0, 0));
        NORMAL_PARAMS.put(R.id.area_status, generateLayoutParams(3, 0, 0, Gravity.CENTER_VERTICAL, 4, mediumSpacing, mediumSpacing, 0, 0));
        NORMAL_PARAMS.put(R.id.area_end, generateLayoutParams(1, 0, 0, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 5, mediumSpacing, 0, 0, 0));

        LARGE_PARAMS.put(R.id.area_title, generateLayoutParams(2, 0, 1f, Gravity.CENTER_VERTICAL, 0));
        LARGE_PARAMS.put(R.id.area_content, generateLayoutParams(2, 0, 0, Gravity.NO_GRAVITY, 1, 0, mediumSpacing, 0, 0));
        // In the large table, view_auxiliary, area_comment and area_status move from first
        // argument 3 to 2 and take NO_GRAVITY. area_comment loses its 1f, and area_status drops
        // the mediumSpacing in the first trailing slot and keeps only the second.
        LARGE_PARAMS.put(R.id.view_auxiliary, generateLayoutParams(2, 0, 0, Gravity.NO_GRAVITY, 2));
        LARGE_PARAMS.put(R.id.area_comment, generateLayoutParams(2, 0, 0, Gravity.NO_GRAVITY, 3, 0, mediumSpacing, 0, 0));
        LARGE_PARAMS.put(R.id.area_status, generateLayoutParams(2, 0, 0, Gravity.NO_GRAVITY, 4, 0, mediumSpacing, 0, 0));
        LARGE_PARAMS.put(R.id.area_end, generateLayoutParams(1, 0, 0, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 5, mediumSpacing, 0, 0, 0));
    }


    @Override
    public HyperCellLayout.LayoutParams getLayoutParams(View childView) {
        HyperCellLayout.LayoutParams defaultParams = getChildViewLayoutParamsSafe(childView);
        // Keyed by the child's reported area; level 1 selects NORMAL_PARAMS and any other level
        // selects LARGE_PARAMS.
        int id = defaultParams.getArea();
        HyperCellLayout.LayoutParams newParams = null;
        if (getLevel() == 1) {
            newParams = NORMAL_PARAMS.get(id);
        } else {
            newParams = LARGE_PARAMS.get(id);
        }
        // The shared static entry is returned itself, not a copy; an area with no entry keeps
        // defaultParams.
        return newParams!=null?newParams:defaultParams;
    }

    @Override
    public void onAddAuxiliaryViews(ViewGroup parent) {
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
            // When the area has no table entry, this is defaultParams itself, so the setters get
            // the same object twice.
            HyperCellLayout.LayoutParams newParams = getLayoutParams(childView);
            setGravity(defaultParams, newParams);
            setMargin(defaultParams, newParams);
            setPriority(defaultParams, newParams);
        }
    }


}
