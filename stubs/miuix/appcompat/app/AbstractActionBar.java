// Stand-in for the miuix UI library's ActionBar of another library build, named AbstractActionBar
// here: the action bar type that pages of that build hold, with that build's short method names;
// ActionBar implements it.
package miuix.appcompat.app;

public abstract class AbstractActionBar {

    /** setTitle. */
    public abstract void z0(int resId);

    /** setTitle. */
    public abstract void A0(CharSequence title);

    /** setExpandState. */
    public abstract void O1(int state);

    /** setResizable. */
    public abstract void Z1(boolean resizable);

    /** The action bar's scroll listener; the movable layout keeps the one set. */
    public interface OnScrollListener {
    }
}
