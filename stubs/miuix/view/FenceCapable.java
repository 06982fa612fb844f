// Stand-in for a miuix UI library interface, named FenceCapable here: a view with a fence that can
// be turned on and off.
package miuix.view;

public interface FenceCapable {

    boolean isFenceEnabled();

    void setFenceEnabled(boolean enable);
}
