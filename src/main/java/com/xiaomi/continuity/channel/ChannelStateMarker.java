/*
 * Empty final class; TunnelInfo takes it as an ignored parameter to tell its constructors apart.
 */
package com.xiaomi.continuity.channel;

public final class ChannelStateMarker {
}
