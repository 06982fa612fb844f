/*
 * Encodes bytes as text by cutting the bit stream into fixed-width code points and mapping each
 * one to a character through an IBaseXCodeMap, with a static default map. The first output
 * character is a header that holds the total bit count modulo the code point width, which lets
 * decode skip the zero padding that fills out the last character. encode and decode both first
 * check that the map size equals 2 to the power of the width. They then walk the bits in chunks
 * that never cross a byte boundary or a code point boundary.
 */
package com.xiaomi.finddevice.common.smsencoding;

public class BaseX {
    private static final IBaseXCodeMap DEFAULT_CODE_MAP = StaticSymmetryBaseXCodeMapFactory.getV20150814();

    private static char getCharCodepoint(int point, IBaseXCodeMap map) {
        return map.getEncodingMap()[point];
    }

    /**
     * A character outside the map raises the checked BadEncodeException rather than failing when
     * the null is unboxed.
     */
    private static int getIntCodepoint(char code, IBaseXCodeMap map) throws BadEncodeException {
        Integer point = map.getDecodingMap().get(code);
        if (point == null) {
            throw new BadEncodeException(String.format("Character %s not in the code set. ", code));
        }
        return point;
    }

    /**
     * Returns count bits of val, starting offset bits from its most significant end,
     * right-aligned. The & 0xFF removes sign extension and the bits shifted past bit 7. Example:
     * val 0b10110100 with offset 2 and count 3 gives 0b11010000 after masking, then 0b110 after
     * the shift.
     */
    private static int getBitsFromByte(byte val, int offset, int count) {
        return (val << offset & 0xFF) >>> (8 - count);
    }

    /**
     * Does the same extraction for a code point of codePointBits width, masking with
     * 2^codePointBits - 1.
     */
    private static int getBitsFromCodepoint(int val, int offset, int count, int codePointBits) {
        return ((val << offset) & ((1 << codePointBits) - 1)) >>> (codePointBits - count);
    }

    public static String encode(byte[] bytes) {
        return encode(bytes,
                DEFAULT_CODE_MAP,
                DEFAULT_CODE_MAP.getCodePointBits());
    }

    public static String encode(byte[] bytes, IBaseXCodeMap codeMap) {
        return encode(bytes, codeMap, codeMap.getCodePointBits());
    }

    private static String encode(byte[] bytes, IBaseXCodeMap codeMap, int codePointBits) {
        if (codeMap.getEncodingMap().length != 1 << codePointBits) {
            throw new IllegalArgumentException("codePointBits does not match the size of the encoding code map. ");
        }
        int bitCount = bytes.length * 8;
        if (bitCount == 0) {
            return  "";
        }
        StringBuilder builder = new StringBuilder();
        // decide the "offset header"
        builder.append(getCharCodepoint(bitCount % codePointBits, codeMap));
        int tmp = 0;
        int tmpBits = 0;
        // Example with 6-bit code points and 2 bytes: the header is 16 % 6 = 4, then the chunks
        // are 6 bits, 2+4 bits and 4 bits. The last group is shifted left by 2, giving four
        // characters in all.
        for (int bitIndex = 0; bitIndex < bitCount;) {
            // A full code point is written at the top of the next pass. The group still held when
            // the loop ends is written by the tail step below.
            if (tmpBits >= codePointBits) {
                builder.append(getCharCodepoint(tmp, codeMap));
                tmp = 0;
                tmpBits = 0;
            }
            int offset = bitIndex % 8;
            int count = Math.min(8 - offset, codePointBits - tmpBits);
            tmp = (tmp << count) | getBitsFromByte(bytes[bitIndex / 8], offset, count);
            tmpBits += count;
            bitIndex += count;
        }
        if (tmpBits > 0) {
            // Pads the last partial group with zeros on the right, so its bits sit in the high
            // positions that decode reads from.
            builder.append(getCharCodepoint(tmp << (codePointBits - tmpBits), codeMap));
        }
        return builder.toString();
    }

    public static byte[] decode(final String text) throws BadEncodeException {
        return decode(text,
                DEFAULT_CODE_MAP,
                DEFAULT_CODE_MAP.getCodePointBits());
    }

    public static byte[] decode(final String text, IBaseXCodeMap codeMap) throws BadEncodeException {
        return decode(text, codeMap, codeMap.getCodePointBits());
    }

    private static byte[] decode(final String text, IBaseXCodeMap codeMap, int codePointBits) throws BadEncodeException {
        if (codeMap.getDecodingMap().size() != 1 << codePointBits) {
            throw new IllegalArgumentException("codePointBits does not match the size of the decoding code map. ");
        }
        char[] codes = text.toCharArray();
        if (codes.length == 0) {
            return new byte[0];
        }
        int offset = getIntCodepoint(codes[0], codeMap);
        // The header must be a remainder of division by the width, so it must lie between 0 and
        // codePointBits - 1.
        if (offset < 0 || offset >= codePointBits) {
            throw new BadEncodeException(String.format("Bad header(%s). ", codes[0]));
        }

        // Example: four characters at 6 bits with header 4 give 3 * 6 = 18 bits, minus 6 - 4 = 2
        // padding bits, leaving 16 bits, or 2 bytes. Header 0 means there is no padding.
        int bitCount = codes.length - 1;
        bitCount *= codePointBits;
        if (offset != 0) {
            bitCount -= codePointBits - offset;
        }
        // The bit count must cover whole bytes.
        if (bitCount % 8 != 0) {
            throw new BadEncodeException(String.format("Bad bit count(%d). ", bitCount));
        }
        byte[] bytes = new byte[bitCount / 8];
        // Each pass copies as many bits as fit in both the current byte and the current character,
        // and never reads past bitCount, so padding bits are skipped. The index charIndex + 1
        // steps over the header character.
        for (int bitIndex = 0; bitIndex < bitCount;) {
            int charIndex = bitIndex / codePointBits;
            int charOffset = bitIndex % codePointBits;
            int byteOffset = bitIndex / 8;
            int byteLeftBits = 8 - (bitIndex % 8);
            int count = Math.min(Math.min(byteLeftBits, codePointBits - charOffset), bitCount - bitIndex);
            int codePoint = getIntCodepoint(codes[charIndex + 1], codeMap);
            // The new array starts zeroed, so OR-ing each chunk into place, left-aligned by
            // byteLeftBits - count, fills the byte from its top bits down.
            bytes[byteOffset] |= getBitsFromCodepoint(codePoint, charOffset, count, codePointBits) << (byteLeftBits - count);
            bitIndex += count;
        }
        return bytes;
    }

    /**
     * Malformed text raises this checked exception, while a mismatch between the map and the width
     * raises IllegalArgumentException instead.
     */
    public static class BadEncodeException extends Exception {
        public BadEncodeException(String message) {
            super(message);
        }
    }
}
