/*
 * Holds a single shared default value constant, set to zero.
 */
package util;

public class Constants {
    public static final int DEFAULT_VALUE = 0;
}
