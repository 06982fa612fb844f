/*
 * Base for code maps whose whole state is computed once in the constructor from the subclass's
 * encoding array: the reverse map is built from that array and the bit width is its base-2
 * logarithm. Arrays that are invalid make construction fail.
 */
package com.xiaomi.finddevice.common.smsencoding;

import java.util.HashMap;
import java.util.Map;

public abstract class StaticSymmetryBaseXCodeMap implements IBaseXCodeMap {
    private final char[] mEncodingMap;
    private final Map<Character, Integer> mDecodingMap;
    private final int mCodePointBits;

    public StaticSymmetryBaseXCodeMap() {
        // constructEncodingMap runs before the subclass constructor body, so subclass instance
        // fields are still unset when it is called.
        mEncodingMap = constructEncodingMap();
        mDecodingMap = buildSymmetryDecodingMapWithEncodingMap(mEncodingMap);
        mCodePointBits = calculateCodePointBitsWithEncodingMap(mEncodingMap);
    }

    private static Map<Character, Integer> buildSymmetryDecodingMapWithEncodingMap(final char[] encodingMap) {
        Map<Character, Integer> decodingMap = new HashMap<>();
        for (int i = 0; i < encodingMap.length; i++) {
            decodingMap.put(encodingMap[i], i);
        }
        // HashMap.put overwrites a repeated character, so a map smaller than the array reveals a
        // duplicate.
        if (decodingMap.size() != encodingMap.length) {
            throw new RuntimeException("Duplicated entry in the encoding map supplied. ");
        }
        return decodingMap;
    }

    private static int calculateCodePointBitsWithEncodingMap(final char[] encodingMap) {
        int mapSize = encodingMap.length;
        int codePointBits = 0;
        // Counts halvings only for a power of two: 64 halves six times down to 1, giving 6 bits,
        // while 48 skips the loop and stays 48, failing the check below, as 0 does.
        if (mapSize > 0 && (mapSize & (mapSize - 1)) == 0) {
            while (mapSize > 1) {
                mapSize >>>= 1;
                codePointBits += 1;
            }
        }
        if (mapSize != 1) {
            throw new IllegalArgumentException("Code map size not a power of 2. ");
        }
        return codePointBits;
    }

    @Override
    public char[] getEncodingMap() {
        return mEncodingMap;
    }

    @Override
    public Map<Character, Integer> getDecodingMap() {
        return mDecodingMap;
    }

    @Override
    public int getCodePointBits() {
        return mCodePointBits;
    }

    protected abstract char[] constructEncodingMap();
}
