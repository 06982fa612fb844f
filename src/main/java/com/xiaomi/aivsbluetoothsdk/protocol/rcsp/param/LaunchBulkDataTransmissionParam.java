/*
 * Builds the fixed 11-byte parameter that starts a bulk data transfer, from a case id, a target
 * device, the total length, a total CRC and a flag for per-bulk CRCs. The fields are set through
 * the constructor or the setters and are serialized by getParamData.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

public class LaunchBulkDataTransmissionParam
  extends BaseParam
{
  /**
   * Sum of the field widths 1 + 1 + 4 + 4 + 1.
   */
  public static final int PARAM_LEN = 11;
  private int caseId;
  private int targetDev;
  private int totalLen;
  private int totalCRC;
  private int containCRCforEachBulk;
  
  public LaunchBulkDataTransmissionParam() {}
  
  public LaunchBulkDataTransmissionParam(int caseId, int targetDev, int totalLen, int totalCRC, int containCRCforEachBulk)
  {
    this.caseId = caseId;
    this.targetDev = targetDev;
    this.totalLen = totalLen;
    this.totalCRC = totalCRC;
    this.containCRCforEachBulk = containCRCforEachBulk;
  }
  
  public int getCaseId()
  {
    return this.caseId;
  }
  
  public int getContainCRCforEachBulk()
  {
    return this.containCRCforEachBulk;
  }
  
  public byte[] getParamData()
  {
    // Layout: byte 0 is caseId, byte 1 is targetDev, bytes 2 to 5 are totalLen, bytes 6 to 9 are
    // totalCRC and byte 10 is the per-bulk CRC flag. One-byte fields copy only element 0 of the
    // intToBytes result, and four-byte fields copy its elements 0 to 3 in order.
    byte[] para = new byte[PARAM_LEN];
    System.arraycopy(CHexConver.intToBytes(this.caseId), 0, para, 0, 1);
    System.arraycopy(CHexConver.intToBytes(this.targetDev), 0, para, 1, 1);
    System.arraycopy(CHexConver.intToBytes(this.totalLen), 0, para, 2, 4);
    System.arraycopy(CHexConver.intToBytes(this.totalCRC), 0, para, 6, 4);
    System.arraycopy(CHexConver.intToBytes(this.containCRCforEachBulk), 0, para, 10, 1);
    return para;
  }
  
  public int getTargetDev()
  {
    return this.targetDev;
  }
  
  public int getTotalCRC()
  {
    return this.totalCRC;
  }
  
  public int getTotalLen()
  {
    return this.totalLen;
  }
  
  public void setCaseId(int caseId)
  {
    this.caseId = caseId;
  }
  
  public void setContainCRCforEachBulk(int containCRCforEachBulk)
  {
    this.containCRCforEachBulk = containCRCforEachBulk;
  }
  
  public void setTargetDev(int targetDev)
  {
    this.targetDev = targetDev;
  }
  
  public void setTotalCRC(int totalCRC)
  {
    this.totalCRC = totalCRC;
  }
  
  public void setTotalLen(int totalLen)
  {
    this.totalLen = totalLen;
  }
  
  public String toString()
  {
    return "LaunchBulkDataTransmissionParam{caseId=" + this.caseId + "targetDev=" + this.targetDev + "totalLen=" + this.totalLen + "totalCRC=" + this.totalCRC + "containCRCforEachBulk=" + this.containCRCforEachBulk + '}';
  }
}
