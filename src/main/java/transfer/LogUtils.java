package transfer;

/**
 * Holds FileKey, the type of the key a TransferHandler moves a file under.
 */
public class LogUtils {

    /**
     * Key of a transferred file. TransferHandler only passes it on; no member of it is called.
     */
    public interface FileKey {
    }
}
