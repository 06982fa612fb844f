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
 * Kept in class files but not at runtime, so reflection cannot see it; it may sit on types,
 * members, parameters, locals and annotations.
 */
@Documented
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.CONSTRUCTOR, ElementType.LOCAL_VARIABLE, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.CLASS)
@ts.c_2
@ts.e_2(ts.a_2.BINARY)
@f_2(allowedTargets = {ts.b_2.CLASS, ts.b_2.ANNOTATION_CLASS, ts.b_2.PROPERTY, ts.b_2.FIELD, ts.b_2.LOCAL_VARIABLE, ts.b_2.VALUE_PARAMETER, ts.b_2.CONSTRUCTOR, ts.b_2.FUNCTION, ts.b_2.PROPERTY_GETTER, ts.b_2.PROPERTY_SETTER, ts.b_2.TYPEALIAS})
@c1_2(level = c1_2.a_2.ERROR)
@g1_2(version = "1.9")
public @interface TargetAnnotation {
}
