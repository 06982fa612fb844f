package bitwise;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ss.c1_2;
import ss.g1_2;

import ts.f_2;

/**
 * Applies only to annotation types; present in class files but invisible to reflection.
 */
@Documented
@Target({ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.CLASS)
@ts.c_2
@ts.e_2(ts.a_2.BINARY)
@f_2(allowedTargets = {ts.b_2.ANNOTATION_CLASS})
@c1_2
@g1_2(version = "1.8")
public @interface PlatformMarker {
}
