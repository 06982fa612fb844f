/*
 * Declares a documented, repeatable marker annotation for classes and properties that is kept only
 * in source.
 */
package annotations

import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Repeatable
import kotlin.annotation.Retention
import kotlin.annotation.Target

@MustBeDocumented
@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.SOURCE)
@Repeatable
internal annotation class RepeatableMarker
