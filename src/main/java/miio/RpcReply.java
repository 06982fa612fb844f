/*
 * Reply type that adds nothing to RpcResponse; both constructors pass their arguments straight to
 * the superclass.
 */
package miio;

public class RpcReply extends RpcResponse {
    public RpcReply(RpcStatus status) {
        super(status);
    }
    public RpcReply(RpcStatus status, String body, long receivedAt, int requestId, String method, String extra) {
        super(status, body, receivedAt, requestId, method, extra);
    }
}
