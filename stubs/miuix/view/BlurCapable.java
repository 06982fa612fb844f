// Stand-in for a miuix UI library interface, named BlurCapable here: a view that can blur what lies
// behind it, with the library's short names isSupportBlur (c), isEnableBlur (f), isApplyBlur (i),
// applyBlur (l).
package miuix.view;

public interface BlurCapable {

    boolean c();

    boolean f();

    boolean i();

    void l(boolean apply);

    void setEnableBlur(boolean enable);

    void setSupportBlur(boolean support);
}
