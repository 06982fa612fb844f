/*
 * Reports the outcome of a transfer as text, a validity flag, a numeric code, bytes, tags and
 * indexed ResultEntry parts.
 */
package transfer;

public interface TransferResult {
    /**
     * Values of getCode: 0 for ok, 1 for partial and -1 for unknown.
     */
    int STATUS_OK = 0;
    int STATUS_PARTIAL = 1;
    int STATUS_UNKNOWN = -1;

    String getText();
    boolean isValid();
    int getCode();
    ResultEntry getPart(int index);
    byte[] getBytes();
    String[] getTags();

    /**
     * Its fields are public and mutable, so a part can be updated after it is built.
     */
    class ResultEntry {
        public String value;
        public boolean complete;

        public ResultEntry(String value, boolean complete) {
            this.value = value;
            this.complete = complete;
        }

        public boolean isComplete() {
            return complete;
        }
    }

    /**
     * Outcome of a transfer, as ResultMapper reads it.
     */
    enum Value {
        OK,
        Error,
        Cancel,
        NetTimeout,
        NeedRequest,
        DataCorrupted,
        SpaceOver,
        ServerDenyReadOnly
    }
}
