package crypto;

/**
 * Thrown by the SRP helpers when a peer's public value is not acceptable.
 */
public class SrpException extends Exception {
    public SrpException(String message) {
        super(message);
    }
}
