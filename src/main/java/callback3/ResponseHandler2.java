/*
 * Result callback that reports only a code; its payload can only be null because its type is Void.
 */
package callback3;

public interface ResponseHandler2 extends WifiResultCallback<Void> {
}
