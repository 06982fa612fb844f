/*
 * Holds one shared integer constant, 31, named as a hash seed.
 */
package finddevice;

public class Constants {
    public static final int HASH_SEED = 31;
}
