/*
 * A batch of sync operations that is itself a list. Callers add SyncOperation entries, and execute
 * then hands the whole list to the client's executeBatch. That call returns a BatchResult whose
 * items list holds operation results.
 */
package pdc;

import java.util.ArrayList;

public class BatchRequest extends ArrayList<SyncOperation> implements SyncCall {

  private static final long serialVersionUID = 1L;
  public final SyncClient client;

  public BatchRequest(SyncClient client) {
    // The client is required because execute delegates to it.
    if (client == null) {
      throw new IllegalArgumentException("null parameters");
    }
    this.client = client;
  }

  @Override
  public BatchResult execute() throws SyncException {
    return client.executeBatch(this);
  }

  public static class BatchResult extends SyncResult {

    public ArrayList<SyncOperation.SyncOperationResult> items;

    public BatchResult(boolean success, String message,
        PdcConstants.ResultCode error, int statusCode, long receivedTime,
        String errorDescription, ArrayList<SyncOperation.SyncOperationResult> items) {
      super(success, message, error, statusCode, receivedTime, errorDescription);
      this.items = items;
    }

    public SyncOperation.SyncOperationResult getItem(int i) {
      return items.get(i);
    }

    public int getItemCount() {
      // A null items list counts as zero items, while getItem on a null list throws
      // NullPointerException.
      return items == null ? 0 : items.size();
    }

  }
}
