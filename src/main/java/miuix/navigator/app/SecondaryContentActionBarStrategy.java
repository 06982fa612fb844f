/*
 * Builds action bar settings for secondary content: when both the action bar and the page are
 * present it returns a new Ai2000CommandFactory with expandState 0, not resizable and displayMode
 * 3, and otherwise it returns null.
 */
package miuix.navigator.app;

import miuix.appcompat.app.AppActionBar;

import actionbar.Ai2000CommandFactory;
import actionbar.BinderChannel;
import actionbar.CommandType;

public class SecondaryContentActionBarStrategy implements CommandType {
    @Override
    public Ai2000CommandFactory config(AppActionBar actionBar, BinderChannel page) {
        if (actionBar == null || page == null) return null;
        Ai2000CommandFactory out = new Ai2000CommandFactory();
        out.expandState = 0;
        out.resizable = false;
        out.displayMode = 3;
        return out;
    }
}
