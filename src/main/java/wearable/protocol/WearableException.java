/*
 * Checked exception for this protocol package, with no message, cause or fields.
 */
package wearable.protocol;

public class WearableException extends Exception {
}
