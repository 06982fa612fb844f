/*
 * Groups a transfer's state, command type and event callback into one mutable record.
 */
package app.transfer;

public class TransferInfo {
    public TransferState state;
    public CommandType type;
    public EventCallback callback;

    public TransferInfo(TransferState state, CommandType type, EventCallback callback) {
        this.state = state;
        this.type = type;
        this.callback = callback;
    }
}
