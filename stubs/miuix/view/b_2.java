// Stand-in for the miuix UI library interface miuix.view.b_2 (a view that can blur what lies behind
// it): isSupportBlur (c), isEnableBlur (f), isApplyBlur (i), applyBlur (l).
package miuix.view;

public interface b_2 {

    boolean c();

    boolean f();

    boolean i();

    void l(boolean apply);

    void setEnableBlur(boolean enable);

    void setSupportBlur(boolean support);
}
