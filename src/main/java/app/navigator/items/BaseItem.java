package app.navigator.items;

import navigation.NavEntry;

/**
 * An item of an {@link ItemAdapter}: a row of the navigator's list that opens its entry when
 * tapped.
 */
public class BaseItem {
    public NavEntry entry;

    public NavEntry getEntry() {
        return entry;
    }

    public void setEntry(NavEntry entry) {
        this.entry = entry;
    }
}
