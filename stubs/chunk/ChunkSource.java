// Stand-in for chunk.ChunkSource, an outside marker type of the byte-chunk classes (bytes.ByteCopy,
// bytes.ByteSlice, bytes.Frame). Nothing calls a member of it; the type is all they use.
package chunk;

public interface ChunkSource {
}
