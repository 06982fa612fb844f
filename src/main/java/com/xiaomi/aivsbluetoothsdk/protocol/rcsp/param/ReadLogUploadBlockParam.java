/*
 * Builds the 8-byte request for the next block of a log upload: a side selector, block offset,
 * block length and a CRC32 flag. The fields are set through setters, and getParamData lays them
 * out in that fixed order and logs the result.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import java.util.Arrays;

public class ReadLogUploadBlockParam extends BaseParam
{
  private String TAG = "ReadLogUploadBlockParam";
  
  private int leftOrRight;
  private int CRC32Flag;
  private int nextUpdateBlockOffsetAddr;
  /**
   * Held as a short, so only 16 bits of block length can be requested.
   */
  private short nextUpdateBlockLen;
  
  public int getCRC32Flag()
  {
    return this.CRC32Flag;
  }
  
  public byte[] getParamData()
  {
    // Layout: byte 0 leftOrRight, bytes 1 to 4 offset, bytes 5 and 6 length, byte 7 CRC32Flag, 8
    // bytes in all.
    byte[] para = new byte[8];
    int parsePos = 0;
    // leftOrRight and CRC32Flag each go out as a single byte via CHexConver.intToByte.
    System.arraycopy(new byte[] { CHexConver.intToByte(this.leftOrRight) }, 0, para, parsePos,
        1);
    parsePos += 1;
    // Offset and length come from CHexConver's big-byte helpers, four and two bytes respectively.
    System.arraycopy(CHexConver.intToBigBytes(this.nextUpdateBlockOffsetAddr), 0, para, parsePos,
        4);
    parsePos += 4;
    System.arraycopy(CHexConver.shortToBigBytes(this.nextUpdateBlockLen), 0, para, parsePos,
        2);
    parsePos += 2;
    System.arraycopy(new byte[] { CHexConver.intToByte(this.CRC32Flag) }, 0, para,
        parsePos, 1);
    // Logs the whole packet at warning level on every call.
    XLog.w(this.TAG, "getParamData" + Arrays.toString(para));
    return para;
  }
  
  public int getleftOrRight()
  {
    return this.leftOrRight;
  }
  
  public short getnextUpdateBlockLen()
  {
    return this.nextUpdateBlockLen;
  }
  
  public int getnextUpdateBlockOffsetAddr()
  {
    return this.nextUpdateBlockOffsetAddr;
  }
  
  public void setCRC32Flag(int CRC32Flag)
  {
    this.CRC32Flag = CRC32Flag;
  }
  
  public void setleftOrRight(int leftOrRight)
  {
    this.leftOrRight = leftOrRight;
  }
  
  public void setnextUpdateBlockLen(short nextUpdateBlockLen)
  {
    this.nextUpdateBlockLen = nextUpdateBlockLen;
  }
  
  public void setnextUpdateBlockOffsetAddr(int nextUpdateBlockOffsetAddr)
  {
    this.nextUpdateBlockOffsetAddr = nextUpdateBlockOffsetAddr;
  }
  
  public String toString()
  {
    return "ReadLogUploadBlockParam{ leftOrRight=" + this.leftOrRight +
        ", CRC32Flag=" + this.CRC32Flag +
        ", nextUpdateBlockOffsetAddr=" + this.nextUpdateBlockOffsetAddr +
        ", nextUpdateBlockLen=" +
        this.nextUpdateBlockLen + '}';
  }
}
