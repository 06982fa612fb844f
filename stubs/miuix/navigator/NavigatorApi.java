// Stand-in for the miuix UI library's Navigator, named NavigatorApi as the tree's own navigator
// code names it: what a navigation entry navigates with. Only the calls the app's navigation code
// makes are declared, named by their use; SinglePaneNavigator is the plain root navigator that
// implements them.
package miuix.navigator;

import androidx.fragment.app.FragmentManager;

import navigation.EntryFactory;
import navigation.NavEntry;

public abstract class NavigatorApi {

    private NavEntry currentEntry;

    /** Navigates to the entry; an entry that reports it was placed becomes the current entry. */
    public void navigate(NavEntry entry) {
        if (entry != null && entry.navigate(this)) {
            currentEntry = entry;
        }
    }

    /** The entry navigated to last that was placed, or null. */
    public NavEntry getCurrentEntry() {
        return currentEntry;
    }

    /** The root navigator of the navigator fragment, or null without a fragment. */
    public static NavigatorApi get(NavigatorFragment fragment) {
        return fragment == null ? null : fragment.getNavigator();
    }

    /** Makes a tab item for the entry of the given id (the entry set on it gives the tab its id). */
    public abstract TabItem createItem(int id);

    /** Adds a tab item. */
    public abstract void addItem(TabItem tab);

    /** This navigator's name ("miuix.content", "miuix.secondaryContent", ...). */
    public abstract String getName();

    /** The navigator of the given name in the same navigation tree. */
    public abstract NavigatorApi findNavigator(String name);

    /** The root navigator of this navigation tree (the root answers itself). */
    public abstract NavigatorApi getRootNavigator();

    /** The layout mode the navigation tree shows now. */
    public abstract LayoutMode getLayoutMode();

    /** The fragment manager this navigator places its pages with. */
    public abstract FragmentManager getFragmentManager();

    /** Library call made before a page is placed (true from the entries). */
    public abstract void setPlacing(boolean value);

    /** Whether a page may be placed now; an entry stops when it is false. */
    public abstract boolean canPlacePage();

    /** Sets the view id of the container the navigator places its pages in. */
    public abstract void setContainerId(int containerId);

    /** Sets the selected tab and the factory that makes each tab's entry. */
    public abstract void setTabs(int selectedTab, EntryFactory factory);

    /**
     * The library's layout modes: C content only, LC secondary content beside the content, NC the
     * navigation pane beside the content, NLC all three panes side by side.
     */
    public enum LayoutMode {
        C, LC, NC, NLC
    }

    /**
     * A tab item of the navigator (the library's navigation item): title, icon and the entry the
     * tab navigates to. Its id is the entry's id.
     */
    public static class TabItem {
        private CharSequence title;
        private int icon = -1;
        private NavEntry entry;

        public int getId() {
            return entry != null ? entry.getId() : NavEntry.NO_ID;
        }

        public CharSequence getTitle() {
            return title;
        }

        public void setTitle(CharSequence title) {
            this.title = title;
        }

        /** The icon resource id; -1 means none. */
        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public NavEntry getEntry() {
            return entry;
        }

        public void setEntry(NavEntry entry) {
            this.entry = entry;
        }

        /** The entry a selection of the tab navigates to. */
        public NavEntry getTarget() {
            return entry;
        }
    }
}
