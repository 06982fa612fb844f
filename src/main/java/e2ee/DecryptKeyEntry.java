/*
 * Pairs a byte array of data with its IV.
 */
package e2ee;

public class DecryptKeyEntry {
    public final byte[] data;
    public final byte[] iv;

    public DecryptKeyEntry(byte[] data, byte[] iv) {
        this.data = data;
        this.iv = iv;
    }
}
