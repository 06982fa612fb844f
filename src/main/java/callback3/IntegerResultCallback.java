/*
 * Same shape as IntegerCallback: an Integer result callback with no extra methods.
 */
package callback3;

public interface IntegerResultCallback extends WifiResultCallback<Integer> {
}
