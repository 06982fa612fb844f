package restore;

/**
 * Facts about one file of another app's data, as RestoreClient.getDataFileInfo2 reports them:
 * a DirectoryInfo or a RegularFileInfo.
 */
public interface RestoreFileInfo {
}
