/*
 * Receives protocol status codes, raw packets and decoded stream frames, and supplies address and
 * name comparisons.
 */
package app.telvavio;

public interface ProtocolCallback {
    void onStatus(int status);

    void onPacket(byte[] packet);

    void onDecodeStreamReceive(int frameId, byte[] payload);

    int compareAddress(String leftAddress, String rightAddress);

    int compareName(String leftName, String rightName);
}
