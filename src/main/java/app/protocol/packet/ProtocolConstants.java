/*
 * Status codes; GetPropertyPacket compares write results against STATUS_SUCCESS.
 */
package app.protocol.packet;

public class ProtocolConstants {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILURE = 1;
}
