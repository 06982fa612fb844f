// Stand-in for source.ThumbnailSource of the maker's cloud file SDK (outside this tree): the type
// of a source whose thumbnails ThumbnailFileMaster uploads. No member of it is called.
package source;

public interface ThumbnailSource {
}
