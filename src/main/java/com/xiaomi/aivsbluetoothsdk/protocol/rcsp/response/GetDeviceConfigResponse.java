/*
 * Carries an array of CommonConfig entries as the body of a reply, turning them into bytes and
 * back through CommonConfig.PARSER. The getter, setter and constructor store and hand out the
 * caller's array reference itself.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.data.CommonConfig;

public class GetDeviceConfigResponse extends CommonResponse{
    private CommonConfig[] configs;

    public GetDeviceConfigResponse() {
    }

    public GetDeviceConfigResponse(CommonConfig[] configs) {
        this.configs = configs;
    }

    @Override
    public byte[] convertPacket() {
        // The encoded bytes are copied into a new array of the same length, so the packet does not
        // share its buffer with PARSER.
        byte[] dataSrc = CommonConfig.PARSER.encode(configs);
        byte[] desData = new byte[dataSrc.length];
        System.arraycopy(dataSrc,0,desData,0,dataSrc.length);
        return desData;
    }

    public CommonConfig[] getConfigs() {
        return configs;
    }

    @Override
    public void parsePacket(byte[] data) {
        // The incoming bytes are copied before decoding so PARSER gets its own buffer; a null data
        // array throws at data.length.
        byte[] realData = new byte[data.length];
        System.arraycopy(data,0,realData,0,data.length);
        configs = CommonConfig.PARSER.decode(realData);
    }

    public void setConfigs(CommonConfig[] configs) {
        this.configs = configs;
    }
}
