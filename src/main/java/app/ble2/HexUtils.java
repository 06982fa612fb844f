/*
 * Converts between bytes and lowercase hex text, and renders a range of bytes as a hex dump with a
 * text column.
 */
package app.ble2;

import android.annotation.SuppressLint;

import java.nio.charset.StandardCharsets;

public final class HexUtils {


  /**
   * Maps a hex digit to 0 to 15 by subtracting an offset that puts both 'a' and 'A' at 10: 'f' is
   * 102 minus 87, giving 15, and 'B' is 66 minus 55, giving 11. Only the low four bits are kept.
   */
  public static int hexValue(char ch) {

    if (ch >= 'a') {
      ch = (char)(ch - 'W');
    } else if (ch >= 'A') {
      ch = (char)(ch - '7');
    } else {
      ch = (char)(ch - '0');
    }

    return (byte)ch & 0xF;
  }

  /**
   * An odd trailing character is ignored, so "0aF" gives the single byte 0x0A.
   */
  public static byte[] hexToBytes(String s) {
    int numHex = s.length() / 2;

    byte[] data = new byte[numHex];
    for (int i = 0, idx = 0; i < numHex; ++i) {
      int hi = hexValue(s.charAt(idx++));
      int lo = hexValue(s.charAt(idx++));
      data[i] = (byte)((hi << 4) | lo);
    }

    return data;
  }

  /**
   * Encode the data given with corresponding HEX chars.
   */
  public static String bytesToHex(byte[] data) {
    if (data == null) {
      return "";
    }

    final int len = data.length;
    StringBuilder sb = new StringBuilder(len);

    for (byte value : data) {
      // The mask makes negative bytes positive, so -1 gives "ff", and 5 gets a padding zero to
      // become "05".
      int val = value & 0xFF;
      String hex = Integer.toHexString(val);
      if (hex.length() < 2)
        sb.append(0);

      sb.append(hex);
    }

    return sb.toString();
  }


  public static String bytesToHexChars(byte[] data) {
    StringBuilder sb = new StringBuilder();
    for (byte b : data) {
      int low4bits = b & 0xF;       // Extract low 4 bits of the byte value
      int high4bits = ((b >>> 4) & 0xF);     // Extract high 4 bits of the byte value
      // Runs twice per byte, high nibble first and then low, so 0x3C becomes "3c".
      for (int j = 0; ; j++) {
        char ch = (char) (high4bits <= 9 ? '0' + high4bits : 'a' + high4bits - 10);
        sb.append(ch);

        high4bits = low4bits;
        if (j >= 1) {
          break;
        }
      }
    }

    return sb.toString();
  }

  @SuppressLint("DefaultLocale")
  public static String hexDump(byte[] data, int rel_offset, int size) {
    StringBuilder sb = new StringBuilder();

    final int ROW_COLS = 16;
    int start_index = rel_offset;
    int abs_index = rel_offset;

    // Each row covers 16 bytes and is labelled with its offset in decimal. Positions past the data
    // print blanks, and the text column appears only when the row starts inside the data.
    for (; start_index < rel_offset + size; start_index += ROW_COLS) {

      sb.append(String.format("%06d:  ", start_index)); // index of the row's first byte
      // dump bytes in row as hex
      for (int i = 0; i < ROW_COLS; ++i) {
        if (abs_index + i < data.length) {
          sb.append(String.format("%02x ", data[abs_index + i]));
        } else {
          sb.append("   "); // pad bytes past the end of the data
        }
      }

      // dump row as UTF-8 text
      if (abs_index < data.length) {
        int ascii_len = Math.min(ROW_COLS, data.length - abs_index);
        sb.append("  |  ");
        sb.append(new String(data, abs_index, ascii_len, StandardCharsets.UTF_8)
                .replaceAll("\r\n", " ").replaceAll("\n", " "));
      }

      abs_index += ROW_COLS;

      sb.append(String.format("%n"));
    }

    return sb.toString();
  }
}
