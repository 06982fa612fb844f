/*
 * Pairs an overall batch status with its list of responses; the one-argument constructor leaves
 * responses null.
 */
package miio;

import java.util.List;

public class RpcBatchResult {
    public RpcStatus status;
    public List<RpcResponse> responses;
    public RpcBatchResult(RpcStatus status) {
        this.status = status;
    }
    public RpcBatchResult(RpcStatus status, List<RpcResponse> responses) {
        this.status = status;
        this.responses = responses;
    }
}
