package app.charmap;

/**
 * The alternate code map of the 2015-11-19 content encoding (Base2048Alphabet.ALTERNATE). Its
 * character list is not part of this source tree, so this table stands in for it with the 2048
 * characters of Unicode's private use area from U+E000: a message encoded with the real table
 * does not decode with it (Base2048Codec reports the unmapped character), and nothing readable is
 * produced with it. The default table (CharacterTable) is unaffected.
 */
public class CharTable extends AbstractCodeMap {
    @Override
    public char[] getCharacters() {
        char[] characters = new char[2048];
        for (int i = 0; i < characters.length; i++) {
            characters[i] = (char) (0xE000 + i);
        }
        return characters;
    }
}
