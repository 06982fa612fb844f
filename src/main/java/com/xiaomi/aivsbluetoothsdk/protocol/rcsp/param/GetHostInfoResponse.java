/*
 * Builds a host info reply by walking the 32 bits of a mask and appending an attribute record for
 * each set bit. Only bit 0 yields a record: three bytes holding 2, the position and fastModeFlag.
 * Other set bits add nothing. expandBufSize grows the accumulating buffer one record at a time,
 * and convertPacket runs this with the mask given to the constructor.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.response.GetTargetInfoResponse;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

public class GetHostInfoResponse
  extends GetTargetInfoResponse
{
  private static final String TAG = "GetHostInfoResponse";
  public static final int FLAG_NO_SUPPORT_FAST_MODE = 0;
  public static final int FLAG_SUPPORT_FAST_MODE = 1;
  /**
   * Defaults to FLAG_NO_SUPPORT_FAST_MODE and is written as the third byte of the bit-0 record.
   */
  private int fastModeFlag = 0;
  private int mMask = 0;
  
  public GetHostInfoResponse(int mask)
  {
    this.mMask = mask;
  }
  
  private byte[] createAttrData(int position)
  {
    byte[] attrPositionData = null;
    byte[] attrData = null;
    switch (position)
    {
      case 0: 
        // The leading 2 equals the number of bytes after it: the position and the flag.
        attrPositionData = new byte[] { CHexConver.intToByte(2), CHexConver.intToByte(position), CHexConver.intToByte(this.fastModeFlag) };
        attrData = attrPositionData;
    }
    return attrData;
  }
  
  /**
   * Returns a new array holding oldBuf then newBuf. A null newBuf returns oldBuf unchanged, and a
   * null oldBuf yields a copy of newBuf.
   */
  private static byte[] expandBufSize(byte[] oldBuf, byte[] newBuf)
  {
    int oldLen = 0;
    if (newBuf == null) {
      return oldBuf;
    }
    if (oldBuf == null) {
      oldBuf = new byte[newBuf.length];
    } else {
      oldLen = oldBuf.length;
      byte[] buf = new byte[oldBuf.length + newBuf.length];
      System.arraycopy(oldBuf, 0, buf, 0, oldBuf.length);
      oldBuf = buf;
    }
    System.arraycopy(newBuf, 0, oldBuf, oldLen, newBuf.length);
    return oldBuf;
  }
  
  /**
   * Returns null when no set bit produces a record, for example mask 0 or any mask without bit 0.
   * Mask 1 gives the three-byte record.
   */
  public byte[] convertHostInfo(int mask)
  {
    byte[] merge = null;
    for (int i = 0; i < 32; i++) {
      if (CHexConver.getBitByPosition(mask, i) == 1)
      {
        byte[] data = createAttrData(i);
        merge = expandBufSize(merge, data);
      }
    }
    return merge;
  }
  
  public byte[] convertPacket()
  {
    return convertHostInfo(this.mMask);
  }
  
  public int getFastModeFlag()
  {
    return this.fastModeFlag;
  }
  
  public void setFastModeFlag(int fastModeFlag)
  {
    this.fastModeFlag = fastModeFlag;
  }
  
  public String toString()
  {
    return "GetHostInfoParam{fastModeFlag=" + this.fastModeFlag + '}';
  }
}
