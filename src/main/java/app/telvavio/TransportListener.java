/*
 * Receives payload bytes per channel and CodecMessage notifications for transport open, close and
 * error.
 */
package app.telvavio;

import codec.CodecMessage;

public interface TransportListener {
    void onDataReceived(int channel, byte[] payload);

    void onOpened(CodecMessage message);

    void onClosed(CodecMessage message);

    void onError(CodecMessage message);
}
