// Stand-in for the miuix UI library's root navigator implementation, named SinglePaneNavigator
// here: the navigator a navigator fragment creates and the one getRootNavigator() of every
// navigator of the tree answers. Plain single-pane stand-in: every named navigator of the tree is
// this root, pages go into the fragment's child fragment manager, the mode is always content only
// (C). It keeps the tabs that are added; the hooks for a navigation bar do nothing here (a subclass
// with a bar overrides them).
package miuix.navigator;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import miuix.navigator.navigation.NavigationBarView;

import navigation.EntryFactory;
import navigation.NavEntry;

public abstract class SinglePaneNavigator extends NavigatorApi {
    private final NavigatorFragment fragment;
    private final List<TabItem> tabs = new ArrayList<>();
    private boolean placing;
    private int containerId;

    public SinglePaneNavigator(Bundle savedInstanceState, NavigatorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public String getName() {
        return "miuix.root";
    }

    @Override
    public NavigatorApi findNavigator(String name) {
        return this;
    }

    @Override
    public FragmentManager getFragmentManager() {
        return fragment.getChildFragmentManager();
    }

    @Override
    public void setPlacing(boolean value) {
        placing = value;
    }

    /** A page may be placed while the fragment manager has not saved its state. */
    @Override
    public boolean canPlacePage() {
        return !getFragmentManager().isStateSaved();
    }

    @Override
    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    @Override
    public NavigatorApi getRootNavigator() {
        return this;
    }

    @Override
    public LayoutMode getLayoutMode() {
        return LayoutMode.C;
    }

    @Override
    public void setTabs(int selectedTab, EntryFactory factory) {
    }

    /** The navigator fragment this navigator belongs to. */
    public NavigatorFragment getNavigatorFragment() {
        return fragment;
    }

    /** The context of the navigator fragment. */
    public Context getContext() {
        return fragment.requireContext();
    }

    /** The menu of the navigation bar; none without a bar. */
    public Menu getMenu() {
        return null;
    }

    /** The navigation bar view; none without a bar. */
    public NavigationBarView getNavigationBarView() {
        return null;
    }

    /** Makes a new tab item. */
    public TabItem newTabItem() {
        return new TabItem();
    }

    @Override
    public TabItem createItem(int id) {
        return newTabItem();
    }

    @Override
    public void addItem(TabItem tab) {
        addTab(tab);
    }

    /** Adds a tab. */
    public void addTab(TabItem tab) {
        if (!tabs.contains(tab)) {
            tabs.add(tab);
        }
    }

    /** Adds a tab at the given index (clamped to the list). */
    public void addTab(TabItem tab, int index) {
        tabs.remove(tab);
        tabs.add(Math.max(0, Math.min(index, tabs.size())), tab);
    }

    /** The tab of the given id, or null. */
    public TabItem findTab(int id) {
        for (TabItem tab : tabs) {
            if (tab.getId() == id) {
                return tab;
            }
        }
        return null;
    }

    /** Checks the menu item of the given id. */
    public void setCheckedItem(int id) {
        Menu menu = getMenu();
        if (menu != null) {
            MenuItem item = menu.findItem(id);
            if (item != null) {
                item.setChecked(true);
            }
        }
    }

    /** Sets up the navigation bar once the fragment's view exists; nothing without a bar. */
    public void setUpNavigationBar() {
    }

    /** Sets the listener told of bar item selections; nothing without a bar. */
    public void setOnTabSelectedListener(TabSelection.OnTabSelectedListener listener) {
    }

    /** Shows or hides the bar's background; nothing without a bar. */
    public void setNavigationBarBackgroundVisible(boolean visible) {
    }

    /** Shows or hides the bar; nothing without a bar. */
    public void setNavigationBarVisible(boolean visible) {
    }

    /** Sets the bar's layout style; nothing without a bar. */
    public void setNavigationBarLayoutStyle(int style) {
    }

    /** Shows the bar again; nothing without a bar. */
    public void showNavigationBar() {
    }

    /** Locks the bar hidden or unlocks it; nothing without a bar. */
    public void setNavigationBarLocked(boolean lock) {
    }
}
