/*
 * Passes data through unchanged: decode and skip do nothing, and it always reports itself as
 * enabled and ready.
 */
package transfer;

import stream.Decoder;

public class NoOpDecoder implements Decoder {
    public NoOpDecoder() {
    }

    @Override
    public Decoder clone() {
        // The decoder holds no state, so clone returns this same instance.
        return this;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void init() {
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void decode(byte[] buffer, int offset, int length) {
    }

    @Override
    public void skip(long offset) {
    }
}
