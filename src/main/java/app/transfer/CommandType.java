package app.transfer;

/**
 * Each command direction has a matching ACK kind. Plain, single and manage exchanges are tracked
 * separately.
 */
public enum CommandType {
    RECV_CTR,           // Receive command
    SEND_CTR,           // Send command
    RECV_DATA,          // Receive chunk of data
    SEND_DATA,          // Send chunk of data
    RECV_ACK,           // Receive ACK
    SEND_ACK,           // Send ACK
    RECV_SINGLE_CTR,    // Receive a single command
    SEND_SINGLE_CTR,    // Send a single command
    RECV_SINGLE_ACK,    // Receive a single ACK
    SEND_SINGLE_ACK,    // Send a single ACK
    RECV_MNG,           // Receive a manage command
    SEND_MNG,           // Send a manage command
    RECV_MNG_ACK,       // Receive a manage ACK
    SEND_MNG_ACK;       // Send a manage ACK
}
