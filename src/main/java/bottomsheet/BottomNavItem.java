package bottomsheet;

/**
 * Whether one item of a sheet's bottom navigation menu is shown.
 */
public class BottomNavItem {
    private final int itemId;
    private final boolean visible;

    public BottomNavItem(int itemId, boolean visible) {
        this.itemId = itemId;
        this.visible = visible;
    }

    public int getItemId() {
        return itemId;
    }

    public boolean isVisible() {
        return visible;
    }
}
