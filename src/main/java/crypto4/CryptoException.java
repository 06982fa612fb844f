/*
 * Checked exception for failures in the native crypto layer; the key factories and signature
 * engines wrap it into standard JCA exceptions.
 */
package crypto4;

public class CryptoException extends Exception {
    public CryptoException() {
    }

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }

    public CryptoException(Throwable cause) {
        super(cause);
    }
}
