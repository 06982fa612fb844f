/*
 * Source-only int constants for a sort direction: 0 for none, 1 for ascending and 2 for
 * descending.
 */
package app.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SortOrder {
    int ASC = 1;
    int DESC = 2;
    int NONE = 0;
}
