/*
 * Two int limits: 20 * 1024 * 1024 = 20,971,520 transfer bytes, and payload length 3048.
 */
package app.channel;

public class BufferLimits {
    public static final int MAX_TRANSFER_BYTES = 20 * 1024 * 1024;
    public static final int MAX_PAYLOAD_LENGTH = 3048;
}
