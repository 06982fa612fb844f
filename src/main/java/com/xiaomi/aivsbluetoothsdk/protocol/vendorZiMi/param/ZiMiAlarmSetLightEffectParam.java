package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.constant.VendorZiMiCmd;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * Sets the light scene and its effect, as the device info reports them.
 */
public class ZiMiAlarmSetLightEffectParam extends VendorCommonParam {
    private int lightScene;
    private int lightEffect;

    public ZiMiAlarmSetLightEffectParam(int lightScene, int lightEffect) {
        super(VendorZiMiCmd.ZIMI_ALARM_SET_LIGHT_EFFECT);
        this.lightScene = lightScene;
        this.lightEffect = lightEffect;
    }

    public int getLightScene() {
        return lightScene;
    }

    public int getLightEffect() {
        return lightEffect;
    }

    /**
     * The five-byte vendor header, then scene and effect, one byte each.
     */
    @Override
    public byte[] getParamData() {
        byte[] header = super.getParamData();
        byte[] body = new byte[]{(byte) lightScene, (byte) lightEffect};
        byte[] result = new byte[header.length + body.length];
        System.arraycopy(header, 0, result, 0, header.length);
        System.arraycopy(body, 0, result, header.length, body.length);
        return result;
    }
}
