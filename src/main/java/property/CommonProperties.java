package property;

/**
 * Holds a text prefix for dynamic common properties that ends in a newline and a tab.
 */
public class CommonProperties {
    public static final String PREFIX = "dynamic common property:\n\t";
}
