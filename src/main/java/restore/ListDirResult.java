/*
 * Immutable pair of listed paths and the long value returned alongside them.
 */
package restore;

public class ListDirResult {
    public final String[] paths;
    public final long timestamp;

    public ListDirResult(String[] paths, long timestamp) {
        this.paths = paths;
        this.timestamp = timestamp;
    }
}
