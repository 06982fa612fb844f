// Stand-in for the UI library's page handle an action bar strategy is asked about
// (actionbar.BinderChannel, outside code the tree lacks); only the type is used.
package actionbar;

public class BinderChannel {
}
