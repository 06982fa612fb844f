/*
 * Declares a final class with no fields, constructors or methods.
 */
package app.toast;

public final class ToastUtils {
}
