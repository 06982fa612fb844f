/*
 * Serialises a list of requested config type codes as consecutive two-byte big-endian values and
 * parses them back.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

public class GetDeviceConfigParam
    extends BaseParam
{
  private int[] types;
  
  public GetDeviceConfigParam() {}
  
  public GetDeviceConfigParam(int[] types)
  {
    this.types = types;
  }
  
  public byte[] getParamData()
  {
    // Two bytes per type, high byte first: type 300 (0x012C) becomes 0x01, 0x2C, and bits above
    // the low 16 are dropped.
    byte[] data = new byte[this.types.length * 2];
    int count = 0;
    for (int i : this.types)
    {
      byte[] typeBytes = { (byte)(i >> 8 & 0xFF), (byte)(i & 0xFF) };
      System.arraycopy(typeBytes, 0, data, count, typeBytes.length);
      count += typeBytes.length;
    }
    byte[] resData = new byte[data.length];
    System.arraycopy(data, 0, resData, 0, data.length);
    return resData;
  }
  
  public int[] getTypes()
  {
    return this.types;
  }
  
  public void parsePacket(byte[] bytes)
  {
    // The count is length divided by two, so an odd trailing byte is ignored.
    this.types = new int[(bytes.length / 2)];
    for (int i = 0; i < bytes.length / 2; i++) {
      this.types[i] = (((bytes[(i * 2)] & 0xFF) << 8) + (bytes[(i * 2 + 1)] & 0xFF));
    }
  }
  
  public void setTypes(int[] types)
  {
    this.types = types;
  }
}
