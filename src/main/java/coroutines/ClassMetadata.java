/*
 * Runtime-retained annotation for types, declared with CLASS as its allowed target. Each of its
 * eight elements carries a MetadataField name equal to its own name. Every element has a default
 * (empty arrays, empty strings, and 1 for v), so the annotation is valid with no arguments.
 */
package coroutines;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.SinceKotlin;

import naming.MetadataField;

import target.AnnotationTarget;
import target.Targets;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Targets(
    allowedTargets = {AnnotationTarget.CLASS}
)
@SinceKotlin(
    version = "1.3"
)
public @interface ClassMetadata {
  @MetadataField(
      name = "l"
  )
  int[] l() default {};

  @MetadataField(
      name = "m"
  )
  String m() default "";

  @MetadataField(
      name = "f"
  )
  String f() default "";

  @MetadataField(
      name = "s"
  )
  String[] s() default {};

  @MetadataField(
      name = "v"
  )
  int v() default 1;

  @MetadataField(
      name = "c"
  )
  String c() default "";

  @MetadataField(
      name = "n"
  )
  String[] n() default {};

  @MetadataField(
      name = "i"
  )
  int[] i() default {};
}
