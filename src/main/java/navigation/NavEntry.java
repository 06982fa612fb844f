package navigation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import miuix.navigator.NavigatorApi;

/**
 * Represents a base class for navigation entries that can be used in a navigation system.
 * This class provides basic functionality for associating navigation actions with
 * unique identifiers and implementing specific navigation logic.
 */
public abstract class NavEntry {
    /**
     * Any negative id, including NO_ID, means the entry has no identity.
     */
    public static final int NO_ID = -1;
    public final int id;

    public NavEntry() {
        this(NO_ID);
    }

    public NavEntry(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public boolean hasId() {
        return getId() >= 0;
    }

    public abstract boolean navigate(NavigatorApi navigatorApi);

    public boolean isFragment() {
        return false;
    }

    /**
     * An entry without an id equals only itself. Entries with ids are equal when the ids match,
     * whatever their subclasses.
     */
    @Override // java.lang.Object
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NavEntry)) {
            return false;
        }
        if (!hasId()) {
            return false;
        }
        NavEntry navEntry = (NavEntry) obj;
        if (!navEntry.hasId() || navEntry.getId() != getId()) {
            return false;
        }
        return true;
    }

    /**
     * Matches equals: entries that are equal always share an id, so they hash alike.
     */
    @Override
    public int hashCode() {
        return Integer.hashCode(getId());
    }

    @Override // java.lang.Object
    @NonNull
    public String toString() {
        return getClass().getSimpleName() + "{" + getId() + "}";
    }
}
