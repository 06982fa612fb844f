/*
 * Holds the navigator's resource ids as static int constants in nested classes named after the
 * resource kind (layout, dimen, id, attr). Each constant takes the value of the same-named entry
 * of R, so code elsewhere reads these names rather than R directly.
 */
package miuix.navigator;

/**
 * The resources the navigator's own classes use, by kind.
 */
public final class AppResources {
    /**
     * Private, so the holder is never instantiated and only its static constants are used.
     */
    private AppResources() {
    }

    public static final class layout {
        public static final int miuix_design_bottom_navigation_item = R.layout.miuix_design_bottom_navigation_item;
    }

    /**
     * The widths come in pairs: a maximum and a minimum for an ordinary bottom-navigation item,
     * and another pair for the active item.
     */
    public static final class dimen {
        public static final int miuix_design_bottom_navigation_margin = R.dimen.miuix_design_bottom_navigation_margin;
        public static final int miuix_design_bottom_navigation_item_max_width = R.dimen.miuix_design_bottom_navigation_item_max_width;
        public static final int miuix_design_bottom_navigation_item_min_width = R.dimen.miuix_design_bottom_navigation_item_min_width;
        public static final int miuix_design_bottom_navigation_active_item_max_width = R.dimen.miuix_design_bottom_navigation_active_item_max_width;
        public static final int miuix_design_bottom_navigation_active_item_min_width = R.dimen.miuix_design_bottom_navigation_active_item_min_width;
    }

    public static final class IdRes {
        public static final int navigation_decor = R.id.navigation_decor;
    }

    public static final class attr {
        public static final int isNavigatorTheme = R.attr.isNavigatorTheme;
    }
}
