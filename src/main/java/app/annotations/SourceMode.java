/*
 * Groups three int mode constants, 0 to 2; the annotation itself is discarded after compilation.
 */
package app.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 标注源头的模式数值
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SourceMode {
    int MODE_0 = 0;

    int MODE_1 = 1;

    int MODE_2 = 2;
}
