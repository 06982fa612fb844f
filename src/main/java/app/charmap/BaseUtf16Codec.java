/*
 * Packs bytes into 15-bit groups and writes each group as one character from three fixed blocks,
 * and turns such text back into bytes. toChars reads the bits most significant first and moves
 * each 15-bit value from lowRanges to the same offset in highRanges. When the bit count is not a
 * multiple of 15, it appends a marker character that records how many bits the last group really
 * uses. toBytes reverses both steps. Both methods reject null or empty input through
 * checkArgument.
 */
package app.charmap;

import java.util.Arrays;

public class BaseUtf16Codec {

    public static byte[] toBytes(char[] chars) {
        checkArgument(chars != null && chars.length != 0, "chars is null or empty");

        int paddingSize = chars.length;
        // A last character from 'b' through 'p' is the length marker, not data. Data characters
        // all lie far above that band, so the test cannot confuse the two.
        if (chars[paddingSize - 1] > 'a' && chars[paddingSize - 1] < 'q') {
            paddingSize -= 1;
        }

        // The marker stores 'p' minus the used bits, so subtracting 'a' gives the unused bits of
        // the last group. For example, 1 byte uses 8 bits, so the marker is 'h' and the padding is
        // 7.
        int padding = chars[chars.length - 1] - 'a';
        if (paddingSize == chars.length) {
            // no more padding
            padding = 0;
        }
        // Continuing the example, 1*15 - 7 = 8 bits and (8 + 4) / 8 = 1 byte. Eight characters
        // with no marker give 120 bits and 15 bytes.
        int bitsTotal = paddingSize * 15 - padding;
        int byteLength = (bitsTotal + 4) / 8;
        final byte[] bytes = new byte[byteLength];
        Arrays.fill(bytes, (byte) 0);

        for (int charIndex = 0, bitIndex = 0; charIndex < paddingSize; charIndex++, bitIndex += 15) {
            char ch = chars[charIndex];
            int range = findRangeIndex(highRanges, ch);
            int lowCh = ch - highRanges[range][0] + lowRanges[range][0];
            // The value is shifted left by one to fill 16 bits, so the writes below can place it
            // with byte shifts. A group starting at bit offset 2 or more spans three bytes.
            lowCh = lowCh << 1;

            int byteIndex = bitIndex >>> 3;
            int bitOffset = bitIndex & 7;
            bytes[byteIndex] |= lowCh >>> (bitOffset + 8);
            if (byteIndex + 1 < byteLength) {
                // Plain assignment is used here and below because no earlier character reaches
                // these bytes, and the next character ORs into them.
                bytes[byteIndex + 1] = (byte) (lowCh << (8 - bitOffset) >>> 8);
            }
            if (bitOffset > 1 && (byteIndex + 2 < byteLength)) {
                bytes[byteIndex + 2] = (byte) (lowCh << (16 - bitOffset) >>> 8);
            }
        }
        return bytes;
    }

    public static char[] toChars(byte[] bytes) {
        checkArgument(bytes != null && bytes.length != 0, "bytes is null or empty");

        // The output has one character per 15 bits, rounded up, plus a marker when there is a
        // remainder. For example, 2 bytes are 16 bits, giving two data characters and the marker
        // 'o'.
        int lastCharBits = bytes.length * 8 % 15;
        int charSize = bytes.length * 8 / 15;
        if (lastCharBits != 0) {
            charSize += 1;
        }
        char[] ret = new char[charSize + (lastCharBits == 0 ? 0 : 1)];

        int bitIndex = 0;
        int charIndex = 0;
        for (; charIndex < charSize; charIndex++, bitIndex += 15) {

            int byteIndex = bitIndex >>> 3;
            int bitOffset = bitIndex & 7;
            // Up to three bytes are stacked at the top of an int, shifted by the bit offset so the
            // group starts at bit 31. Bytes past the end count as zero, which pads the last group
            // with zero bits.
            int value = (((int) bytes[byteIndex]) & 0xFF) << (24 + bitOffset);

            if (byteIndex + 1 < bytes.length) {
                value += (((int) bytes[byteIndex + 1]) & 0xFF) << (16 + bitOffset);
            }
            if (byteIndex + 2 < bytes.length) {
                value += (((int) bytes[byteIndex + 2]) & 0xFF) << (8 + bitOffset);
            }

            // Keeps the top 15 bits, a value from 0 to 32767 that the three low ranges cover
            // exactly.
            value = value >>> 17;
            int range = findRangeIndex(lowRanges, value);
            char ch = (char) (value - lowRanges[range][0] + highRanges[range][0]);
            ret[charIndex] = ch;
        }

        if (lastCharBits != 0) {
            ret[charIndex] = (char) ('p' - lastCharBits);
        }

        return ret;
    }


    // Range bounds are inclusive at both ends.
    public static int findRangeIndex(int[][] ranges, int value) {
        for (int i = 0; i < ranges.length; i++) {
            if (value >= ranges[i][0] && value <= ranges[i][1]) {
                return i;
            }
        }
        return -1;
    }


    public static void checkArgument(boolean expression, String errorMessageTemplate, Object... errorMessageArgs) {
        if (!expression) {
            String errorMessage = errorMessageArgs == null || errorMessageArgs.length == 0 ? errorMessageTemplate : String.format(errorMessageTemplate, errorMessageArgs);
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Paired by index with highRanges. Each pair has the same size (4096, 20480 and 8192), so a
     * value keeps its offset within its range in both directions.
     */
    public final static int[][] lowRanges = {
            {0, 4095},
            {4096, 24575},
            {24576, 32767},
    };

    public final static int[][] highRanges = {
            {13312, 17407},
            {19968, 40447},
            {45056, 53247},
    };

}
