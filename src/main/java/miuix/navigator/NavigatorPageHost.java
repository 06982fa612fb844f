package miuix.navigator;

/**
 * Marks an activity that shows navigator pages (a navigation host or a content child page).
 */
public interface NavigatorPageHost {
}
