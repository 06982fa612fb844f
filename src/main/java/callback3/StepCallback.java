/*
 * Void result callback for signalling a status code with no payload.
 */
package callback3;

public interface StepCallback extends WifiResultCallback<Void> {
}
