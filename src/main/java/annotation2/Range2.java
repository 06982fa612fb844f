/*
 * Type-use annotation whose from and to members are long bounds with no defaults, so both must be
 * given; kept in class files only.
 */
package annotation2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE_USE)
public @interface Range2 {
    long from();

    long to();
}
