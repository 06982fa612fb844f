package p4;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import ss.c1_2;

/**
 * CLASS retention keeps it in class files but not reflection.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@ts.c_2
@ts.e_2(ts.a_2.BINARY)
@c1_2(
        level = c1_2.a_2.WARNING)
public @interface d_2 {
}
