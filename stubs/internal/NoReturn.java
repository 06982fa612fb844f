// Stand-in for internal.NoReturn, a marker annotation from outside this tree (no registry serves it):
// marks a method that never completes normally, as ProcessHalter.haltProcess, which halts the
// process.
package internal;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface NoReturn {
}
