/*
 * Declares a final class without any fields or methods, holding nothing.
 */
package com.xiaomi.continuity.weltara;

public final class EmptyShell {
}
