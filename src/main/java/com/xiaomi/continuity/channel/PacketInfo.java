/*
 * Holds a packet's fixed metadata plus three mutable fields that start as extra flag 0, packet id
 * 0 and traffic class TRAFFIC_BE.
 */
package com.xiaomi.continuity.channel;

public class PacketInfo {
    public final String contentType;
    public final long contentLength;
    public final String filename;
    public final String tag;
    public final int packetType;

    /**
     * Not final, so the packet setters can change them after construction.
     */
    public int mExFlag;
    public int mPacketId;
    public int mTrafficClass ;

    public PacketInfo(int packetType, long contentLength, String contentType,
            String name, String tag) {
        this.packetType = packetType;
        this.contentLength = contentLength;
        this.contentType = contentType;
        this.filename = name;
        this.tag = tag;
        this.mExFlag = 0;
        this.mPacketId = 0;
        this.mTrafficClass = Packet.TRAFFIC_BE;
    }

}
