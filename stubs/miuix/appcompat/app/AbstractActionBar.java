// Stand-in for the miuix UI library's ActionBar of another library build, named AbstractActionBar
// here: the action bar type that pages of that build hold; ActionBar implements it.
package miuix.appcompat.app;

public abstract class AbstractActionBar {

    public abstract void setTitle(int resId);

    public abstract void setTitle(CharSequence title);

    public abstract void setExpandState(int state);

    public abstract void setResizable(boolean resizable);

    /** The action bar's scroll listener; the movable layout keeps the one set. */
    public interface OnScrollListener {
    }
}
