package app.transfer;

/**
 * Payload encoding of the transfer layer for the secure login. The layout of the encoded payload
 * is not known here, so encoding is refused; the caller treats the failure as "no payload".
 */
public final class TransferCodec {
    private TransferCodec() {
    }

    public static byte[] payload(byte[] data) {
        throw new UnsupportedOperationException("transfer payload encoding not available");
    }
}
