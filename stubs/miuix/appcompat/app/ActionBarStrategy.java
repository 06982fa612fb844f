// Stand-in for the miuix UI library's action bar strategy (outside code): a page hands one to its
// ActionBar (setActionBarStrategy) to set the bar's expand state and resizing for that page.
package miuix.appcompat.app;

public interface ActionBarStrategy {
    void config(ActionBar actionBar);
}
