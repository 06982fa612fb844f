/*
 * Annotation for methods and constructors with three optional members: a pure flag defaulting to
 * false and two strings defaulting to empty, the strings marked NonNls so they are not flagged for
 * translation.
 */
package annotation2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.NonNls;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface SideEffect {
    boolean pure() default false;

    @NonNls String mutates() default "";

    @NonNls String value() default "";
}
