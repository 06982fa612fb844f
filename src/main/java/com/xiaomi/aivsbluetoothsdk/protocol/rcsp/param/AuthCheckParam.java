/*
 * Carries an authentication request as one version byte followed by a random factor; getParamData
 * builds that layout and parsePacket reads it back.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

public class AuthCheckParam extends BaseParam
{
  private int version;
  private byte[] randomFactor;
  
  public AuthCheckParam() {}
  
  public AuthCheckParam(int version, byte[] randomFactor)
  {
    this.version = version;
    this.randomFactor = randomFactor;
  }
  
  /**
   * Keeps only the low 8 bits of version. randomFactor must be set first, and all of it is copied
   * after the version byte.
   */
  public byte[] getParamData()
  {
    byte[] versionByte = new byte[] { (byte)this.version };
    byte[] resData = new byte[versionByte.length + this.randomFactor.length];
    System.arraycopy(versionByte, 0, resData, 0, versionByte.length);
    System.arraycopy(this.randomFactor, 0, resData, versionByte.length, this.randomFactor.length);
    return resData;
  }
  
  public byte[] getRandomFactor()
  {
    return this.randomFactor;
  }
  
  public int getVersion()
  {
    return this.version;
  }
  
  public void parsePacket(byte[] bytes)
  {
    // Packets shorter than 17 bytes are ignored and leave the fields as they were. Only the 16
    // bytes after the version are kept, so any extra bytes are dropped.
    if ((bytes == null) || (bytes.length < 17)) {
      return;
    }
    // The byte is sign-extended, so a version above 127 reads back negative.
    this.version = bytes[0];
    this.randomFactor = new byte[16];
    System.arraycopy(bytes, 1, this.randomFactor, 0, 16);
  }
  
  public void setRandomFactor(byte[] randomFactor)
  {
    this.randomFactor = randomFactor;
  }
  
  public void setVersion(int version)
  {
    this.version = version;
  }
}
