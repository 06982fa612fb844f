/*
 * Type-use annotation with one optional string that defaults to empty and, being named value, can
 * be written without a member name, as in @Tagged("x").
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
@Target(ElementType.TYPE_USE)
public @interface Tagged {
    @NonNls String value() default "";
}
