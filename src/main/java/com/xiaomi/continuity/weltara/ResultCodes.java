/*
 * Holds three consecutive int status constants, 1101 to 1103, with no behavior.
 */
package com.xiaomi.continuity.weltara;

public final class ResultCodes {
    public static final int STATUS_FIRST = 1101;
    public static final int STATUS_SECOND = 1102;
    public static final int STATUS_THIRD = 1103;
}
