/*
 * Callback that receives a whole batch's status and responses as one RpcBatchResult.
 */
package miio;

public interface BatchCallback {
    void onBatchResult(RpcBatchResult batchResult);
}
