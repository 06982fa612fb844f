/*
 * Relays broadcasts through BroadcastRelayReceiver with no extra hooks.
 */
package com.xiaomi.finddevice.v2.receiver;

public class PackageAddedRelayReceiver extends BroadcastRelayReceiver {
}
