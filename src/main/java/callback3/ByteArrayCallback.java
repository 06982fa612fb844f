/*
 * Specializes the result callback so results arrive as raw byte arrays.
 */
package callback3;

public interface ByteArrayCallback extends WifiResultCallback<byte[]> {
}
