/*
 * Defines the command codes for a ZiMi device in three value ranges. Codes 0x01–0x18 cover alarms,
 * reminders, countdown and clock settings. Codes 0x40–0x42 cover light, key and charging settings,
 * and 0x51–0x56 cover TWS earbud settings. getZiMiNZBT01CmdList gathers them into one static list
 * that is filled on the first call and returned as the same object afterwards, so all callers
 * share it.
 */
package com.xiaomi.aivsbluetoothsdk.constant;

import java.util.ArrayList;
import java.util.List;

/**
 * Vendor command codes
 */
public class VendorZiMiCmd {

    /**
     * Codes 0x01 to 0x18 run without gaps; values 0x19 to 0x3F and 0x43 to 0x50 have no constant.
     */
    public static final int ZIMI_ALARM_GET_DEVICE_INFO = 0x1;
    public static final int ZIMI_ALARM_GET_ALARMS = 0x02;
    public static final int ZIMI_ALARM_GET_NEXT_AVAIL_ALARM_ID = 0x03;
    public static final int ZIMI_ALARM_CREATE_ALARM = 0x04;
    public static final int ZIMI_ALARM_UPDATE_ALARM = 0x05;
    public static final int ZIMI_ALARM_DELETE_ALARMS = 0x06;
    public static final int ZIMI_ALARM_GET_REMINDS = 0x07;
    public static final int ZIMI_ALARM_GET_NEXT_AVAIL_REMIND_ID = 0x08;
    public static final int ZIMI_ALARM_CREATE_REMIND = 0x09;
    public static final int ZIMI_ALARM_UPDATE_REMIND = 0x0A;
    public static final int ZIMI_ALARM_DELETE_REMINDS = 0x0B;
    public static final int ZIMI_ALARM_READ_COUNTDOWN = 0x0C;
    public static final int ZIMI_ALARM_OPERATE_COUNTDOWN = 0x0D;
    public static final int ZIMI_ALARM_SET_COUNTDOWN = 0x0E;
    public static final int ZIMI_ALARM_SET_TIME_FORMAT = 0x0F;
    public static final int ZIMI_ALARM_SET_LIGHT_INDICATORS = 0x10;
    public static final int ZIMI_ALARM_SET_VOLUME = 0x11;
    public static final int ZIMI_ALARM_SET_SCREEN_BRIGHTNESS = 0x12;
    public static final int ZIMI_ALARM_SET_NIGHT_MODE = 0x13;
    public static final int ZIMI_ALARM_SYNC_TIME = 0x14;
    public static final int ZIMI_ALARM_NOTIFY_ALARM_RINGING = 0x15;
    public static final int ZIMI_ALARM_NOTIFY_ALARM_STOP = 0x16;
    public static final int ZIMI_ALARM_START_RING_PREVIEW = 0x17;
    public static final int ZIMI_ALARM_STOP_RING_PREVIEW = 0x18;
    public static final int ZIMI_ALARM_SWITCH_KEYPRESS_FUNCTION = 0x41;
    public static final int ZIMI_ALARM_SET_CHARGING_MODE = 0x42;
    /**
     * The TWS group starts at 0x51, leaving 0x50 unused, and ends at 0x56.
     */
    public static final int ZIMI_TWS_SET_KEY_FUNCTION = 0x51;
    public static final int ZIMI_TWS_SET_VOLUME_AUTO_CONTROL = 0x52;
    public static final int ZIMI_TWS_SET_EQ_MODE = 0x53;
    public static final int ZIMI_TWS_SET_GAME_MODE = 0x54;
    public static final int ZIMI_TWS_SET_ANC_TURBO = 0x55;
    public static final int ZIMI_TWS_FIND_PHONE = 0x56;
    /**
     * Declared last, but its value 0x40 sits just below 0x41, making 0x40, 0x41 and 0x42 one
     * consecutive group.
     */
    public static final int ZIMI_ALARM_SET_LIGHT_EFFECT = 0x40;


    public static List<Integer> getZiMiNZBT01CmdList() {
        // Unlike the other vendor lists, this uses else-if. A null list is created and then filled
        // in the same call, a non-empty list is returned untouched, and an empty one falls through
        // and is filled.
        if (mZiMiCmdList == null)
            mZiMiCmdList = new ArrayList<>();
        else if (!mZiMiCmdList.isEmpty())
            return mZiMiCmdList;

        //这里参照ZIMI_xxx常量添加所有的非ResponseCode的CMD
        mZiMiCmdList.add(ZIMI_ALARM_GET_DEVICE_INFO);
        // Entries are added by value from 0x02 upward, so a caller walking the list meets alarm
        // codes before reminder and countdown codes.
        mZiMiCmdList.add(ZIMI_ALARM_GET_ALARMS);
        mZiMiCmdList.add(ZIMI_ALARM_GET_NEXT_AVAIL_ALARM_ID);
        mZiMiCmdList.add(ZIMI_ALARM_CREATE_ALARM);
        mZiMiCmdList.add(ZIMI_ALARM_UPDATE_ALARM);
        mZiMiCmdList.add(ZIMI_ALARM_DELETE_ALARMS);
        mZiMiCmdList.add(ZIMI_ALARM_GET_REMINDS);
        mZiMiCmdList.add(ZIMI_ALARM_GET_NEXT_AVAIL_REMIND_ID);
        mZiMiCmdList.add(ZIMI_ALARM_CREATE_REMIND);
        mZiMiCmdList.add(ZIMI_ALARM_UPDATE_REMIND);
        mZiMiCmdList.add(ZIMI_ALARM_DELETE_REMINDS);
        mZiMiCmdList.add(ZIMI_ALARM_READ_COUNTDOWN);
        mZiMiCmdList.add(ZIMI_ALARM_OPERATE_COUNTDOWN);
        mZiMiCmdList.add(ZIMI_ALARM_SET_COUNTDOWN);
        mZiMiCmdList.add(ZIMI_ALARM_SET_TIME_FORMAT);
        mZiMiCmdList.add(ZIMI_ALARM_SET_TIME_FORMAT);
        mZiMiCmdList.add(ZIMI_ALARM_SET_LIGHT_INDICATORS);
        mZiMiCmdList.add(ZIMI_ALARM_SET_VOLUME);
        mZiMiCmdList.add(ZIMI_ALARM_SET_SCREEN_BRIGHTNESS);
        mZiMiCmdList.add(ZIMI_ALARM_SET_NIGHT_MODE);
        mZiMiCmdList.add(ZIMI_ALARM_SYNC_TIME);
        mZiMiCmdList.add(ZIMI_ALARM_NOTIFY_ALARM_RINGING);
        mZiMiCmdList.add(ZIMI_ALARM_NOTIFY_ALARM_STOP);
        mZiMiCmdList.add(ZIMI_ALARM_START_RING_PREVIEW);
        mZiMiCmdList.add(ZIMI_ALARM_STOP_RING_PREVIEW);
        // Jumps from the 0x1x alarm range to the 0x4x codes, then continues with the 0x5x TWS codes.
        mZiMiCmdList.add(ZIMI_ALARM_SET_LIGHT_EFFECT);
        // These two follow 0x40 in the list, keeping the 0x4x group in ascending order even though
        // the constants are declared in a different order.
        mZiMiCmdList.add(ZIMI_ALARM_SWITCH_KEYPRESS_FUNCTION);
        mZiMiCmdList.add(ZIMI_ALARM_SET_CHARGING_MODE);
        mZiMiCmdList.add(ZIMI_TWS_SET_KEY_FUNCTION);
        mZiMiCmdList.add(ZIMI_TWS_SET_VOLUME_AUTO_CONTROL);
        mZiMiCmdList.add(ZIMI_TWS_SET_EQ_MODE);
        mZiMiCmdList.add(ZIMI_TWS_SET_GAME_MODE);
        mZiMiCmdList.add(ZIMI_TWS_SET_ANC_TURBO);
        mZiMiCmdList.add(ZIMI_TWS_FIND_PHONE);

        // The returned list is the static field itself, not a copy, so adding or removing entries
        // through it changes what later calls return.
        return mZiMiCmdList;
    }

    /**
     * Starts empty when the class is initialized; the first call to getZiMiNZBT01CmdList fills it.
     */
    private static List<Integer> mZiMiCmdList = new ArrayList<>();
}
