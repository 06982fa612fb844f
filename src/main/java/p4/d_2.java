/*
 * Kotlin opt-in marker annotation: using a marked element warns unless the caller opts in, and it
 * is kept in class files.
 */
package p4;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.RequiresOptIn;

@Documented
@Retention(RetentionPolicy.CLASS)
@kotlin.annotation.MustBeDocumented
@kotlin.annotation.Retention(kotlin.annotation.AnnotationRetention.BINARY)
@RequiresOptIn(
        level = RequiresOptIn.Level.WARNING)
public @interface d_2 {
}
