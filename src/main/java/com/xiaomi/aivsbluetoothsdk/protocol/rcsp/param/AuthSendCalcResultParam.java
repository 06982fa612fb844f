/*
 * Encodes and decodes a two-byte authentication result: a version byte followed by a pair result
 * byte.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;

public class AuthSendCalcResultParam extends BaseParam
{
  private int version;
  private int pairResult;
  
  public AuthSendCalcResultParam() {}
  
  public AuthSendCalcResultParam(int version, int pairResult)
  {
    this.version = version;
    this.pairResult = pairResult;
  }
  
  public int getPairResult()
  {
    return this.pairResult;
  }
  
  /**
   * Each field is cut to its low 8 bits, so the output is always exactly two bytes.
   */
  public byte[] getParamData()
  {
    byte[] versionByte = new byte[] { (byte)this.version };
    byte[] pByte = new byte[] { (byte)this.pairResult };
    byte[] resData = new byte[versionByte.length + pByte.length];
    System.arraycopy(versionByte, 0, resData, 0, versionByte.length);
    System.arraycopy(pByte, 0, resData, versionByte.length, pByte.length);
    return resData;
  }
  
  public int getVersion()
  {
    return this.version;
  }
  
  public void parsePacket(byte[] bytes)
  {
    // Expects at least two bytes. Both values are sign-extended, so a byte of 0xFF reads back as
    // -1.
    this.version = bytes[0];
    this.pairResult = bytes[1];
  }
  
  public void setPairResult(int pairResult)
  {
    this.pairResult = pairResult;
  }
  
  public void setVersion(int version)
  {
    this.version = version;
  }
}
