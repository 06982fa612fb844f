package annotations

import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * Class-level marker with no members, kept in class files; nothing in the app reads it at run
 * time, so it has no effect on behaviour.
 */
@MustBeDocumented
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class Logger
