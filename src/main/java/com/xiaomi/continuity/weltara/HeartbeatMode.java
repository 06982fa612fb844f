package com.xiaomi.continuity.weltara;

import androidx.annotation.NonNull;

/**
 * 心跳检测模式
 */
public enum HeartbeatMode implements TypedEnum {
    /**
     * Normal.
     */
    Normal,
    /**
     * Low.
     */
    Low;

    HeartbeatMode() {
    }

    /**
     * Gets all.
     *
     * @return the all
     */
    public static HeartbeatMode[] getAll() {
        return new HeartbeatMode[]{Normal, Low};
    }

    /**
     * From type heartbeat mode.
     *
     * @param index the index
     * @return the heartbeat mode
     */
    @NonNull
    public static HeartbeatMode fromType(int index) {
        return TypedEnum.findByType(values(), index);
    }

    @Override
    public int getType() {
        // The type is the ordinal, so Normal is 0 and Low is 1. Reordering or inserting constants
        // changes these numbers.
        return ordinal();
    }
}
