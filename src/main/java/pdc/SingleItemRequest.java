/*
 * A call that fetches one named item through the client's executeFetchMetadata and returns a
 * SingleItemResult holding that single record.
 */
package pdc;

public class SingleItemRequest implements SyncCall {

  public final SyncClient client;
  public final String name;

  public SingleItemRequest(SyncClient client, String name) {
    // Unlike ListRequest and TokenRequest, this class requires both the client and the name.
    if (client == null || name == null) {
      throw new IllegalArgumentException("null parameters");
    }
    this.client = client;
    this.name = name;
  }

  @Override
  public SingleItemResult execute() throws SyncException {
    return client.executeFetchMetadata(this);
  }

  public String getName() {
    return name;
  }

  public SyncClient getClient() {
    return client;
  }

  public static class SingleItemResult extends SyncResult {

    public final SyncRecord item;

    public SingleItemResult(boolean success, String message,
        PdcConstants.ResultCode error, int statusCode, long receivedTime,
        String errorDescription, SyncRecord item) {
      super(success, message, error, statusCode, receivedTime,
          errorDescription);
      this.item = item;
    }

    public SyncRecord getItem() {
      return item;
    }
  }

}
