/*
 * Base class for the character tables the codecs use. A subclass supplies the characters. The
 * constructor builds the reverse lookup map and the bits per character from that array once, and
 * the CodeMap getters return those values.
 */
package app.charmap;

import java.util.HashMap;
import java.util.Map;

/**
 * An abstract base class for all code maps
 */
public abstract class AbstractCodeMap implements CodeMap {
    public final char[] encodingTable;
    public final Map<Character, Integer> decodingMap;
    public final int codePointBits;

    public AbstractCodeMap() {
        encodingTable = getCharacters();
        decodingMap = buildDecodingMap(encodingTable);
        codePointBits = computeCodePointBits(encodingTable);
    }

    /**
     * Maps each character to its index. A repeated character overwrites its earlier entry, so a
     * map smaller than the array means there is a duplicate, and the method throws.
     */
    public static Map<Character, Integer> buildDecodingMap(char[] encodingMap) {
        Map<Character, Integer> decodingMap = new HashMap<>();
        for (int i = 0; i < encodingMap.length; i++) {
            decodingMap.put(encodingMap[i], i);
        }
        if (decodingMap.size() != encodingMap.length) {
            throw new RuntimeException("Duplicated entry in the encoding map supplied. ");
        }
        return decodingMap;
    }

    public static int computeCodePointBits(char[] encodingMap) {
        int size = encodingMap.length;
        int result = 0;

        // Checks for a power of two, then counts the halvings: 2048 entries shift down to 1 in 11
        // steps, giving 11 bits. Any other size, including zero, skips the loop and fails the size
        // != 1 check. A one-entry table gives 0 bits.
        if (size > 0 && (size & (size - 1)) == 0) {
            while (size > 1) {
                size >>>= 1;
                result++;
            }

        }

        if (size != 1) {
            throw new IllegalArgumentException("Code map size not a power of 2. ");
        }

        return result;
    }

    public abstract char[] getCharacters();

    @Override
    public char[] getEncodingTable() {
        return encodingTable;
    }

    @Override
    public int getCodePointBits() {
        return codePointBits;
    }

    @Override
    public Map<Character, Integer> getDecodingMap() {
        return decodingMap;
    }

}
