/*
 * Request parameters for verifying a channel signature: a nonce and its signature, both byte
 * arrays, on top of the common request fields.
 */
package protocol.spec;

import java.util.Arrays;

public class ChannelVerifySignRequestSpecParams extends RequestSpecParams {
    /**
     * Both arrays are stored and returned by reference, and they default to null.
     */
    public byte[] nonce;
    public byte[] nonceSign;

    public byte[] getNonce() {
        return nonce;
    }

    public byte[] getNonceSign() {
        return nonceSign;
    }

    public void setNonce(byte[] nonce) {
        this.nonce = nonce;
    }

    public void setNonceSign(byte[] nonceSign) {
        this.nonceSign = nonceSign;
    }

    /**
     * The arrays are printed element by element through Arrays.toString, and null prints as
     * "null".
     */
    @Override
    public String toString() {
        return "ChannelVerifySignRequestSpecParams{" +
                "nonce=" + Arrays.toString(nonce) +
                ", nonceSign=" + Arrays.toString(nonceSign) +
                ", keyType=" + keyType +
                ", nonceTs=" + nonceTs +
                ", targetComponentId=" + targetComponentId +
                ", commandType=" + commandType +
                '}';
    }
}
