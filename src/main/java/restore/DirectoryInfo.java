/*
 * Immutable RestoreFileInfo for a directory, carrying only its path.
 */
package restore;

public class DirectoryInfo implements RestoreFileInfo {
    public final String path;

    public DirectoryInfo(String path) {
        this.path = path;
    }
}
