package transfer;

/**
 * What an upload task sends its blocks with: the node addresses to try in order (tags), the meta
 * text sent with the upload (text), the stream key (bytes, null when none) and the blocks with
 * their uploaded state.
 */
public class UploadKey {

    public static class Block {
        public final String meta;
        public boolean uploaded;

        public Block(String meta, boolean uploaded) {
            this.meta = meta;
            this.uploaded = uploaded;
        }
    }

    public final String[] tags;
    public final String text;
    public final byte[] bytes;
    public final Block[] blocks;

    public UploadKey(String[] tags, String text, byte[] bytes, Block[] blocks) {
        this.tags = tags;
        this.text = text;
        this.bytes = bytes;
        this.blocks = blocks;
    }

    public String[] getTags() {
        return tags;
    }

    public String getText() {
        return text;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public Block getBlock(int index) {
        return blocks[index];
    }
}
