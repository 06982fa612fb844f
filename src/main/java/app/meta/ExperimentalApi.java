package app.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.RequiresOptIn;
import kotlin.SinceKotlin;
import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;
import kotlin.annotation.MustBeDocumented;

/**
 * Denotes that the annotated API is experimental.
 *
 * App using experimental API must accept the fact that this API could be changed
 * in any moment including removal in any moment.
 *
 * Using it requires opt-in; otherwise a warning is reported.
 */
@Documented
@Target({  ElementType.TYPE
        ,  ElementType.METHOD
})
@Retention(RetentionPolicy.CLASS)
@MustBeDocumented
@kotlin.annotation.Retention(AnnotationRetention.BINARY)
@kotlin.annotation.Target(
        allowedTargets = {AnnotationTarget.CLASS, AnnotationTarget.FUNCTION}
)

@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@SinceKotlin(version = "2.0")
public @interface ExperimentalApi
{
}
