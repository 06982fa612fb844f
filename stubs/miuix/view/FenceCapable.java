// Stand-in for a miuix UI library interface, named FenceCapable here: a view with a fence that can
// be turned on and off, with the library's short name isFenceEnabled (a).
package miuix.view;

public interface FenceCapable {

    boolean a();

    void setFenceEnabled(boolean enable);
}
