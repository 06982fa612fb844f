/*
 * Base for item binders built on one layout resource: attach inflates that layout into the
 * container, and subclasses fill the inflated views in bindView.
 */
package app.navigator.items;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

public abstract class LayoutBinder<T> implements ItemBinder<T> {
    @LayoutRes
    public final int layoutRes;

    public LayoutBinder(@LayoutRes int layoutRix) {
        this.layoutRes = layoutRix;
    }

    @Override
    public abstract void bindView(ViewGroup container, T item, boolean switchCard);

    @Override
    public void attach(ViewGroup container) {
        // Zero means there is no layout, so attach adds no child view.
        if (layoutRes == 0) {
            return;
        }
        container.addView(LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false));
    }

    @LayoutRes
    public int getLayoutRes() {
        return layoutRes;
    }
}
