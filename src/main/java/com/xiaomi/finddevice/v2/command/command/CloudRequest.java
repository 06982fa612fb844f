/*
 * Final class with no members, so it carries no state and cannot be subclassed.
 */
package com.xiaomi.finddevice.v2.command.command;

public final class CloudRequest {
}
