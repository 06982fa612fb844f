package restore;

/**
 * A file entry as {@link RestoreClient#getDataFileInfo2} reports it: a {@link DirectoryInfo} or a
 * {@link RegularFileInfo}; callers tell them apart with instanceof.
 */
public interface RestoreFileInfo {
}
