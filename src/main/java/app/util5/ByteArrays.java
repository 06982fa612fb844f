/*
 * Static helpers for raw byte arrays: hex and base-36 text conversion, packing of short, int and
 * long values, bounded copies, slices, trims and pads, and null-tolerant comparisons. The methods
 * keep no state and call each other only for small steps. shortToBits goes through shortToBytes,
 * the hex writers and trims use isEmpty, hasData combines isEmpty with isAllFF, and toBase36
 * builds on toHex. Multi-byte values are little-endian unless a method takes a byte-order flag, so
 * intToBytes and bytesToIntLittleEndian undo each other.
 */
package app.util5;

import android.text.TextUtils;
import android.util.Log;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Locale;

public class ByteArrays {

    /**
     * Mask that unsignedValue applies to turn a signed byte into 0..255.
     */
    public static final int MAX_BYTE_VALUE = 0xff;
    public static final int INT_SIZE = 4;

    /**
     * Shared zero-length array returned by the hex parsers on a parse failure, by the trims when
     * every byte is trimmed, and by nullToEmpty for null.
     */
    public static final byte[] EMPTY = new byte[]{};

    /**
     * Null gives false, but an empty array gives true because the loop finds no mismatch.
     */
    public static boolean isFilledWith(byte[] array, byte value) {
        if (array == null) {
            return false;
        }
        for (byte b : array) {
            if (b != value) return false;
        }
        return true;
    }

    /**
     * Reads the first two bytes as a little-endian short and returns its 16 bits, one per element
     * as 0 or 1, bit 0 first; fewer than two bytes make getShort throw. Example: {0x05, 0x80}
     * gives 1 at indexes 0, 2 and 15 and 0 elsewhere.
     */
    public static byte[] shortToBits(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // Splitting the short again through shortToBytes puts the low byte at index 0 and the high
        // byte at index 1, the same order as the input.
        byte[] res = shortToBytes(buffer.getShort());

        byte lo = res[0]; // lower byte
        byte hi = res[1]; // higher byte

        byte[] bits = new byte[16]; // 16 bits numbered 0-15
        // Only bit 0 is kept on each pass, so the sign bits that shifting a negative byte brings
        // in never reach the result within eight shifts.
        for (int i = 0; i <= 7; i++) {
            bits[i] = (byte) (lo & 1);
            lo >>= 1;
        }

        for (int i = 8; i <= 15; i++) {
            bits[i] = (byte) (hi & 1);
            hi >>= 1;
        }
        return bits;
    }

    /**
     * Parses hex digit pairs from the start of the string into one byte each, accepting either
     * letter case. Example: "0aff" gives {0x0a, (byte) 0xff} and "abc" gives {0xab, 0x0c}. A
     * non-hex character makes parseInt throw; the trace is printed and EMPTY returned instead of a
     * partial array.
     */
    public static byte[] hexToBytes(String value) {
        int length = value.length();
        try {
            byte[] out = new byte[(length + 1) / 2]; // for odd `length` the last byte is read from a single hex digit
            int i = 0;
            while (i < length) {
                // The end index is capped so a final odd digit is taken alone instead of running
                // past the string.
                String hex = value.substring(i, i + Math.min(2, length - i));
                out[i / 2] = (byte) Integer.parseInt(hex, 16);
                i += 2;
            }

            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return EMPTY;
        }
    }


    /**
     * Same parsing as hexToBytes, but pair k (i = 2k) is stored at index out.length - k - 1, so
     * the result is byte-reversed: "0102" gives {0x02, 0x01} and "abc" gives {0x0c, 0xab}.
     */
    public static byte[] hexToBytesReversed(String value) {
        int length = value.length();
        try {
            byte[] out = new byte[(length + 1) / 2]; // for odd `length` the first byte is read from the single trailing hex digit
            int i = 0;
            while (i < length) {
                String hex = value.substring(i, i + Math.min(2, length - i));
                out[out.length - i / 2 - 1] = (byte) Integer.parseInt(hex, 16);
                i += 2;
            }

            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return EMPTY;
        }
    }

    /**
     * Assembles the four bytes with bytes[0] as the lowest; any other length returns 0. Example:
     * {0x01, 0x02, 0x00, 0x00} gives 0x0201 = 513.
     */
    public static int bytesToIntLittleEndian(byte[] bytes) {
        if (bytes.length != INT_SIZE) return 0;

        int number = 0;
        for (int i = 0; i < INT_SIZE; i++) {
            long bitMask = 0xffL << i * 8;
            // The shift sign-extends the byte, and masking with the long bitMask keeps only its
            // eight bits in place; the compound assignment narrows the sum back to int, so {0, 0,
            // 0, (byte) 0xff} gives 0xff000000, a negative int.
            number += (bytes[i] << i * 8) & bitMask;
        }

        return number;
    }

    public static int unsignedValue(byte value) {
        return value & MAX_BYTE_VALUE;
    }

    /**
     * If one side is null the other array itself is returned, not a copy; both null gives null.
     */
    public static byte[] concat(byte[] first, byte[] second) {
        if (first == null) {
            return second;
        }

        if (second == null) {
            return first;
        }

        byte[] concat = new byte[first.length + second.length];
        System.arraycopy(first, 0, concat, 0, first.length);
        System.arraycopy(second, 0, concat, first.length, second.length);
        return concat;
    }

    /**
     * Reads two bytes at offset as a short in the chosen order; the 0xFF masks stop sign extension
     * from spilling into the other byte. Example: {0x12, 0x34} gives 0x1234 big-endian and 0x3412
     * little-endian.
     */
    public static short readShort(byte[] source, int offset, boolean isBigEndian) {
        int firstByte;
        int secondByte;
        if (isBigEndian) {
            firstByte = (0x000000FF & ((int) source[offset])) << 8;
            secondByte = (0x000000FF & ((int) source[offset + 1]));
        } else {
            firstByte = (0x000000FF & ((int) source[offset]));
            secondByte = (0x000000FF & ((int) source[offset + 1])) << 8;
        }
        return (short) (firstByte | secondByte);
    }

    /**
     * True when match occurs in source starting at offset, and for two nulls. The offset must lie
     * inside source, and an empty match fails because its end offset falls one before offset.
     */
    public static boolean matchesAt(byte[] source, int offset, byte[] match) {
        if (source == null && match == null) return true;
        if (source == null || match == null) return false;
        if (offset < 0 || offset >= source.length) return false;
        int endOffset = offset + match.length - 1;
        if (endOffset < offset || endOffset >= source.length) return false;
        for (int i = offset; i <= endOffset; i++) {
            if (source[i] != match[i - offset]) {
                return false;
            }
        }
        return true;
    }

    public static boolean arraysEqual(byte[] first, byte[] second) {
        if (first == null && second == null) return true;
        if (first == null || second == null) return false;

        int length = first.length;
        if (length != second.length) return false;

        for (int i = 0; i < length; i++) {
            if (first[i] != second[i]) return false;
        }

        return true;
    }

    /**
     * Writes two lower-case hex digits per byte; Formatter prints a negative byte as its unsigned
     * value, so (byte) -1 becomes "ff". Null or empty input gives "".
     */
    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (!isEmpty(bytes)) {
            for (int i = 0; i < bytes.length; i++) {
                builder.append(String.format("%02x", bytes[i]));
            }
        }

        return builder.toString();
    }

    /**
     * Same digits as toHex but from the last byte to the first, so {0x01, 0x02} gives "0201",
     * which hexToBytesReversed turns back into {0x01, 0x02}.
     */
    public static String toHexReversed(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (!isEmpty(bytes)) {
            for (int i = bytes.length - 1; i >= 0; i--) {
                builder.append(String.format("%02x", bytes[i]));
            }
        }

        return builder.toString();
    }

    /**
     * Copies from src[srcOffset] into dest[destOffset] onward until either array runs out, so
     * min(sl - srcOffset, dl - destOffset) bytes are copied with no throw for overlong input; a
     * null array or a negative destOffset makes it do nothing.
     */
    public static void copyInto(byte[] dest, byte[] src, int destOffset, int srcOffset) {
        if (dest == null || src == null || destOffset < 0) return;
        int dl = dest.length;
        int sl = src.length;
        int i = srcOffset;
        int j = destOffset;
        while (i < sl && j < dl) {
            dest[j++] = src[i++];
        }
    }

    /**
     * Drops the run of badByte at the end by scanning back to the last other byte and copying up
     * to it. Null or empty input is returned as is, and an array made only of badByte gives EMPTY.
     * Example: {1, 0, 0} with badByte 0 gives {1}.
     */
    public static byte[] trimTrailing(byte[] input, byte badByte) {
        if (isEmpty(input)) return input;

        for (int pos = input.length - 1; pos >= 0; pos--) {
            if (input[pos] != badByte) {
                return Arrays.copyOfRange(input, 0, pos + 1);
            }
        }

        return EMPTY;
    }

    /**
     * Mirror of trimTrailing for the front: {0, 0, 1} with badByte 0 gives {1}.
     */
    public static byte[] trimLeading(byte[] input, byte badByte) {
        if (isEmpty(input)) return input;

        for (int pos = 0; pos < input.length; pos++) {
            if (input[pos] != badByte) {
                return Arrays.copyOfRange(input, pos, input.length);
            }
        }

        return EMPTY;
    }

    /**
     * Parses the text as a base-36 number, either case, and returns it as lower-case hex
     * left-padded with '0' to 32 digits; longer results stay as they are, and invalid digits make
     * BigInteger throw NumberFormatException. After toBase36 the padding restores the leading
     * zeros that BigInteger drops, giving back the full hex of the 16 bytes.
     */
    public static String base36ToHex32(String base36) {

        StringBuilder base36StringBuilder = new StringBuilder(base36);
        String base16String = new BigInteger(base36StringBuilder.toString(), 36).toString(16);
        if (!TextUtils.isEmpty(base16String)) {
            if (base16String.length() < 32) {
                // %32s right-aligns with spaces, which the replace turns into leading zeros.
                base16String = String.format("%32s", base16String).replace(' ', '0');
            }
        }
        return base16String;
    }

    /**
     * Takes exactly 16 bytes, cutting longer input and zero-padding shorter input at the end,
     * reads them as one unsigned big-endian number because the hex text has no sign, and returns
     * it in upper-case base 36. Both intermediate forms go to the debug log, and Locale.ENGLISH
     * keeps the upper-casing independent of the device language.
     */
    public static String toBase36(byte[] caid) {
        byte[] truncatedByte = Arrays.copyOf(caid, 16);
        String truncatedHex = toHex(truncatedByte);
        Log.d("BleSecurityDoubleFactor", "hexString1 : " + truncatedHex);
        BigInteger bigInt = new BigInteger(truncatedHex, 16);
        Log.d("BleSecurityDoubleFactor", "base 36 : " + bigInt.toString(36));
        return bigInt.toString(36).toUpperCase(Locale.ENGLISH);
    }

    /**
     * Compares over the shorter array's length, so {1, 2} and {1, 2, 3} match; both arrays must be
     * non-null because their lengths are read first.
     */
    public static boolean prefixEquals(byte[] first, byte[] second) {
        return prefixEquals(first, second, Math.min(first.length, second.length));
    }

    /**
     * The same reference, including two nulls, matches; otherwise both arrays need at least
     * maxLength bytes and the first maxLength must agree. A maxLength of 0 matches any two
     * non-null arrays.
     */
    public static boolean prefixEquals(byte[] first, byte[] second, int maxLength) {
        if (first == second) return true;
        if (first == null || second == null) return false;
        if (first.length < maxLength || second.length < maxLength) return false;

        for (int i = 0; i < maxLength; i++) {
            if (first[i] != second[i]) return false;
        }

        return true;
    }

    /**
     * Right-aligns input in a new array of length bytes and fills the front with padChar: {1, 2}
     * to length 4 with 0 gives {0, 0, 1, 2}. Input already at least length long is returned
     * itself, not cut; null input yields all padChar, or null when length is 0 or less.
     */
    public static byte[] padLeft(byte[] input, int length, byte padChar) {

        int inputLength = 0;
        if (input != null)
            inputLength = input.length;

        if (inputLength < length) {
            byte[] result = new byte[length];
            int i = result.length - 1;
            int j = inputLength - 1;

            // i walks the result and j the input from the right; once j drops below zero only
            // padding remains.
            while (i >= 0) {
                if (j >= 0) {
                    result[i] = input[j];
                } else {
                    result[i] = padChar;
                }
                i--;
                j--;
            }
            input = result;
        }

        return input;
    }

    /**
     * Little-endian: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}; the unsigned shift and byte cast
     * keep one byte per step.
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[INT_SIZE];
        for (int i = 0; i < INT_SIZE; i++) {
            bytes[i] = (byte) (value >>> i * 8);
        }

        return bytes;
    }

    /**
     * Same little-endian layout over eight bytes.
     */
    public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (value >>> (i * 8));
        }

        return bytes;
    }

    /**
     * Low byte first; the short is widened to int for the shift, and the cast keeps bits 8-15
     * whatever the sign.
     */
    public static byte[] shortToBytes(short value) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) value;
        bytes[1] = (byte) (value >>> (8));
        return bytes;
    }

    /**
     * A from equal to the length gives an empty array.
     */
    public static byte[] copyFrom(byte[] input, int from) {
        return copyRange(input, from, input.length - from);
    }

    /**
     * An out-of-range from or length throws instead of being clamped.
     */
    public static byte[] copyRange(byte[] input, int from, int length) {
        byte[] range = new byte[length];
        System.arraycopy(input, from, range, 0, length);
        return range;
    }

    /**
     * Bit 0 is the least significant bit here.
     */
    public static boolean testBit(byte b, final int bitPosition) {
        return testBitOrdered(b, bitPosition, true);
    }

    /**
     * With leastSignificantFirst false, position 0 is the most significant bit. Example: for 0x80,
     * position 0 is false least-significant-first and true most-significant-first.
     */
    public static boolean testBitOrdered(byte b, final int bitPosition, boolean leastSignificantFirst) {
        if (leastSignificantFirst)
            return (b & (1 << bitPosition)) != 0;
        return (b & (1 << (7 - bitPosition))) != 0;
    }


    /**
     * Both indexes are inclusive and must lie inside the array with start not after end;
     * otherwise, or for null, the result is null instead of an exception. Example: {10, 20, 30,
     * 40} sliced from 1 to 2 gives {20, 30}.
     */
    public static byte[] slice(byte[] byteArray, int startIndex, int endIndex) {
        if (byteArray == null) {
            return null;
        }
        if (startIndex < 0 || startIndex >= byteArray.length) {
            return null;
        }
        if (endIndex < 0 || endIndex >= byteArray.length) {
            return null;
        }
        if (startIndex > endIndex) {
            return null;
        }

        byte[] slicedArray = new byte[endIndex - startIndex + 1];
        for (int i = startIndex; i <= endIndex; i++) {
            slicedArray[i - startIndex] = byteArray[i];
        }
        return slicedArray;
    }

    public static byte[] nullToEmpty(byte[] bytes) {
        if (bytes == null) {
            return EMPTY;
        } else {
            return bytes;
        }
    }

    /**
     * Decodes with the platform default charset.
     */
    public static String bytesToString(byte[] data) {
        return new String(data);
    }

    /**
     * Compares unsigned values against 0xFF; null and empty both give true because the loop has
     * nothing to reject.
     */
    public static boolean isAllFF(byte[] bytes) {
        int length = bytes != null ? bytes.length : 0;
        for (int i = 0; i < length; i++) {
            if (unsignedValue(bytes[i]) != 0xFF) return false;
        }
        return true;
    }

    public static boolean isEmpty(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /**
     * True only for a non-null array with at least one byte other than 0xFF.
     */
    public static boolean hasData(byte[] bytes) {
        return !isEmpty(bytes) && !isAllFF(bytes);
    }
}
