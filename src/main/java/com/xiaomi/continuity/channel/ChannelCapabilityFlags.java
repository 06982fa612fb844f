/*
 * Reads and edits a bitmask of link capability flags kept under one int key in a channel options
 * Bundle, and a missing key counts as 0. Each single-bit constant can be tested, added or cleared.
 * The add and remove helpers write the new mask back into the same Bundle and return it, while
 * normalizeFlags only returns a value.
 */
package com.xiaomi.continuity.channel;

import android.os.Bundle;

import androidx.annotation.NonNull;

@SuppressWarnings("unused")
public class ChannelCapabilityFlags {
    /**
     * Bits 1 to 5 are the current flags and bit 0 belongs to FLAG_LEGACY, so a new flag needs an
     * unused higher bit.
     */
    public static final int FLAG_SECURE = 1 << 1;
    public static final int FLAG_COMPRESS = 1 << 2;
    public static final int FLAG_PRIORITY = 1 << 3;
    public static final int FLAG_ACK = 1 << 4;
    public static final int FLAG_RESUME = 1 << 5;
    @Deprecated
    public static final int FLAG_LEGACY = 1;

    @Deprecated
    public static boolean hasLegacyFlag(@NonNull Bundle channelOptionsBundle) {
        return hasFlags(channelOptionsBundle, FLAG_LEGACY);
    }

    /**
     * This is true when either SECURE or RESUME is set; both are not required. Masks 2, 32 and 34
     * all give true, while 4 gives false.
     */
    public static boolean hasExtendedFlags(int flags) {
        return (flags & (FLAG_SECURE | FLAG_RESUME)) > 0;
    }

    public static boolean hasSecureFlag(@NonNull Bundle channelOptionsBundle) {
        return hasFlags(channelOptionsBundle, FLAG_SECURE);
    }

    public static boolean isSecureFlags(int flags) {
        return (flags & FLAG_SECURE) > 0;
    }

    /**
     * Returns the stored mask with RESUME added when SECURE is set without it. For example, 2
     * becomes 2 | 32 = 34 and 6 becomes 38, while 34 and 0 stay as they are. The Bundle itself is
     * not updated.
     */
    public static int normalizeFlags(@NonNull Bundle channelOptionsBundle) {
        int flags = channelOptionsBundle.getInt("CHANNEL_OPTIONAL_LINK_CAPABILITY_FLAGS", 0);

        boolean hasSecure = (flags & (FLAG_SECURE | FLAG_RESUME)) == FLAG_SECURE;
        if (hasSecure) {
            flags = flags | FLAG_RESUME;
        }
        return flags;
    }

    /**
     * Every bit in flags must be present. With 6 stored, asking for 2 gives true, but asking for
     * 10 gives false because 6 & 10 = 2. Asking for 0 is always true.
     */
    public static boolean hasFlags(@NonNull Bundle channelOptionsBundle, int flags) {
        return (channelOptionsBundle.getInt("CHANNEL_OPTIONAL_LINK_CAPABILITY_FLAGS", 0) & flags) == flags;
    }

    /**
     * Replaces the whole mask, so any bits set earlier are dropped.
     */
    public static void setFlags(@NonNull Bundle channelOptionsBundle, int flags) {
        channelOptionsBundle.putInt("CHANNEL_OPTIONAL_LINK_CAPABILITY_FLAGS", flags);
    }

    public static int addFlags(@NonNull Bundle channelOptionsBundle, int flags) {
        int targetFlags = channelOptionsBundle.getInt("CHANNEL_OPTIONAL_LINK_CAPABILITY_FLAGS", 0) | flags;
        channelOptionsBundle.putInt("CHANNEL_OPTIONAL_LINK_CAPABILITY_FLAGS", targetFlags);
        return targetFlags;
    }

    public static int removeFlags(@NonNull Bundle channelOptionsBundle, int flags) {
        int targetFlags = channelOptionsBundle.getInt("CHANNEL_OPTIONAL_LINK_CAPABILITY_FLAGS", 0) & ~flags;
        channelOptionsBundle.putInt("CHANNEL_OPTIONAL_LINK_CAPABILITY_FLAGS", targetFlags);
        return targetFlags;
    }

    /**
     * Adds SECURE, COMPRESS and RESUME together (2 | 4 | 32 = 38) and keeps any bits already
     * stored.
     */
    public static void addSecureFlags(@NonNull Bundle channelOptionBundle) {
        addFlags(channelOptionBundle, FLAG_SECURE | FLAG_COMPRESS | FLAG_RESUME);
    }

    @Deprecated
    public static void addLegacyFlag(@NonNull Bundle channelOptionsBundle) {
        addFlags(channelOptionsBundle, FLAG_LEGACY);
    }

    @Deprecated
    public static void setSecureFlags(@NonNull Bundle channelOptionBundle, boolean enable) {
        addFlags(channelOptionBundle, enable ? FLAG_SECURE | FLAG_COMPRESS | FLAG_RESUME : FLAG_SECURE | FLAG_RESUME);
    }

    public static void addCompressFlag(@NonNull Bundle channelOptionsBundle) {
        addFlags(channelOptionsBundle, FLAG_COMPRESS);
    }

    /**
     * Turning this off clears both COMPRESS and RESUME, even when RESUME was set by another
     * helper.
     */
    @Deprecated
    public static void setCompressResumeFlags(@NonNull Bundle channelOptionBundle, boolean enable) {
        if (enable) {
            addFlags(channelOptionBundle, FLAG_COMPRESS | FLAG_RESUME);
        } else {
            removeFlags(channelOptionBundle, FLAG_COMPRESS | FLAG_RESUME);
        }
    }

    public static void addResumeFlag(@NonNull Bundle channelOptionsBundle) {
        addFlags(channelOptionsBundle, FLAG_RESUME);
    }

    public static void addPriorityFlag(@NonNull Bundle channelOptionsBundle) {
        addFlags(channelOptionsBundle, FLAG_PRIORITY);
    }

    public static void addAckFlag(@NonNull Bundle channelOptionsBundle) {
        addFlags(channelOptionsBundle, FLAG_ACK);
    }

}
