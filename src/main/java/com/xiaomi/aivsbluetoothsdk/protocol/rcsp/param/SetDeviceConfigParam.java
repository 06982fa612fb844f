/*
 * Carries an array of CommonConfig entries as the payload of a request, turning them into bytes
 * and back through CommonConfig.PARSER. The getter, setter and constructor store and hand out the
 * caller's array reference itself.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.data.CommonConfig;

/**
 * 设备配置项设置
 */
public class SetDeviceConfigParam extends BaseParam{
    //所有的配置项
    private CommonConfig[] configs;

    public SetDeviceConfigParam() {
    }

    public SetDeviceConfigParam(CommonConfig[] configs) {
        this.configs = configs;
    }

    public CommonConfig[] getConfigs() {
        return configs;
    }

    @Override
    public byte[] getParamData() {
        // The encoded bytes are copied into a new array of the same length, so the returned buffer
        // is separate from the one PARSER produced.
        byte[] dataSrc = CommonConfig.PARSER.encode(configs);
        byte[] desData = new byte[dataSrc.length];
        System.arraycopy(dataSrc,0,desData,0,dataSrc.length);
        return desData;
    }

    @Override
    public void parsePacket(byte[] data) {
        // The incoming bytes are copied before decoding, so PARSER works on its own buffer; a null
        // data array throws at data.length.
        byte[] realData = new byte[data.length];
        System.arraycopy(data,0,realData,0,data.length);
        configs = CommonConfig.PARSER.decode(realData);
    }

    public void setConfigs(CommonConfig[] configs) {
        this.configs = configs;
    }
}
