/*
 * Holds two int constants, CODE_FIRST and CODE_SECOND, and nothing else.
 */
package com.xiaomi.continuity.weltara;

public final class ErrorCodes {

    public static final int CODE_FIRST = 1101;
    public static final int CODE_SECOND = 2102;
}
