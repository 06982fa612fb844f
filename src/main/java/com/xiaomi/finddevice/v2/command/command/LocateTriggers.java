/*
 * Names the local locate triggers and their fixed sequence numbers: power press uses 1 and low
 * battery uses 2.
 */
package com.xiaomi.finddevice.v2.command.command;

public class LocateTriggers {
    public static final int LOW_BATTERY_SEQ_NO = 2;
    public static final int POWER_PRESS_SEQ_NO = 1;

    public static final String POWER_PRESS_LOCATE = "power_press_locate";
    public static final String LOW_BATTERY_LOCATE = "low_battery_locate";
}
