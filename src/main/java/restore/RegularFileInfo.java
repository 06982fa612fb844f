package restore;

/**
 * Restore file entry for a regular file: its path, hashes and size.
 */
public class RegularFileInfo implements RestoreFileInfo {
    public final String path;
    public final String md5;
    public final String sha1;
    public final long size;

    public RegularFileInfo(String path, String md5, String sha1, long size) {
        this.path = path;
        this.md5 = md5;
        this.sha1 = sha1;
        this.size = size;
    }
}
