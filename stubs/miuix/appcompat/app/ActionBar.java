// Stand-in for the miuix UI library class miuix.appcompat.app.ActionBar, built on the activity's
// androidx.appcompat.app.ActionBar: titles and background go to it. The library's expanded
// (large title) state and resizing have no counterpart on the androidx bar, which keeps one height.
package miuix.appcompat.app;

import android.graphics.drawable.Drawable;

public class ActionBar extends AbstractActionBar {
    private final androidx.appcompat.app.ActionBar bar;

    public ActionBar(androidx.appcompat.app.ActionBar bar) {
        this.bar = bar;
    }

    @Override
    public void setTitle(int resId) {
        bar.setTitle(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    public void setBackgroundDrawable(Drawable d) {
        bar.setBackgroundDrawable(d);
    }

    @Override
    public void setExpandState(int state) {
    }

    @Override
    public void setResizable(boolean resizable) {
    }

    /** Lets the page's strategy set the expand state and resizing of this bar. */
    public void setActionBarStrategy(ActionBarStrategy strategy) {
        strategy.config(this);
    }
}
