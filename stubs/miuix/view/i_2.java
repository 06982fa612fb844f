// Stand-in for the miuix UI library interface miuix.view.i_2 (a view with a fence that can be turned
// on and off): isFenceEnabled (a).
package miuix.view;

public interface i_2 {

    boolean a();

    void setFenceEnabled(boolean enable);
}
