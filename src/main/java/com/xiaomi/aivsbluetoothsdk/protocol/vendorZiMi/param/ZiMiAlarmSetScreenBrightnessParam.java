/*
 * Encodes the brightness command. The base class builds the header for
 * ZIMI_ALARM_SET_SCREEN_BRIGHTNESS, and getParamData appends the level as one trailing byte.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorZiMiCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * Sets the screen brightness level.
 */
public class ZiMiAlarmSetScreenBrightnessParam extends VendorCommonParam {
    private int brightness;

    public ZiMiAlarmSetScreenBrightnessParam(int brightness) {
        super(VendorZiMiCmd.ZIMI_ALARM_SET_SCREEN_BRIGHTNESS);
        this.brightness = brightness;
    }

    public int getBrightness() {
        return brightness;
    }

    /**
     * The five-byte vendor header, then brightness as one byte.
     */
    @Override
    public byte[] getParamData() {
        byte[] header = super.getParamData();
        // The level is not clamped, and only its low 8 bits are sent, so 200 goes out as C8 and
        // 260 as 04.
        byte[] body = new byte[]{(byte) brightness};
        // The result is header length plus one, with the brightness byte last.
        byte[] result = new byte[header.length + body.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(body, 0, result, header.length, body.length);
        return result;
    }
}
