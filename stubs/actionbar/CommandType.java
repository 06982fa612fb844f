// Stand-in for the UI library's action bar strategy interface (actionbar.CommandType, outside code
// the tree lacks): a page's strategy answers the action bar configuration it wants, or null for none.
package actionbar;

import miuix.appcompat.app.AppActionBar;

public interface CommandType {
    Ai2000CommandFactory config(AppActionBar actionBar, BinderChannel page);
}
