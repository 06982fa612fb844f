/*
 * Callback that receives status updates wrapped in an RpcStatusHolder.
 */
package miio;

public interface StatusCallback {
    void onStatus(RpcStatusHolder statusHolder);
}
