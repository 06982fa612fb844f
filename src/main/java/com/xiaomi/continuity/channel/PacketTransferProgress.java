/*
 * Read-only transfer snapshot that defaults to total length -1, transferred length 0 and state 1;
 * the state is the only value a caller can choose, through the second constructor.
 */
package com.xiaomi.continuity.channel;

public class PacketTransferProgress {
    private long totalLength = -1;
    private long transferredLength = 0;
    private int transferState = 1;

    public PacketTransferProgress() {

    }

    public PacketTransferProgress(int transferState) {
        this.transferState = transferState;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public int getTransferState() {
        return transferState;
    }

    public long getTransferredLength() {
        return transferredLength;
    }
}
