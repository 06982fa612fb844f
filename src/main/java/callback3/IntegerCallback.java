/*
 * Specializes the result callback to deliver a boxed Integer with the code.
 */
package callback3;

public interface IntegerCallback extends WifiResultCallback<Integer> {
}
