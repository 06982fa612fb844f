/*
 * Callback that receives one RpcReply when a single reply arrives.
 */
package miio;

public interface ReplyCallback {
    void onReply(RpcReply reply);
}
