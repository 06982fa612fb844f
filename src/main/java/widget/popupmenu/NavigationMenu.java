package widget.popupmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import miuix.navigator.NavigatorApi;

/**
 * The menu of a navigation bar: one item per tab.
 */
@SuppressLint("RestrictedApi")
public class NavigationMenu extends MenuBuilder {
    public NavigationMenu(Context context) {
        super(context);
    }

    /**
     * Adds the item of the given tab, or updates it when the menu has it already. The item's intent
     * carries the tab id under "miuix.miracle:bottomTabId", which a selection reads back.
     */
    public void addOrUpdateTab(NavigatorApi.TabItem tab) {
        int tabId = tab.getId();
        MenuItem item = null;
        for (int i = 0; i < size(); i++) {
            Intent intent = getItem(i).getIntent();
            if (intent != null && intent.getIntExtra("miuix.miracle:bottomTabId", -1) == tabId) {
                item = getItem(i);
                break;
            }
        }
        if (item == null) {
            item = add(Menu.NONE, tabId >= 0 ? tabId : Menu.NONE, size(), tab.getTitle());
            item.setIntent(new Intent().putExtra("miuix.miracle:bottomTabId", tabId));
        } else {
            item.setTitle(tab.getTitle());
        }
        if (tab.getIcon() > 0) {
            item.setIcon(tab.getIcon());
        }
    }
}
