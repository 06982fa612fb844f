/*
 * Declares an empty final class with no members or behavior.
 */
package devicecredential2;

public final class PlaceholderK {}
