package app.charmap;

import java.util.Map;

/**
 * Interface for code maps
 */
public interface CodeMap {
    /**
     * Returns the table mapping each code point to its encoding character.
     *
     * @return the table between the int codes and the characters
     */
    char[] getEncodingTable();

    /**
     * Returns the number of bits per code point
     *
     * @return the number of bits per code point
     */
    int getCodePointBits();

    /**
     * Returns the map between the characters and the code points
     *
     * @return the map between the characters and the code points
     */
    Map<Character, Integer> getDecodingMap();
}
