/*
 * An empty final class; it declares no fields or methods.
 */
package app.persistent;

public final class ConditionUtil {

}
