// Stand-in for the miuix UI library class miuix.appcompat.app.b_2 (the library's ActionBar under
// another build's name, with that build's short method names); ActionBar implements it.
package miuix.appcompat.app;

public abstract class b_2 {

    /** setTitle. */
    public abstract void z0(int resId);

    /** setTitle. */
    public abstract void A0(CharSequence title);

    /** setExpandState. */
    public abstract void O1(int state);

    /** setResizable. */
    public abstract void Z1(boolean resizable);

    /** The action bar's scroll listener (OnScrollListener); the movable layout keeps the one set. */
    public interface b_3 {
    }
}
