/*
 * Empty final class with no fields or methods, usable only as a type.
 */
package com.xiaomi.continuity.channel;

public final class ChannelFlagMarker {
}
