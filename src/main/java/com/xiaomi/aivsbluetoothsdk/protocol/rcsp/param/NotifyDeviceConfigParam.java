/*
 * Carries a list of configuration records as a command parameter and leaves the byte layout to
 * CommonConfig.PARSER in both directions. getParamData returns a copy of the encoded bytes, and
 * parsePacket decodes a copy of the incoming bytes into configs.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.data.CommonConfig;

public class NotifyDeviceConfigParam
    extends BaseParam
{
  private CommonConfig[] configs;
  
  public NotifyDeviceConfigParam() {}
  
  public NotifyDeviceConfigParam(CommonConfig[] configs)
  {
    this.configs = configs;
  }
  
  public CommonConfig[] getConfigs()
  {
    return this.configs;
  }
  
  public byte[] getParamData()
  {
    byte[] oriData = CommonConfig.PARSER.encode(this.configs);
    byte[] resData = new byte[oriData.length];
    System.arraycopy(oriData, 0, resData, 0, oriData.length);
    return resData;
  }
  
  public void parsePacket(byte[] data)
  {
    byte[] res = new byte[data.length];
    System.arraycopy(data, 0, res, 0, data.length);
    // configs becomes null for empty data, and records after a malformed one are dropped.
    this.configs = CommonConfig.PARSER.decode(res);
  }
  
  public void setConfigs(CommonConfig[] configs)
  {
    this.configs = configs;
  }
}
