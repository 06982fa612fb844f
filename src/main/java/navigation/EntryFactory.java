/*
 * Builds a navigation entry for a given integer id.
 */
package navigation;

public interface EntryFactory {
    NavEntry createEntry(int id);
}
