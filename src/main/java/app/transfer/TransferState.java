package app.transfer;

/**
 * States of a transfer. The WAIT_* and *_ACK states pair with the ACK kinds in CommandType.
 */
public enum TransferState{
    IDLE,
    READY,
    WAIT_START_ACK, // Waiting for a start ack
    WRITING,        // Writing data
    SYNC,           // Sync
    SYNC_ACK,       // Waiting for a sync ack
    SYNC_WAIT_PACKET,  // Waiting for a packet during sync
    READING,        // Reading data
    WAIT_MNG_ACK,   // Waiting for a manage ack
    WAIT_SINGLE_ACK; // Waiting for a single ack
}
