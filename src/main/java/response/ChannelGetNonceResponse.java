/*
 * Holds four hex-string values of a channel nonce response alongside the inherited result code. It
 * stores them exactly as set and does no hex parsing or validation.
 */
package response;

public class ChannelGetNonceResponse extends ResponseContent {
    public String nonceHex;
    public String encryptedThirdKeyWithPrefixHex;
    public String tPublicKeyHex;
    public String encryptedSessionKeyHex;

    public String getEncryptedSessionKeyHex() {
        return encryptedSessionKeyHex;
    }

    public String getEncryptedThirdKeyWithPrefixHex() {
        return encryptedThirdKeyWithPrefixHex;
    }

    public String getNonceHex() {
        return nonceHex;
    }

    public String getTPublicKeyHex() {
        return tPublicKeyHex;
    }

    public void setEncryptedSessionKeyHex(String encryptedSessionKeyHex) {
        this.encryptedSessionKeyHex = encryptedSessionKeyHex;
    }

    public void setEncryptedThirdKeyWithPrefixHex(String encryptedThirdKeyWithPrefixHex) {
        this.encryptedThirdKeyWithPrefixHex = encryptedThirdKeyWithPrefixHex;
    }

    public void setNonceHex(String nonceHex) {
        this.nonceHex = nonceHex;
    }

    public void setTPublicKeyHex(String tPublicKeyHex) {
        this.tPublicKeyHex = tPublicKeyHex;
    }

    @Override
    public String toString() {
        // Prints every field under the label ChannelGetNonceResponseContent, followed by the
        // result code from ResponseContent.
        return "ChannelGetNonceResponseContent{" +
                "nonceHex='" + nonceHex + '\'' +
                ", encryptedThirdKeyWithPrefixHex='" + encryptedThirdKeyWithPrefixHex + '\'' +
                ", tPublicKeyHex='" + tPublicKeyHex + '\'' +
                ", encryptedSessionKeyHex='" + encryptedSessionKeyHex + '\'' +
                ", responseCode=" + getResponseCode() +
                '}';
    }
}
