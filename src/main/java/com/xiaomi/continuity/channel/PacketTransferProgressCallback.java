package com.xiaomi.continuity.channel;

/**
 * progress callback about packet transfer
 */
public interface PacketTransferProgressCallback {

    /**
     * Values for the type argument of the three-argument callback.
     */
    int TRAN_TYPE_RECV = 1;

    int TRAN_TYPE_SEND = 2;

    /**
     * packet transfer progress callback
     * @param type
     * @param packId
     * @param result
     */
    default void onPacketTransferProgressUpdate(int type, int packId, int result) {

    }

    /**
     * packet transfer progress callback
     *
     * @param pkt                       the transfer packet
     * @param packetTransferProgress    the transfer progress
     */
    void onPacketTransferProgressUpdate(Packet pkt,
                                        PacketTransferProgress packetTransferProgress);
}
