// Stand-in for a miuix UI library class, named TabSelection here: only its listener
// OnTabSelectedListener is used, told when a bottom navigation item is selected, with the entry of
// the item's tab.
package miuix.navigator;

import android.view.MenuItem;

import navigation.NavEntry;

public final class TabSelection {

    private TabSelection() {
    }

    public interface OnTabSelectedListener {
        boolean onTabSelected(MenuItem item, NavEntry target);
    }
}
