package app.charmap;

import java.util.Arrays;

/**
 * Encodes bytes as chars of a power-of-two CodeMap, codePointBits bits per char. A header char
 * comes first and gives how many bits the last char carries, where 0 means all of them.
 */
public class Base2048Codec {
    public static final int BYTE_SIZE_BITS = 8;
    public static final int BYTE_MASK = 0XFF;
    /**
     * Read once at class initialization, so later reassignments of Base2048Alphabet.DEFAULT are
     * not seen here.
     */
    public static final CodeMap DEFAULT_CODE_MAP = Base2048Alphabet.getDefault();

    /**
     * This class represents an error condition thrown by the
     * decoding methods when bad input is found.
     */
    public static class Base2048Exception extends Exception {
        public Base2048Exception() {
        }

        public Base2048Exception(String message) {
            super(message);
        }

        public Base2048Exception(String message, Throwable cause) {
            super(message, cause);
        }

        public Base2048Exception(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Decodes a String representation of the byte sequence using the default code map.
     *
     * @param s the String representation of the byte sequence
     * @return the byte sequence of the String input
     * @throws Base2048Exception thrown if an unmapped character is encountered
     */
    public static byte[] decode(String s) throws Base2048Exception {
        CodeMap codeMap = DEFAULT_CODE_MAP;
        return decodeWithBits(s, codeMap, codeMap.getCodePointBits());
    }

    /**
     * Decodes a String representation of the byte sequence using the provided code map.
     *
     * @param s       the String representation of the byte sequence
     * @param codeMap codeMap the code map to use
     * @return the byte sequence of the String input
     * @throws Base2048Exception thrown if an unmapped character is encountered
     */
    public static byte[] decodeWithMap(String s, CodeMap codeMap) throws Base2048Exception {
        return decodeWithBits(s, codeMap, codeMap.getCodePointBits());
    }

    /**
     * Decodes a String representation of the byte sequence using the provided code map.
     * <p>
     * It is best not to use the overloaded method unless you know what you are doing.
     *
     * @param s             the String representation of the byte sequence
     * @param codeMap       codeMap the code map to use
     * @param codePointBits the number of bits per code list entry
     * @return the byte sequence of the String input
     * @throws Base2048Exception if an unmapped character is encountered
     */
    public static byte[] decodeWithBits(String s, CodeMap codeMap, int codePointBits) throws Base2048Exception {
        // The map must hold exactly 2^codePointBits entries, e.g. 2048 for 11 bits. A mismatch
        // throws IllegalArgumentException, not Base2048Exception.
        if (codeMap.getDecodingMap().size() != 1 << codePointBits) {
            throw new IllegalArgumentException("codePointBits does not match the size of the decoding code map. ");
        }

        char[] input = s.toCharArray();
        if (input.length == 0) {
            return new byte[0];
        }

        // The header must decode to 0..codePointBits-1.
        int firstCodeMap = decodeCodePoint(input[0], codeMap);
        if (firstCodeMap < 0 || firstCodeMap >= codePointBits) {
            throw new Base2048Exception(String.format("Bad header(%s). ", input[0]));
        }

        // For example, with 11-bit codes, 2 bytes are sent as header 5 plus two code chars: 2 * 11
        // - (11 - 5) = 16 bits.
        int bitsInputLen = (input.length - 1) * codePointBits;
        if (firstCodeMap != 0) {
            bitsInputLen -= codePointBits - firstCodeMap;
        }
        if (bitsInputLen < 0) {
            throw new Base2048Exception(String.format("Bad header(%s). ", input[0]));
        }
        // Leftover bits that don't make a whole byte are dropped.
        int byteLen = bitsInputLen / BYTE_SIZE_BITS;
        bitsInputLen = byteLen * BYTE_SIZE_BITS;

        byte[] result = new byte[byteLen];

        int inputBitIndex = 0;
        while (inputBitIndex < bitsInputLen) {
            // +1 skips the header char.
            int inputIndex = (inputBitIndex / codePointBits) + 1;
            int inputInnerBitOffset = inputBitIndex % codePointBits;
            int byteIndex = inputBitIndex / BYTE_SIZE_BITS;
            // Number of bits still free in the current byte, i.e. 8 minus the offset.
            int byteInnerBitOffset = BYTE_SIZE_BITS - (inputBitIndex % BYTE_SIZE_BITS);
            // Takes as many bits as fit in the byte, remain in the code point and remain in the
            // stream.
            int insertBitLen = Math.min(Math.min(byteInnerBitOffset, codePointBits - inputInnerBitOffset), bitsInputLen - inputBitIndex);

            // A char whose bits span two bytes is looked up once per chunk.
            int intCodepoint = decodeCodePoint(input[inputIndex], codeMap);
            // Places the bits just below those already written to this byte. The compound |=
            // narrows the int back to a byte.
            result[byteIndex] |= insertBits(intCodepoint, inputInnerBitOffset, insertBitLen, codePointBits) << (byteInnerBitOffset - insertBitLen);

            inputBitIndex += insertBitLen;
        }

        return result;
    }


    /**
     * Encodes the qiven byte sequence using the default code map.
     *
     * @param data the byte sequence to be encoded
     * @return the String represenation of the byte sequence
     */
    public static String encode(byte[] data) {
        CodeMap codeMap = DEFAULT_CODE_MAP;
        return encodeWithBits(data, codeMap, codeMap.getCodePointBits());
    }

    /**
     * Encodes the qiven byte sequence using the provided code map.
     *
     * @param data      the byte sequence to be encoded
     * @param codeMap the code map to use
     * @return the String represenation of the byte sequence
     */
    public static String encodeWithMap(byte[] data, CodeMap codeMap) {
        return encodeWithBits(data, codeMap, codeMap.getCodePointBits());
    }


    /**
     * Encodes the qiven byte sequence using the provided code map.
     * <p>
     * It is best not to use the overloaded method unless you know what you are doing.
     *
     * @param data          the byte sequence to be encoded
     * @param codeMap       the code map to use
     * @param codePointBits the number of bits per code list entry
     * @return the String represenation of the byte sequence
     */
    public static String encodeWithBits(byte[] data, CodeMap codeMap, int codePointBits) {
        if (codeMap.getEncodingTable().length != 1 << codePointBits) {
            throw new IllegalArgumentException("codePointBits does not match the size of the encoding code map. ");
        }
        int bitsInputLen = data.length * BYTE_SIZE_BITS;

        if (bitsInputLen == 0) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        // the first character holds how many bits of the last code point are used
        result.append(encodeCodePoint(bitsInputLen % codePointBits, codeMap));
        int i = 0, insertBitLen, codeBits = 0, codePoint = 0; // number of bits currently buffered, index of next bit to be buffered
        while (i < bitsInputLen) {
            // Flushing consumes no input, which is why the loop continues without advancing i.
            if (codeBits >= codePointBits) { // drain code buffer
                result.append(encodeCodePoint(codePoint, codeMap));
                codeBits = 0;
                codePoint = 0;
                continue;
            }

            int byteIndex = i / BYTE_SIZE_BITS; // the byte from which a byte string is being buffered
            int byteInnerBitOffset = i % BYTE_SIZE_BITS; // offset of the next bit to be buffered from the beginning of the current byte
            // The chunk is capped by the bits left in the byte and the room left in the code
            // point.
            insertBitLen = Math.min(BYTE_SIZE_BITS - byteInnerBitOffset, codePointBits - codeBits);
            // New bits go below the earlier ones, so the first input bit ends up most significant.
            codePoint = (codePoint << insertBitLen) | extractBits(data[byteIndex], byteInnerBitOffset, insertBitLen);
            codeBits += insertBitLen;
            i += insertBitLen;
        }
        // This also flushes a code point that filled exactly on the last bit; the shift is then 0.
        if (codeBits > 0) {
            // pad bits in the code buffer to complete un-drained code buffer, then flush it
            codePoint = codePoint << (codePointBits - codeBits);
            result.append(encodeCodePoint(codePoint, codeMap));
        }

        return result.toString();
    }


    /**
     * Extracts a bit field from the byte, starting from the specific offset, of a given length
     *
     * @param value  the byte from which the bits are extracted
     * @param offset the offset of the extracted bit field from the beginning of the byte
     * @param length the number of bits to be extracted
     * @return the extracted bits as an int
     */
    public static int extractBits(byte value, int offset, int length) {
        // The byte is promoted to int with sign extension. The mask drops those high bits and
        // anything shifted past bit 7. For example, 0b10110010 with offset 2 and length 3 gives
        // 0b110.
        return ((value << offset) & BYTE_MASK) >>> (BYTE_SIZE_BITS - length);
    }

    /**
     * Inserts a series of bits at the given offset of the provided code point, of the given length.
     *
     * @param codePoint      the code point to which the bits are inserted
     * @param offset         the offset of the injected bits from the beginning of the output
     * @param length         the number of bits to be injected
     * @param codePointBits  the number of bits per code point
     * @return the byte with bit value injected, otherwise zeros.
     */
    public static int insertBits(int codePoint, int offset, int length, int codePointBits) {
        // Same as extractBits, but for a codePointBits-wide field: returns length bits starting
        // offset bits from its top, right-aligned.
        return ((codePoint << offset) & ((1 << codePointBits) - 1)) >>> (codePointBits - length);
    }

    /**
     * Encodes a code point using the provided code map
     *
     * @param intCodepoint the codepoint to be encoded
     * @param codeMap    the code map to use
     * @return the String representation of the code point
     */
    public static char encodeCodePoint(int intCodepoint, CodeMap codeMap) {
        // The index must lie in 0..2^codePointBits - 1, otherwise ArrayIndexOutOfBoundsException
        // is thrown.
        return codeMap.getEncodingTable()[intCodepoint];
    }

    /**
     * Decodes a code point using the provided code map
     *
     * @param charCodepoint the codepoint to be decoded
     * @param codeMap     the code map to use
     * @return the decoded codepoint
     * @throws Base2048Exception this exception is thrown if an unmapped codepoint is encountered
     */
    public static int decodeCodePoint(char charCodepoint, CodeMap codeMap) throws Base2048Exception {
        // A missing key is reported as Base2048Exception before the Integer is unboxed.
        Integer index = codeMap.getDecodingMap().get(charCodepoint);
        if (index == null) {
            throw new Base2048Exception(String.format("Character %s not in the code set. ", charCodepoint));
        }
        return index;
    }

    /**
     * selfTest round-trips every length from 0 to MAX_BYTES - 1, i.e. 10000 encode/decode pairs.
     */
    private final static int MAX_BYTES = 10000;

    public static final boolean selfTest() {
        CodeMap codeMap = DEFAULT_CODE_MAP;
        return verifyCodeMap(codeMap);
    }

    public static final boolean roundTrips(int len, CodeMap codeMap) {
        byte[] bytesRandom = new byte[len];
        // Byte values fall in 0..127 only.
        for (int i = 0; i < len; i++)
            bytesRandom[i] = (byte) (Math.floor(128 * Math.random()));

        String encodedS = encodeWithMap(bytesRandom, codeMap);
        byte[] decoded;
        try {
            decoded = decodeWithMap(encodedS, codeMap);
        } catch (Base2048Exception e) {
            // An unmapped char in the encoder's own output counts as a failed round trip.
            return false;
        }

        return Arrays.equals(bytesRandom, decoded);
    }

    public static final boolean verifyCodeMap(CodeMap codeMap) {
        boolean works = true;
        for (int i = 0; i < MAX_BYTES; i++) {
            // Stops at the first length that does not round-trip.
            if (!roundTrips(i, codeMap))
                return false;
        }
        return works;
    }


}
