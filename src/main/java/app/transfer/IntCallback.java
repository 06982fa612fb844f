/*
 * Delivers one int value; Transport's send methods take it as their result or error hook.
 */
package app.transfer;

public interface IntCallback {
    void onValue(final int value);
}
