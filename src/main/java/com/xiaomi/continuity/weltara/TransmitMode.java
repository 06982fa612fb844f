/*
 * Names three transmit modes; getType returns the ordinal, 0 to 2.
 */
package com.xiaomi.continuity.weltara;

public enum TransmitMode {
    TransNone(0),
    TransThroughPut(1),
    TransMaxThroughPut(2);

    /**
     * The argument is not stored; each given value equals its constant's ordinal.
     */
    TransmitMode(int value) {
    }

    public static TransmitMode[] getAll() {
        return new TransmitMode[] {
                TransNone,
                TransThroughPut,
                TransMaxThroughPut
        };
    }

    public int getType() {
        return ordinal();
    }
}
