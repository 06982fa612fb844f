// Stand-in for a miuix UI library interface, named BlurCapable here: a view that can blur what lies
// behind it.
package miuix.view;

public interface BlurCapable {

    boolean isSupportBlur();

    boolean isEnableBlur();

    boolean isApplyBlur();

    void applyBlur(boolean apply);

    void setEnableBlur(boolean enable);

    void setSupportBlur(boolean support);
}
