/*
 * Adds no methods; it is a Void result callback reached through ResponseHandler2.
 */
package callback3;

public interface ExtendedVoidCallback extends ResponseHandler2 {
}
