/*
 * Holds two shared code maps, created when the class initializes. The synchronized getters return
 * whatever instance each public field currently holds.
 */
package app.charmap;

/**
 * Holds the shared code map instances.
 */
public class Base2048Alphabet {
    public static AbstractCodeMap DEFAULT = new CharacterTable();
    public static AbstractCodeMap ALTERNATE = new CharTable();

    public static synchronized AbstractCodeMap getDefault() {
        return DEFAULT;
    }

    public static synchronized AbstractCodeMap getAlternate() { return ALTERNATE; }
}
