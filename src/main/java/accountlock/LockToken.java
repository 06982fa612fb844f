/*
 * Final class with no fields or methods, so an instance carries nothing but its own identity.
 */
package accountlock;

public final class LockToken {
}
