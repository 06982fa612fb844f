/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.xiaomi.continuity.weltara;

public final class ReservedB {
}
