package widget.popupmenu;

import android.view.MenuItem;

/**
 * The entries a {@link PopupMenuAdapter} lists: menu items and the dividers between groups.
 */
public final class PopupMenuModel {

    private PopupMenuModel() {
    }

    /** How an item row behaves: an ordinary checkable row, or a heading that expands its sub items. */
    public enum ItemType {
        NORMAL,
        NON_SUPPORT
    }

    /** One row of the popup; the id is the adapter's item id. */
    public abstract static class MenuEntry {
        public final long id;

        protected MenuEntry(long id) {
            this.id = id;
        }

        public long getId() {
            return id;
        }

        /** The row's menu item; a divider has none. */
        public MenuItem getMenuItem() {
            return null;
        }
    }

    /** A divider between groups of items. */
    public static class DividerEntry extends MenuEntry {
        public DividerEntry(long id) {
            super(id);
        }
    }

    /** A row showing one menu item. */
    public static class ItemEntry extends MenuEntry {
        public final MenuItem menuItem;
        public final ItemType type;
        public boolean expandable;
        public boolean expanded;

        public ItemEntry(MenuItem menuItem, ItemType type) {
            super(menuItem.getItemId());
            this.menuItem = menuItem;
            this.type = type;
        }

        @Override
        public MenuItem getMenuItem() {
            return menuItem;
        }

        public boolean isChecked() {
            return menuItem.isChecked();
        }
    }
}
