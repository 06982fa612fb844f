package crypto;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;

/**
 * Turns an elliptic-curve point in uncompressed form (0x04, then X and Y of equal length) into a
 * public key on the given curve, and a public key back into that form.
 */
public final class EcKeyCodec {

    private EcKeyCodec() {
    }

    public static PublicKey decodePoint(byte[] encoded, ECParameterSpec params) throws GeneralSecurityException {
        if (encoded == null || encoded.length < 3 || encoded[0] != 0x04 || (encoded.length - 1) % 2 != 0) {
            throw new IllegalArgumentException("not an uncompressed point");
        }
        int size = (encoded.length - 1) / 2;
        BigInteger x = new BigInteger(1, Arrays.copyOfRange(encoded, 1, 1 + size));
        BigInteger y = new BigInteger(1, Arrays.copyOfRange(encoded, 1 + size, encoded.length));
        return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(x, y), params));
    }

    /** The key's point as 0x04, then X and Y, each as long as the curve's field size in bytes. */
    public static byte[] encodePublicKey(ECPublicKey key) {
        int size = (key.getParams().getCurve().getField().getFieldSize() + 7) / 8;
        byte[] out = new byte[1 + 2 * size];
        out[0] = 0x04;
        copyUnsigned(key.getW().getAffineX(), out, 1, size);
        copyUnsigned(key.getW().getAffineY(), out, 1 + size, size);
        return out;
    }

    private static void copyUnsigned(BigInteger value, byte[] out, int offset, int size) {
        byte[] bytes = value.toByteArray();
        int start = Math.max(0, bytes.length - size);
        int length = bytes.length - start;
        System.arraycopy(bytes, start, out, offset + size - length, length);
    }
}
