/*
 * Holds one shared, mutable default level, readable and writable from anywhere.
 */
package constants;

public class Tuning {
    public static int defaultLevel = 0x25;
}
