package miuix.flexible.template;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import miuix.flexible.view.HyperCellLayout;

/**
 * Base of the templates that place the cells of a HyperCellLayout by area: a subclass keeps a
 * table of params per area and level, adds its auxiliary (spacer) views, then copies the table's
 * gravity, margins and priority onto each child. Level 1 is the normal layout; any other level the
 * large one.
 */
public abstract class AbstractMarkTemplate {
    public Context mContext;
    public int level = 1;

    public void init(Context context, int level) {
        this.mContext = context;
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    /** Adds the auxiliary views, then places every child; call once the cells are children. */
    public void buildViewTree(ViewGroup parent) {
        onAddAuxiliaryViews(parent);
        onPreBuildViewTree(parent);
    }

    /** The params the template wants for the child; its own params when the table has no entry. */
    public abstract HyperCellLayout.LayoutParams getLayoutParams(View child);

    public void onAddAuxiliaryViews(ViewGroup parent) {
    }

    public void onPreBuildViewTree(ViewGroup parent) {
    }

    /**
     * Params for a table entry: size mode, ratio, weight, gravity and priority (the entry's place in
     * the table's order).
     */
    public static HyperCellLayout.LayoutParams generateLayoutParams(int mode, float ratio, float weight, int gravity, int priority) {
        HyperCellLayout.LayoutParams lp = new HyperCellLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.mode = mode;
        lp.ratio = ratio;
        lp.weight = weight;
        lp.gravity = gravity;
        lp.priority = priority;
        return lp;
    }

    /** As above, with the four margins (left, top, right, bottom). */
    public static HyperCellLayout.LayoutParams generateLayoutParams(int mode, float ratio, float weight, int gravity, int priority,
                                                                    int left, int top, int right, int bottom) {
        return generateLayoutParams(mode, ratio, weight, gravity, priority).withMargins(left, top, right, bottom);
    }

    /**
     * The child's HyperCellLayout params; params of another kind are replaced by HyperCellLayout
     * params of the same size that carry the child's id as its area.
     */
    public HyperCellLayout.LayoutParams getChildViewLayoutParamsSafe(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp instanceof HyperCellLayout.LayoutParams) {
            return (HyperCellLayout.LayoutParams) lp;
        }
        HyperCellLayout.LayoutParams params = lp != null ? new HyperCellLayout.LayoutParams(lp)
            : new HyperCellLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.area = child.getId();
        child.setLayoutParams(params);
        return params;
    }

    /** Adds an empty view with the given id (an area of the tables) unless the parent has one. */
    public void addAuxiliaryView(ViewGroup parent, Context context, int id) {
        addAuxiliaryView(parent, context, id, 0, 0);
    }

    public void addAuxiliaryView(ViewGroup parent, Context context, int id, int width, int height) {
        if (parent.findViewById(id) != null) {
            return;
        }
        Space view = new Space(context != null ? context : parent.getContext());
        view.setId(id);
        HyperCellLayout.LayoutParams lp = new HyperCellLayout.LayoutParams(width, height);
        lp.area = id;
        parent.addView(view, lp);
    }

    public void setGravity(HyperCellLayout.LayoutParams target, HyperCellLayout.LayoutParams source) {
        target.gravity = source.gravity;
    }

    public void setMargin(HyperCellLayout.LayoutParams target, HyperCellLayout.LayoutParams source) {
        target.setMargins(source.leftMargin, source.topMargin, source.rightMargin, source.bottomMargin);
    }

    /** Copies the entry's place and size: priority, size mode, ratio, weight and flag. */
    public void setPriority(HyperCellLayout.LayoutParams target, HyperCellLayout.LayoutParams source) {
        target.priority = source.priority;
        target.mode = source.mode;
        target.ratio = source.ratio;
        target.weight = source.weight;
        target.flag = source.flag;
    }
}
