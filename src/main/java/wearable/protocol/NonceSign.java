package wearable.protocol;

import java.util.Arrays;

/**
 * Pairs a nonce with a signature. Both arrays are stored and returned as given, without copying,
 * and toString prints each one element by element.
 */
public class NonceSign {
    public byte[] nonce;
    public byte[] sign;

    public NonceSign(byte[] nonce, byte[] sign) {
        this.nonce = nonce;
        this.sign = sign;
    }

    public byte[] getNonce() {
        return nonce;
    }

    public byte[] getSign() {
        return sign;
    }

    public void setNonce(byte[] nonce) {
        this.nonce = nonce;
    }

    public void setSign(byte[] sign) {
        this.sign = sign;
    }
    @Override
    public String toString() {
        return "NonceSign{" +
                "nonce='" + Arrays.toString(nonce) + '\'' +
                ", sign=" + Arrays.toString(sign) +
                '}';
    }
}
