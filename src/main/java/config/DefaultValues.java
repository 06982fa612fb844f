/*
 * Holds a single shared string constant used as a default value.
 */
package config;

public class DefaultValues {
    public final static String ZERO = "0";
}
