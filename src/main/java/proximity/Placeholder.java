/*
 * Declares an empty final class with no fields or methods.
 */
package proximity;

public final class Placeholder {
}
