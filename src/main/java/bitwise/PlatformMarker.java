/*
 * Opt-in requirement marker limited to annotation classes and stored in class files only. It
 * leaves RequiresOptIn at its default ERROR level.
 */
package bitwise;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.RequiresOptIn;
import kotlin.SinceKotlin;


@Documented
@Target({ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.CLASS)
@kotlin.annotation.MustBeDocumented
@kotlin.annotation.Retention(kotlin.annotation.AnnotationRetention.BINARY)
@kotlin.annotation.Target(allowedTargets = {kotlin.annotation.AnnotationTarget.ANNOTATION_CLASS})
@RequiresOptIn
@SinceKotlin(version = "1.8")
public @interface PlatformMarker {
}
