/*
 * Mutable wrapper around one RpcStatus, handed to StatusCallback.onStatus.
 */
package miio;

public class RpcStatusHolder {
    public RpcStatus status;

    public RpcStatusHolder(RpcStatus status) {
        this.status = status;
    }
}
