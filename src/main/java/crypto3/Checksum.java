/*
 * Computes a CRC-8 over the first len bytes of data followed by the 12-byte salt, shifting
 * most-significant bit first with polynomial 0x07. It never returns 0: a zero remainder comes back
 * as -1.
 */
package crypto3;

/**
 * CRC checksum helper
 */

public class Checksum {
  public static final int saltLength = 12;
  public static final byte[] salt = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
  public static final int polynomial = 7;

  public static byte computeChecksum(byte[] data, int len) {
    byte[] mixedData = new byte[len + 12];
    // len must not exceed data.length, or arraycopy throws.
    System.arraycopy(data, 0, mixedData, 0, len);
    System.arraycopy(salt, 0, mixedData, len, 12);
    byte crc = 0;
    for (int i = 0; i < mixedData.length; i++) {
      crc ^= (byte) (mixedData[i] & 255);
      for (int j = 0; j < 8; j++) {
        if ((128 & crc) != 0) {
          crc = (byte) ((crc << 1) ^ 7);
        } else {
          crc = (byte) (crc << 1);
        }
      }
    }
    if (crc == 0) {
      return -1;
    }
    return crc;
  }
}
