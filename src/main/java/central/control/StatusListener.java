/*
 * Callback that receives a single integer status value.
 */
package central.control;

public interface StatusListener {
    void onStatus(int status);
}
