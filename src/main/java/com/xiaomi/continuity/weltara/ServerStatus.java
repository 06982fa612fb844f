/*
 * Lists server states whose numeric type is the declaration ordinal, from ServerStatusUnknown at 0
 * to ServerStatusNoMediumAbility at 4; fromType maps numbers back through TypedEnum.findByType.
 */
package com.xiaomi.continuity.weltara;

import androidx.annotation.NonNull;

public enum ServerStatus implements TypedEnum {
    ServerStatusUnknown,
    ServerStatusStarted,
    ServerStatusSysConfigTurnedOff,
    ServerStatusLinkResourceOccupied,
    ServerStatusNoMediumAbility;

    public static ServerStatus[] getAll() {
        return new ServerStatus[] {
                ServerStatusUnknown,
                ServerStatusStarted,
                ServerStatusSysConfigTurnedOff,
                ServerStatusLinkResourceOccupied,
                ServerStatusNoMediumAbility
        };
    }

    @NonNull
    public static ServerStatus fromType(int type) {
        return TypedEnum.findByType(values(), type);
    }

    @Override
    public int getType() {
        // Reordering the constants changes every type number.
        return ordinal();
    }
}
