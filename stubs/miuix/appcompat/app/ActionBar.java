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

    public void setTitle(int resId) {
        bar.setTitle(resId);
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    @Override
    public void z0(int resId) {
        setTitle(resId);
    }

    @Override
    public void A0(CharSequence title) {
        setTitle(title);
    }

    public void setBackgroundDrawable(Drawable d) {
        bar.setBackgroundDrawable(d);
    }

    public void setExpandState(int state) {
    }

    @Override
    public void O1(int state) {
        setExpandState(state);
    }

    public void setResizable(boolean resizable) {
    }

    @Override
    public void Z1(boolean resizable) {
        setResizable(resizable);
    }

    /** Lets the page's strategy set the expand state and resizing of this bar. */
    public void I1(ActionBarStrategy strategy) {
        strategy.config(this);
    }
}
